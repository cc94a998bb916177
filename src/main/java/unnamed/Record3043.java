package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Leaves the team, or dissolves it when sent by the leader. Nothing is read back.
 */
public final class Record3043 extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
    }
}
