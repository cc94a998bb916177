/*
 * Sends the status, the character id and the pending union name (an empty string when null). When
 * owner.pendingKey is 1, the reply's int is stored as the main character's kind and its flag is
 * set to 1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RenamePacket extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeUTF(StringUtil.orDefault(GameState.pendingUnionName, ""));
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
        if (owner.pendingKey == 1) {
            GameState.mainCharacter.kind = dis.readInt();
            GameState.mainCharacter.flag = 1;
        }
    }
}
