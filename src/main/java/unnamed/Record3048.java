package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Takes back the selected own sale (GameState.spriteInfo, its id is the first int of the 3047
 * row). Nothing is read back; MarketScreen drops the entry on status 1.
 */
public final class Record3048 extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.spriteInfo.width);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
    }
}
