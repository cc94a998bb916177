/*
 * Requests one page of an NPC's sprite list and parses the reply into that NPC's info. write sends
 * the status string (empty when null), the character id, the NPC id from the owner's session
 * character, the current page and the fixed byte 13. read runs only when owner.pendingKey is 1. It
 * replaces the NPC's sprite list with the received entries and stores the page count in GameState.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageListPacket extends StoreRecord
{
    public final void write(DataOutputStream dos) throws IOException
    {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeShort(owner.session.getCharacter().info.id);
        dos.writeByte(GameState.currentPage);
        dos.writeByte(13);
        return;
    }

    public final void read(DataInputStream dis, Long socialRef) throws IOException
    {
        int listCount;
        byte[] pngData;
        // Outside phase 1 the reply is not read and the NPC's list keeps its entries.
        if (owner.pendingKey != 1) return;
        // Cleared before anything is read, so a count of 0 leaves the NPC's list empty with only
        // pageCount updated.
        owner.session.getCharacter().info.clearSprites();
        GameState.pageCount = dis.readByte();
        if ((listCount = dis.readInt()) == 0) return;
        int i = 0;
        // The entry fields must be read in the server's order; ImagePacket.read parses the same
        // layout for a single entry.
        while (i < listCount)
        {
            SpriteTemplate tmpl = new SpriteTemplate();
            new Long(System.currentTimeMillis());
            tmpl.width = dis.readInt();
            tmpl.height = dis.readInt();
            tmpl.name = dis.readUTF();
            // one byte of the record is skipped
            dis.readByte();
            tmpl.slot = dis.readByte();
            tmpl.animType = dis.readByte();
            tmpl.speed = dis.readByte();
            tmpl.spriteId = dis.readShort();
            tmpl.hitX = dis.readByte();
            tmpl.description = dis.readUTF();
            tmpl.price = dis.readInt();
            tmpl.tier = dis.readByte();
            int imgLen;
            // A length of 0 or less means no image, and tmpl.image stays unset.
            if ((imgLen = dis.readInt()) > 0)
            {
                pngData = readBytes(dis, imgLen);
                tmpl.image = Image.createImage(pngData, 0, pngData.length);
            }
            new Long(System.currentTimeMillis());
            owner.session.getCharacter().info.addSprite(tmpl);
            ++i;
        }
        return;
    }
}
