package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProfilePacket extends StoreRecord
{
    public final void write(DataOutputStream dos) throws IOException
    {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        // guild (the title) is written as is and must be non-null, since writeUTF throws
        // NullPointerException on null; motto (the body) falls back to empty. read consumes nothing.
        dos.writeUTF(GameState.otherPlayer.guild);
        dos.writeUTF(StringUtil.orDefault(GameState.otherPlayer.motto, ""));
        return;
    }

    public final void read(DataInputStream dis, Long socialRef) throws IOException {}
}
