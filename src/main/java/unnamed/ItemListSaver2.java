/*
 * StoreRecord that writes the main character's identity and slot data and, on read, restores state
 * chosen by the global SaveStateWriter.version. For version 1, read fills the shared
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
 * StoreRecord implementation that writes the player's name, level and slot, and reads the item list
 */
public final class ItemListSaver2 extends StoreRecord {
    /**
     * @see StoreRecord#write(DataOutputStream)
     */
    public final void write(DataOutputStream out) throws IOException {
        // The name goes through StringUtil.orDefault with an empty default before writeUTF, then
        // level, the slot id as a short, and the slot's two flag bytes in that fixed order.
        String name = StringUtil.orDefault(GameState.mainCharacter.name, "");
        out.writeUTF(name);
        out.writeInt(GameState.mainCharacter.level);
        out.writeShort(SaveStateWriter.current.getSlot().getId());
        out.writeByte(SaveStateWriter.current.getSlot().flags.high);
        out.writeByte(SaveStateWriter.current.getSlot().flags.low);
    }

    /**
     * @see StoreRecord#read(DataInputStream, Long)
     */
    public final void read(DataInputStream in, Long timestamp) throws IOException {
        // Dispatches on the version that SaveStateWriter holds at call time, not on anything read
        // from this stream.
        if (SaveStateWriter.version == 1) {
            GameState.hasExtra = in.readBoolean();
            // The type and value are present in the stream only when the preceding boolean is
            // true, so they must be read conditionally to keep the following fields aligned.
            if (GameState.hasExtra) {
                GameState.extraType = in.readByte();
                GameState.extraValue = in.readShort();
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
                item.maxLevel = in.readInt();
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
        } else if (SaveStateWriter.version == 7) {
            GameState.elapsed = in.readShort();
        }
    }
}
