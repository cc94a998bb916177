package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Requests the member list for the main character's id and current region.
 */
public final class FriendListPacket extends Packet {
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeInt(GameState.mainCharacter.characterId);
        stream.writeInt(GameState.mainCharacter.currentRegion);
    }

    /**
     * The list is parsed only when the status byte is 1. A count of zero or less leaves cardList
     * as it was. Otherwise the shared list is refilled from scratch.
     */
    public final void read(DataInputStream stream, Long timestamp) throws IOException {
        if (owner.responseStatus == 1) {
            byte count = stream.readByte();
            if (count > 0) {
                if (GameState.cardList == null) {
                    GameState.cardList = new Vector();
                } else {
                    GameState.cardList.removeAllElements();
                }

                for (byte index = 0; index < count; ++index) {
                    byte[] imageData;
                    new Long(System.currentTimeMillis());
                    FriendEntry entry = new FriendEntry();
                    entry.id = stream.readInt();
                    entry.name = stream.readUTF();
                    entry.type = stream.readByte();
                    entry.level = stream.readByte();
                    entry.status = stream.readByte();
                    entry.flag = stream.readByte();
                    int imageLength;
                    // A length of zero or less means the entry has no avatar.
                    if ((imageLength = stream.readInt()) > 0) {
                        new Long(System.currentTimeMillis());
                        imageData = readImageData(stream, imageLength);
                        entry.avatar = Image.createImage(imageData, 0, imageData.length);
                    }

                    GameState.cardList.addElement(entry);
                }
            }
        }

    }

    /**
     * read may return fewer bytes than asked, so the loop repeats until length bytes arrive. Early
     * end of stream throws EOFException. For example, 2500 bytes are read as at most 1024, 1024,
     * 452.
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
