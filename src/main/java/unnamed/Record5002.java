package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Gives up (drops) the chosen count of the selected item. Nothing is read back.
 */
public final class Record5002 extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.selectedItem.id);
        dos.writeByte(GameState.selectedItem.selectedCount);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
    }
}
