package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Uses a town scroll to the chosen destination (GameState.listEntry2). The reply is read like
 * the transporter's 2019: the session string always, then on status 1 the new map state.
 */
public final class Record5009 extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.listEntry2.id);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
        GameState.mainCharacter.status =
                StringUtil.orDefault(dis.readUTF(), GameState.mainCharacter.status);
        if (owner.pendingKey == 1) {
            GameState.transferType = 0;
            GameStateReader.readState(owner, this, dis, n);
        }
    }
}
