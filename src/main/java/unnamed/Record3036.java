package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Locks, confirms or backs out of the trade: partner, enabled, then the action in replyFlag
 * (0 back to editing, 1 lock, 2 confirm). Nothing is read back.
 */
public final class Record3036 extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.trade.weight);
        dos.writeBoolean(GameState.trade.enabled);
        dos.writeByte(GameState.replyFlag);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
    }
}
