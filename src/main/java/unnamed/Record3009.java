package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Registered but sent by no screen; a reply under this id carries nothing to read.
 */
public final class Record3009 extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
    }
}
