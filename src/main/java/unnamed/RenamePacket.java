package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RenamePacket extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.accountName, ""));
        dos.writeInt(GameState.mainCharacter.playerId);
        dos.writeUTF(StringUtil.orDefault(GameState.pendingUnionName, ""));
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
        if (ClientState.loadPhase == 1) {
            GameState.mainCharacter.renameTicket = dis.readInt();
            GameState.mainCharacter.renameState = 1;
        }
    }
}
