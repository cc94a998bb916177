/*
 * StoreRecord that writes the main character's identity and slot data and, on read, restores state
 * chosen by the global owner.pendingKey. For version 1, read fills the shared
 * GameState.itemList with Graphic entries rebuilt from the stream. For version 7 it reads only the
 * elapsed counter, and for any other version it reads nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * StoreRecord implementation that writes the player's name, id and the selected object, and reads
 * the item list
 */
public final class ItemListSaver2 extends StoreRecord {
    /**
     * @see StoreRecord#write(DataOutputStream)
     */
    public final void write(DataOutputStream out) throws IOException {
        // The name goes through StringUtil.orDefault with an empty default before writeUTF, then
        // the character id, the selected object's type id as a short, and its tile column and row.
        String name = StringUtil.orDefault(GameState.mainCharacter.status, "");
        out.writeUTF(name);
        out.writeInt(GameState.mainCharacter.id);
        out.writeShort(owner.session.getSelectedNpc().getSpriteId());
        out.writeByte(owner.session.getSelectedNpc().position.col);
        out.writeByte(owner.session.getSelectedNpc().position.row);
    }

    /**
     * @see StoreRecord#read(DataInputStream, Long)
     */
    public final void read(DataInputStream in, Long timestamp) throws IOException {
        // Dispatches on the reply status, not on anything read from this stream.
        if (owner.pendingKey == 1) {
            GameState.hasBonus = in.readBoolean();
            // The type and value are present in the stream only when the preceding boolean is
            // true, so they must be read conditionally to keep the following fields aligned.
            if (GameState.hasBonus) {
                GameState.skillGradeId = in.readByte();
                GameState.bonusAmount = in.readShort();
            }

            // An existing list is emptied in place rather than replaced, so code holding the same
            // Vector sees the reloaded items.
            if (GameState.itemList == null) {
                GameState.itemList = new Vector();
            } else {
                GameState.itemList.removeAllElements();
            }

            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                Graphic item = new Graphic();
                item.id = in.readInt();
                item.name = in.readUTF();
                // Quality is not stored for these entries and is always set to 2 on load.
                item.quality = 2;

                // byte used as rank
                item.rank = (short) in.readByte();
                // A length of zero or less means no image bytes follow and the item keeps no icon.
                int imageLen = in.readInt();
                if (imageLen > 0) {
                    byte[] imgData = readBytes(in, imageLen);
                    item.icon = Image.createImage(imgData, 0, imgData.length);
                }

                GameState.itemList.addElement(item);
            }
        } else if (owner.pendingKey == 7) {
            GameState.elapsed = in.readShort();
        }
    }
}
