/*
 * Writes a request holding the main character's status (empty when null), id and selected item id.
 * On a reply with pending key 1, it rebuilds the shared GameState.itemList from the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageListSaver extends StoreRecord {

    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        stream.writeInt(GameState.mainCharacter.id);
        stream.writeInt(GameState.selectedItem.id);
    }

    public final void read(DataInputStream stream, Long recordId) throws IOException {
        int count;
        // A count of zero or less leaves any existing list untouched; otherwise the list is reused
        // and emptied, or created.
        if (this.owner.pendingKey == 1 && (count = stream.readInt()) > 0) {
            if (GameState.itemList == null) {
                GameState.itemList = new Vector();
            } else {
                GameState.itemList.removeAllElements();
            }

            for (int i = 0; i < count; ++i) {
                Graphic item = new Graphic();
                item.id = stream.readInt();
                int size = stream.readInt();
                byte[] buffer;
                // Each entry reads, in this order, the id, a byte length and image bytes, the
                // name, flags and rank; the icon stays null when readBytes gives null.
                if ((buffer = readBytes(stream, size)) != null) {
                    item.icon = Image.createImage(buffer, 0, buffer.length);
                }

                item.name = stream.readUTF();
                item.flags = stream.readByte();
                item.rank = stream.readByte();
                GameState.itemList.addElement(item);
            }
        }
    }
}
