/*
 * Sends the status, the character id, pendingId and replyFlag, the same layout that PartyPacket
 * writes, and reads nothing from the reply.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StatusPacket2 extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.pendingId);
        dos.writeByte(GameState.replyFlag);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
    }
}
