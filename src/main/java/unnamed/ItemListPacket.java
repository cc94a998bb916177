/*
 * Asks for one page of sprite entries and rebuilds the current screen's sprite list from the
 * reply. The page goes on the wire one-based, and the reply is parsed only when owner.pendingKey
 * is 1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ItemListPacket extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        // Example: skillPage 0 is sent as 1.
        dos.writeByte((byte) (GameState.skillPage + 1));
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
        if (owner.pendingKey == 1) {
            // The list is cleared before the count is read, so a reply with zero entries leaves it
            // empty.
            GameState.currentScreen.clearSprites();
            for (int int1 = dis.readInt(), i = 0; i < int1; ++i) {
                final SpriteTemplate spriteTemplate;
                (spriteTemplate = new SpriteTemplate()).width = dis.readInt();
                spriteTemplate.layer = dis.readByte();
                spriteTemplate.palette = dis.readByte();
                spriteTemplate.name = dis.readUTF();
                // One byte is read and discarded to keep the following fields aligned.
                dis.readByte();
                final int int2;
                // The image is optional: when the length is zero or less, no bytes follow and
                // image stays unset.
                if ((int2 = dis.readInt()) > 0) {
                    final byte[] array;
                    spriteTemplate.image = Image.createImage(array = readBytes(dis, int2), 0, array.length);
                }
                final Long value = new Long(System.currentTimeMillis());
                spriteTemplate.slot = dis.readByte();
                spriteTemplate.animType = dis.readByte();
                spriteTemplate.speed = dis.readByte();
                spriteTemplate.spriteId = dis.readShort();
                spriteTemplate.hitX = dis.readByte();
                spriteTemplate.description = dis.readUTF();
                // Entries are added in the order they arrive.
                GameState.currentScreen.addSprite(spriteTemplate);
            }
        }
    }
}
