package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Picks up the selected loot item. Nothing is read back; BagScreen removes the item on status 1.
 */
public final class Record3011 extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.selectedGraphic.id);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
    }
}
