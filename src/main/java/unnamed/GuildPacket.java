/*
 * Asks for details of the current mail by sending the status, the character id and the mail id.
 * The reply is parsed only when owner.pendingKey is 1, and it fills the mail's experience and
 * motto and, if present, an attached item.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class GuildPacket extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.currentMail.id);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
        if (owner.pendingKey == 1) {
            GameState.currentMail.experience = dis.readInt();
            GameState.currentMail.motto = dis.readUTF();
            final boolean boolean1;
            // The boolean says whether an item block follows; if it is false, nothing more is read
            // and currentMail.item keeps its old value.
            if (boolean1 = dis.readBoolean()) {
                final Graphic guildBadge;
                (guildBadge = new Graphic()).level = dis.readInt();
                guildBadge.id = dis.readInt();
                final int int1;
                // The icon is length-prefixed, and a length of zero or less means no image bytes
                // follow.
                if ((int1 = dis.readInt()) > 0) {
                    final byte[] array;
                    guildBadge.icon = Image.createImage(array = readBytes(dis, int1), 0, array.length);
                }
                guildBadge.name = dis.readUTF();
                guildBadge.quality = dis.readByte();
                // Rank arrives as one signed byte and is widened to short.
                guildBadge.rank = (short)dis.readByte();
                final Graphic guildBadge2 = guildBadge;
                GameState.currentMail.item = guildBadge2;
            }
        }
    }
}
