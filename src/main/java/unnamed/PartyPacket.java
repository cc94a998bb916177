/*
 * Sends the status, the character id, pendingId and replyFlag. When owner.pendingKey is 1, the
 * reply gives a notice flag and then, if the id is non-zero, a union record that becomes
 * GameState.pendingQuest, with an owner entry included only for a positive owner id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PartyPacket extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.pendingId);
        dos.writeByte(GameState.replyFlag);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
        if (owner.pendingKey == 1) {
            final boolean boolean1 = dis.readBoolean();
            // The flag only latches on: once secondNoticePending is true, a reply with false
            // cannot clear it.
            if (!GameState.secondNoticePending) {
                GameState.secondNoticePending = boolean1;
            }
            final int int1;
            // A zero union id means no record follows, and pendingQuest is left as it was.
            if ((int1 = dis.readInt()) != 0) {
                // The old union's lists are cleared before the new object replaces it.
                if (GameState.pendingQuest != null) {
                    GameState.pendingQuest.clearLists();
                }
                final UnionData union;
                GameState.pendingQuest = union = new UnionData();
                union.id = int1;
                union.name = dis.readUTF();
                union.leader = dis.readUTF();
                union.notice = dis.readUTF();
                union.score = dis.readInt();
                union.level = dis.readInt();
                final int int2;
                // The owner block is present only when its id is positive; otherwise union.owner
                // stays unset.
                if ((int2 = dis.readInt()) > 0) {
                    final Graphic owner = new Graphic();
                    owner.id = int2;
                    owner.name = dis.readUTF();
                    owner.quality = dis.readByte();
                    // Rank is read as a signed byte and widened to short.
                    owner.rank = (short)dis.readByte();
                    final int int3;
                    if ((int3 = dis.readInt()) > 0) {
                        final byte[] array;
                        if ((array = readBytes(dis, int3)) != null) {
                            owner.icon = Image.createImage(array, 0, array.length);
                        }
                    }
                    union.owner = owner;
                }
            }
        }
    }
}
