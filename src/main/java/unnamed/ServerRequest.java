/*
 * Runs one POST exchange with the game server for one protocol id and hands the result to the
 * GameCanvas. execute takes a StoreRecord handler from ItemRegistry, sends the id plus the
 * handler's body, and checks the HTTP status and the GAME_PROTOCOL header. It then reads the reply
 * id and status byte and lets the matching handler read the rest before calling processResponse.
 * Between steps it checks the cancelled flag and refreshes GameState.lastTimeObj, which isTimedOut
 * compares against, and it sends transport failures to the canvas's retryRequest. state is 0
 * before start, 1 while sending, 2 while reading and 3 when finished.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ServerRequest implements Runnable {
    private GameCanvas screen;
    private String url;
    /**
     * Passed unchanged to processResponse once a reply is read.
     */
    public byte resultType;
    /**
     * Starts as the requested id but is replaced by the id the server answers with.
     */
    public short protocolId;
    private boolean retryOnFail;
    private boolean cancelled;
    /**
     * Failures counted by countRetry; shouldRetry allows retries while this is below 5.
     */
    private byte failCount;
    private byte state;

    private HttpConnection connection;
    private OutputStream outputStream;
    private DataInputStream inputStream;

    /**
     * The body is the protocol id as a big-endian short followed by whatever the record writes;
     * the array is taken before the streams are closed.
     */
    private byte[] encode(StoreRecord record) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream output;
        (output =
                new DataOutputStream(
                        buffer))
                .writeShort(protocolId);
        record.write(output);
        byte[] bytes =
                buffer.toByteArray();
        output.close();
        buffer.close();
        return bytes;
    }

    public ServerRequest(GameCanvas screen, byte resultType, boolean retryOnFail, short protocolId,
            String url) {
        state = 0;
        this.retryOnFail = false;
        cancelled = false;
        failCount = 0;
        connection = null;
        outputStream = null;
        inputStream = null;
        this.screen = screen;
        this.resultType = resultType;
        this.retryOnFail =
                retryOnFail;
        this.protocolId =
                protocolId;
        this.url = url;
        // Stamps the activity time at creation, so timing starts before execute runs.
        GameState.lastTimeObj =
                new Long(
                        System
                                .currentTimeMillis());
    }

    /**
     * Never retries a cancelled request or one created without retryOnFail. Otherwise it retries
     * while failCount is 0 to 4, so once countRetry has run five times the next check shows the
     * timeout error and gives up.
     */
    public final boolean shouldRetry() {
        boolean result;
        if (cancelled) {
            return false;
        } else {
            if (retryOnFail) {
                if (failCount < 5) {
                    result = true;
                } else {
                    screen.showTimeoutError();
                    result = false;
                }
            } else {
                result = false;
            }

            return result;
        }
    }

    /**
     * Counts one failure. GameCanvas.retryRequest calls it once for each failed exchange and each
     * timeout, so execute does not count them itself.
     */
    public final void countRetry() {
        ++failCount;
    }

    /**
     * Builds a new request with the same settings and carries failCount over, so retries through
     * copies still stop at the limit; the cancelled flag is not carried.
     */
    public final ServerRequest copy() {
        ServerRequest copy;
        (copy = new ServerRequest(screen,
                resultType,
                retryOnFail, protocolId,
                url)).failCount =
                failCount;
        return copy;
    }

    private void execute() {
        // The timestamp is refreshed after every step so isTimedOut measures inactivity
        GameState.lastTimeObj =
                new Long(
                        System
                                .currentTimeMillis());
        ItemRegistry factory;
        StoreRecord packet =
                (factory = ItemRegistry
                        .getInstance())
                        .getHandler(protocolId);
        // The owner is set before reading so the handler can look at owner.pendingKey.
        packet.owner = screen;

        try {
            state = 1;

            GameState.lastTimeObj =
                    new Long(
                            System
                                    .currentTimeMillis());
            byte[] body =
                    this.encode(packet);
            if (cancelled) {
                this.closeConnection();
                return;
            }

            if (Settings.level == 0) {
                // Send through the gateway and pass the real host in X-Online-Host
                String path =
                        url.substring("http://"
                                .length());
                String host =
                        path
                                .substring(
                                        0,
                                        path
                                                .indexOf("/"));
                String resource =
                        path
                                .substring(path
                                        .indexOf("/") + 1);
                connection =
                        (HttpConnection) Connector
                                .open(new StringBuffer()
                                        .append(
                                                "http://203.0.113.10:8080/")
                                        .append(
                                                resource)
                                        .toString());
                connection
                        .setRequestProperty(
                                "X-Online-Host",
                                host);
                connection
                        .setRequestProperty(
                                "Accept",
                                "*/*");
            } else {
                connection =
                        (HttpConnection) Connector
                                .open(url);
            }

            GameState.lastTimeObj =
                    new Long(
                            System
                                    .currentTimeMillis());
            if (cancelled) {
                this.closeConnection();
                return;
            }

            connection
                    .setRequestMethod("POST");
            connection.setRequestProperty(
                    "Content-Type",
                    "application/octet-stream");
            // The request carries fixed GAME_PROTOCOL and VERSION headers, and the reply must echo
            // GAME_PROTOCOL back.
            connection.setRequestProperty(
                    "GAME_PROTOCOL", "WOD");
            connection.setRequestProperty(
                    "VERSION", "V0.3.1");
            if (cancelled) {
                this.closeConnection();
                return;
            }

            outputStream =
                    connection
                            .openOutputStream();
            if (cancelled) {
                this.closeConnection();
                return;
            }

            outputStream.write(body);

            GameState.lastTimeObj =
                    new Long(
                            System
                                    .currentTimeMillis());
            if (cancelled) {
                this.closeConnection();
                return;
            }

            int responseCode =
                    connection
                            .getResponseCode();
            GameState.lastTimeObj =
                    new Long(
                            System
                                    .currentTimeMillis());
            if (cancelled) {
                this.closeConnection();
                return;
            }

            // Any status other than 200 goes to retryRequest without reading a body; the finally
            // block still closes the connection.
            if (responseCode != 200) {
                screen.retryRequest();
                return;
            }

            String protocolHeader =
                    connection
                            .getHeaderField("GAME_PROTOCOL");
            if (cancelled) {
                this.closeConnection();
                return;
            }

            // A missing or mismatched GAME_PROTOCOL header, compared case-insensitively, goes to
            // retryRequest first, and only then is retryOnFail cleared. That call therefore still
            // sees retries enabled, but later shouldRetry calls on this object return false.
            if (StringUtil.isEmpty(protocolHeader)
                    || !protocolHeader.toUpperCase()
                            .equals("WOD")) {
                screen.retryRequest();
                retryOnFail = false;
                return;
            }

            state = 2;
            inputStream =
                    connection
                            .openDataInputStream();
            GameState.lastTimeObj =
                    new Long(
                            System
                                    .currentTimeMillis());
            if (cancelled) {
                this.closeConnection();
                return;
            }

            short responseId =
                    inputStream
                            .readShort();
            if (cancelled) {
                this.closeConnection();
                return;
            }

            // The server may answer with a different packet type
            if (protocolId != responseId) {
                // protocolId is overwritten with the answered id, so anything reading protocolId
                // after processResponse sees the reply type rather than the requested one.
                StoreRecord
                        responsePacket =
                                factory
                                        .getHandler(responseId);

                responsePacket.owner = screen;
                packet = responsePacket;
                protocolId = responseId;
            }

            if (cancelled) {
                this.closeConnection();
                return;
            }

            // The status byte is stored before packet.read because packet readers branch on
            // owner.pendingKey.
            screen.pendingKey = inputStream
                    .readByte();
            if (cancelled) {
                this.closeConnection();
                return;
            }

            packet.read(inputStream,
                    GameState.lastTimeObj);

            GameState.lastTimeObj =
                    new Long(
                            System
                                    .currentTimeMillis());

            // processResponse runs only after the whole reply has been read; a cancel that arrives
            // during it is noticed afterwards and only closes the connection.
            screen
                    .processResponse(resultType);
            if (cancelled) {
                this.closeConnection();
            }
        } catch (ConnectionNotFoundException ex1) {
            screen.showDisconnect();
            ex1.printStackTrace();
        } catch (IOException ex2) {
            screen.retryRequest();
            ex2.printStackTrace();
        } catch (NullPointerException ex3) {
            screen.retryRequest();
            ex3.printStackTrace();
        } catch (SecurityException ex4) {
            // Connector.open throws SecurityException when network access is refused, and the game
            // exits.
            screen.exitGame();
        } finally {
            // Runs after every path, including the early returns on cancel, so state always ends
            // at 3. closeConnection may then run a second time, which does nothing once connection
            // is null.
            state = 3;
            GameState.lastTimeObj =
                    new Long(
                            System
                                    .currentTimeMillis());
            this.closeConnection();
        }

    }

    /**
     * Closes the connection and then the output and input streams; the finally block nulls
     * connection, so a second call does nothing.
     */
    public final void closeConnection() {
        if (connection != null) {
            try {
                connection.close();
                connection = null;
                if (outputStream != null) {
                    outputStream.close();
                }

                outputStream = null;
                if (inputStream != null) {
                    inputStream.close();
                }

                inputStream = null;
            } catch (IOException ex1) {
                connection = null;
                ex1.printStackTrace();
            } finally {
                connection = null;
            }
        }

    }

    /**
     * Only states 1 and 2 can time out. It returns true when more than timeout milliseconds have
     * passed since the last stamp, for example in state 2 with timeout 30000 and 31000 ms elapsed;
     * an elapsed time exactly equal to timeout does not count.
     */
    public final boolean isTimedOut(int timeout) {
        boolean timedOut = true;
        if ((state != 1
                && state != 2 || System
                .currentTimeMillis()
                - GameState.lastTimeObj <= timeout)) {
            timedOut = false;
        }

        return timedOut;
    }

    /**
     * Only sets the flag; execute notices it at its next check and closes the connection, and a
     * call that is already blocking is not interrupted by this.
     */
    public final void cancel() {
        cancelled = true;
    }

    public final void run() {
        this.execute();
    }
}
