/*
 * Saves and restores game state through StoreRecord's stream methods. write stores the character's
 * status text, id and current page; read, only when the owner's pendingKey is 1, sets the page
 * count and rebuilds GameState.itemEntries from a counted list of sprite entries. Each entry may
 * carry an embedded image, read in full by readImageBytes before decoding.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class StateSerializer extends StoreRecord {
    /**
     * Writes in this order: name (as empty text when orDefault substitutes), character id, page, then
     * a constant byte 10.
     */
    public final void write(DataOutputStream outputStream) throws IOException {
        outputStream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        outputStream.writeInt(GameState.mainCharacter.id);
        outputStream.writeByte(GameState.currentPage);
        outputStream.writeByte(10);
    }

    public final void read(DataInputStream inputStream, Long key) throws IOException {
        // For any other pendingKey value the stream is left unread and GameState is unchanged.
        if (this.owner.pendingKey == 1) {
            GameState.pageCount = inputStream.readByte();
            // The list is reused when present, so other holders of the same Vector see the new
            // contents.
            if (GameState.itemEntries == null) {
                GameState.itemEntries = new Vector<>();
            } else {
                GameState.itemEntries.removeAllElements();
            }

            int itemCount = inputStream.readInt();

            for(int index = 0; index < itemCount; ++index) {
                SpriteInfo item = new SpriteInfo();
                item.width = inputStream.readInt();
                item.frameCount = inputStream.readInt();
                item.frameDelay = inputStream.readInt();
                int imageLength;
                // A length of 0 or less means no image follows; the entry keeps its default image.
                if ((imageLength = inputStream.readInt()) > 0) {
                    byte[] imageBytes = readImageBytes(inputStream, imageLength);
                    item.image = Image.createImage(imageBytes, 0, imageBytes.length);
                }

                item.path = inputStream.readUTF();
                item.columns = inputStream.readByte();
                item.rows = inputStream.readByte();
                // This byte is read only to keep the stream aligned with the fields that follow.
                inputStream.readByte();
                item.flags = inputStream.readInt();
                item.originX = inputStream.readByte();
                item.originY = inputStream.readByte();
                GameState.itemEntries.addElement(item);
            }
        }

    }

    /**
     * Reads exactly length bytes in chunks of at most 4096, so a large length does not allocate
     * one big buffer up front.
     */
    private static byte[] readImageBytes(DataInputStream inputStream, int length) throws IOException {
        byte[] chunk = new byte[Math.min(length, 4096)];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        // A single read may return fewer bytes than asked, so the loop runs until the full length
        // has been copied.
        while (remaining > 0) {
            int count = inputStream.read(chunk, 0, Math.min(remaining, chunk.length));
            // A stream that ends early throws instead of returning a short array that would fail
            // to decode as an image.
            if (count < 0) {
                throw new EOFException();
            }
            outputStream.write(chunk, 0, count);
            remaining -= count;
        }
        return outputStream.toByteArray();
    }
}
