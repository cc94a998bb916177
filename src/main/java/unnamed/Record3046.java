package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Buys the selected market entry (GameState.spriteInfo, its id is the width int of the 3045
 * row). Nothing is read back; MarketScreen drops the entry on status 1.
 */
public final class Record3046 extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.spriteInfo.width);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
    }
}
