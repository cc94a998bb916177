package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Learns the profession the trainer teaches (GameState.selectedUnit, set from the 2003 reply).
 * Nothing is read back; TraineeListScreen applies the profession on status 1.
 */
public final class Record2015 extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeByte(GameState.selectedUnit);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
    }
}
