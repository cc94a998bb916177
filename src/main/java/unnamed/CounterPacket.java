package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CounterPacket extends StoreRecord
{
    public final void write(DataOutputStream dos) throws IOException
    {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        // selectedEntry (the chosen recipe) must be set before writing; its id follows the usual name and id header.
        dos.writeInt(GameState.selectedEntry.id);
        return;
    }

    public final void read(DataInputStream dis, Long socialRef) throws IOException {}
}
