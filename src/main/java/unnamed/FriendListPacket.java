/*
 * Serializes the main character's type and count as two ints for the request, and on a successful
 * reply rebuilds GameState.characters from the response stream. Each entry is read as an int
 * index, a UTF title, four single bytes and a length-prefixed image, which is decoded into an
 * Image when its length is positive.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Requests the character list for the account id and the chosen server code.
 */
public final class FriendListPacket extends StoreRecord {
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeInt(GameState.mainCharacter.type);
        stream.writeInt(GameState.mainCharacter.count);
    }

    /**
     * The list is parsed only when the status byte is 1. A count of zero or less leaves characters
     * as it was. Otherwise the shared list is refilled from scratch.
     */
    public final void read(DataInputStream stream, Long timestamp) throws IOException {
        if (owner.pendingKey == 1) {
            // The count is a signed byte, so at most 127 entries fit, and a wire value above 127
            // reads as negative and is passed over like zero.
            byte count = stream.readByte();
            if (count > 0) {
                if (GameState.characters == null) {
                    GameState.characters = new Vector();
                } else {
                    GameState.characters.removeAllElements();
                }

                for (byte index = 0; index < count; ++index) {
                    byte[] imageData;
                    new Long(System.currentTimeMillis());
                    ListEntry entry = new ListEntry();
                    entry.index = stream.readInt();
                    entry.title = stream.readUTF();
                    entry.type = stream.readByte();
                    entry.maxLevel = stream.readByte();
                    entry.power = stream.readByte();
                    entry.minLevel = stream.readByte();
                    int imageLength;
                    // A length of zero or less means no image bytes follow, and icon stays unset.
                    if ((imageLength = stream.readInt()) > 0) {
                        new Long(System.currentTimeMillis());
                        imageData = readImageData(stream, imageLength);
                        entry.icon = Image.createImage(imageData, 0, imageData.length);
                    }

                    GameState.characters.addElement(entry);
                }
            }
        }

    }

    /**
     * Reads exactly length bytes, since one read call may return fewer than asked. It takes at
     * most 1024 bytes per call, so 2500 bytes arrive as 1024, 1024 and 452. An early end of stream
     * throws EOFException rather than returning a short array.
     */
    private static byte[] readImageData(DataInputStream stream, int length) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int remaining = length;
        while (remaining > 0) {
            int read = stream.read(chunk, 0, remaining < chunk.length ? remaining : chunk.length);
            if (read < 0) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, read);
            remaining -= read;
        }
        return buffer.toByteArray();
    }
}
