package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Invites the target player (GameState.listEntry) to the team. Nothing is read back.
 */
public final class Record3039 extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.listEntry.index);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
    }
}
