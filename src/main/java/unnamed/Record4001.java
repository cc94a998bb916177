package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Starts a fight with the monster the player walked into (session.characterId). Nothing is read
 * back; BattleScreen2 starts the local battle on status 1.
 */
public final class Record4001 extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeShort(owner.session.characterId);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
    }
}
