/*
 * Asks for one entry's details and keeps the reply in GameState.pendingTemplate. write sends the
 * status string and id, then selectedArmor's width (or 0 when none is selected), then the same
 * NPC, page and 13 tail as the list request. read runs only in phase 1. The leading int becomes
 * the template's width, followed by the same layout as an ImageListPacket entry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImagePacket extends StoreRecord
{
    public final void write(DataOutputStream dos) throws IOException
    {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        if (GameState.selectedArmor != null)
        {
            dos.writeInt(GameState.selectedArmor.width);
        }
        else
        {
            dos.writeInt(0);
        }
        // The remaining fields match ImageListPacket.write: NPC id, page, then the
        // fixed byte 13.
        dos.writeShort(owner.session.getCharacter().info.id);
        dos.writeByte(GameState.currentPage);
        dos.writeByte(13);
        return;
    }

    public final void read(DataInputStream dis, Long socialRef) throws IOException
    {
        int entryId;
        byte[] pngData;
        if (owner.pendingKey != 1) return;
        // A leading 0 means no entry, and pendingTemplate keeps whatever it held before.
        if ((entryId = dis.readInt()) == 0) return;
        GameState.pendingTemplate = new SpriteTemplate();
        GameState.pendingTemplate.width = entryId;
        GameState.pendingTemplate.height = dis.readInt();
        GameState.pendingTemplate.name = dis.readUTF();
        // one byte of the record is skipped
        dis.readByte();
        GameState.pendingTemplate.slot = dis.readByte();
        GameState.pendingTemplate.animType = dis.readByte();
        GameState.pendingTemplate.speed = dis.readByte();
        GameState.pendingTemplate.spriteId = dis.readShort();
        GameState.pendingTemplate.hitX = dis.readByte();
        GameState.pendingTemplate.description = dis.readUTF();
        GameState.pendingTemplate.price = dis.readInt();
        GameState.pendingTemplate.tier = dis.readByte();
        int imgLen;
        // The PNG bytes are decoded only when the length is positive; otherwise the template has
        // no image.
        if ((imgLen = dis.readInt()) > 0)
        {
            pngData = readBytes(dis, imgLen);
            GameState.pendingTemplate.image = Image.createImage(pngData, 0, pngData.length);
        }
        return;
    }
}
