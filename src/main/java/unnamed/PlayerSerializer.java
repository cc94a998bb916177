/*
 * Sends the main character's status and id plus the selected NPC's sprite id and grid position. On
 * a reply with pendingKey 1, it replaces the contents of GameState.itemList with a single item
 * built from that reply.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PlayerSerializer extends StoreRecord {
    /**
     * Order is the record layout: status, int id, short sprite id, then column and row as bytes.
     */
    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeShort(this.owner.session.getSelectedNpc().getSpriteId());
        dos.writeByte(this.owner.session.getSelectedNpc().position.col);
        dos.writeByte(this.owner.session.getSelectedNpc().position.row);
    }

    public final void read(DataInputStream dat, Long timestamp) throws IOException {
        if (this.owner.pendingKey != 1) {
            return;
        }

        Graphic item = new Graphic();
        item.id = dat.readInt();
        item.name = dat.readUTF();
        // category is fixed at 2 rather than read from the stream.
        item.category = 2;
        item.rank = (short) dat.readByte();
        int imageLength = dat.readInt();
        if (imageLength > 0) {
            byte[] imageBytes = this.readBytes(dat, imageLength);
            item.icon = Image.createImage(imageBytes, 0, imageBytes.length);
        }
        // The list is reused when present and created when null. Either way, after this call it
        // holds exactly the one new item.
        if (GameState.itemList == null) {
            GameState.itemList = new Vector();
        }
        else {
            GameState.itemList.removeAllElements();
        }

        GameState.itemList.addElement(item);
    }
}
