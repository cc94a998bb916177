package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the partner in GameState.trade for a trade. Nothing is read back; on status 1 the client
 * starts polling 3032.
 */
public final class Record3030 extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.trade.weight);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
    }
}
