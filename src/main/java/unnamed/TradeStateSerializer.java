/*
 * Writes the player's trade session to a stream and reads the reply back into GameState. write
 * sends the player name and characterId, then four trade-session fields. read runs only when
 * owner.pendingKey is 1 and parses a kind-dependent message, the session mode and an optional
 * block of graphic entries and named values. Reads must follow the sender's field order exactly,
 * because nothing in the stream marks where a field ends.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TradeStateSerializer extends
        StoreRecord
{
    /**
     * After the UTF name comes characterId as an int, weight as an int, mode as a byte, then
     * enabled and locked at one byte each, 11 bytes in all. GameState.trade must be non-null.
     */
    public final void write(DataOutputStream stream) throws IOException
    {
        stream
                .writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));

        stream.writeInt(GameState.mainCharacter.id);

        stream.writeInt(GameState.trade.weight);

        stream.writeByte(GameState.trade.mode);

        stream.writeBoolean(GameState.trade.enabled);

        stream.writeBoolean(GameState.trade.locked);
    }

    public final void read(DataInputStream stream, Long keyReordId) throws IOException
    {
        if (owner.pendingKey == 1)
        {
            GameState.inviteType = stream.readByte();

            // Kind 3 carries two strings, kinds 1, 2 and 4 carry an int then a string, and any
            // other kind carries nothing before the mode byte.
            switch (GameState.inviteType)
            {
                case 3:
                {
                    GameState.inviterName = stream
                            .readUTF();
                    GameState.guildName = stream
                            .readUTF();

                    break;
                }
                case 1:
                case 2:
                case 4:
                {
                    GameState.pendingId = stream
                            .readInt();
                    GameState.inviterName = stream
                            .readUTF();

                    break;
                }
            }

            GameState.trade.mode = stream.readByte();

            boolean hasDetails;
            if (hasDetails = stream.readBoolean())
            {
                GameState.trade.description = stream.readUTF();
                GameState.trade.rank = stream.readInt();

                // Old entries are cleared before the new list is read, so the session holds only
                // this reply's entries.
                GameState.trade.clearEntries();

                int entryCount = stream.readInt();

                for (int j = 0; j < entryCount; ++j)
                {
                    Long startTime = new Long(
                            System.currentTimeMillis());

                    Graphic graphic = new Graphic();

                    graphic.level = stream.readInt();

                    graphic.id = stream.readInt();

                    int imageLength;
                    // An image block is present only when its length is above zero. readBytes
                    // takes exactly that many bytes before the name is read.
                    if ((imageLength = stream.readInt()) > 0)
                    {
                        byte[] dataBuf;
                        graphic.icon = Image
                                .createImage(
                                        dataBuf = readBytes(
                                                stream, imageLength),
                                        0, dataBuf.length);
                    }

                    graphic.name = stream.readUTF();
                    graphic.quality = stream.readByte();
                    // The offered count arrives as a signed byte, so 0xFF widens to -1, not 255.
                    graphic.selectedCount = (short) stream.readByte();
                    GameState.trade.putEntry(graphic);

                    Long endTime = new Long(
                            System.currentTimeMillis());
                }

                int namedCount;
                if ((namedCount = stream.readInt()) > 0)
                {
                    GameState.chatDirty = true;

                    if (GameState.chatLog == null)
                    {
                        GameState.chatLog = new Vector(
                                10);
                    }

                    for (int k = 0; k < namedCount; ++k)
                    {
                        NamedValue namedValue;
                        namedValue = new NamedValue();

                        namedValue.name = stream.readUTF();
                        namedValue.description = stream
                                .readUTF();

                        // keep only the newest entries once the vector is full
                        if (GameState.chatLog
                                .size() == GameState.chatLog.capacity())
                        {
                            // With the capacity of 10 set here, twelve values arriving on an empty
                            // vector drop the first two, and values three to twelve remain. Values
                            // from earlier reads are not cleared first.
                            GameState.chatLog
                                    .removeElementAt(0);
                        }

                        GameState.chatLog
                                .addElement(namedValue);
                    }
                }
            }
        }
    }
}
