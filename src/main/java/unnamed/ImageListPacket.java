package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageListPacket extends StoreRecord
{
    /**
     * Same request as ImagePacket.write, minus the selected-entry index.
     */
    public final void write(DataOutputStream dos) throws IOException
    {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeShort(owner.getActivePanel().getSelectedIndex());
        dos.writeByte(GameState.listMode);
        dos.writeByte(13);
        return;
    }

    public final void read(DataInputStream dis, Long socialRef) throws IOException
    {
        int listCount;
        byte[] pngData;
        // Outside phase 1 the reply is not read and the panel keeps its items.
        if (owner.pendingKey != 1) return;
        // Cleared before anything is read, so a count of 0 leaves the panel empty with only
        // mapType updated.
        owner.getActivePanel().items.clear();
        GameState.mapType = dis.readByte();
        if ((listCount = dis.readInt()) == 0) return;
        int i = 0;
        while (i < listCount)
        {
            // Each entry has the same layout as the template in ImagePacket.read; changing one
            // alone puts the stream out of step.
            SpriteTemplate tmpl = new SpriteTemplate();
            new Long(System.currentTimeMillis());
            tmpl.id = dis.readInt();
            tmpl.typeId = dis.readInt();
            tmpl.name = dis.readUTF();
            // one byte of the record is skipped
            dis.readByte();
            tmpl.quality = dis.readByte();
            tmpl.level = dis.readByte();
            tmpl.grade = dis.readByte();
            tmpl.count = dis.readShort();
            tmpl.status = dis.readByte();
            tmpl.description = dis.readUTF();
            tmpl.price = dis.readInt();
            tmpl.flag = dis.readByte();
            int imgLen;
            // No image bytes follow when the length is 0 or less.
            if ((imgLen = dis.readInt()) > 0)
            {
                pngData = readBytes(dis, imgLen);
                tmpl.image = Image.createImage(pngData, 0, pngData.length);
            }
            new Long(System.currentTimeMillis());
            owner.getActivePanel().items.add(tmpl);
            ++i;
        }
        return;
    }
}
