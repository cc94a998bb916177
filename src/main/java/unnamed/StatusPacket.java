package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StatusPacket extends StoreRecord
{
    public final void write(DataOutputStream dos) throws IOException
    {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        // The request is name, id and the reply byte; read consumes nothing from the reply.
        dos.writeByte(GameState.replyFlag);
        return;
    }

    public final void read(DataInputStream dis, Long socialRef) throws IOException {}
}
