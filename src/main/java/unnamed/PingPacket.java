/*
 * Sends the main character's status (an empty string when null), the character id and pendingId,
 * and reads nothing from the reply.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PingPacket extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.pendingId);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
    }
}
