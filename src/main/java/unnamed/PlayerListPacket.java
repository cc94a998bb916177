/*
 * Sends the status string, the character id and the NPC id from the owner's session, then in phase
 * 1 replaces GameState.transporters with the received entries. The vector is created on first use
 * and emptied otherwise, so a count of 0 leaves it empty. Each entry is read as an int id, a UTF
 * label, a byte kind and an int count, in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PlayerListPacket extends StoreRecord
{
    public final void write(DataOutputStream dos) throws IOException
    {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeShort(owner.session.getCharacter().info.id);
        return;
    }

    public final void read(DataInputStream dis, Long socialRef) throws IOException
    {
        if (owner.pendingKey != 1) return;
        if (GameState.transporters == null)
        {
            GameState.transporters = new Vector<ListEntry2>();
        }
        else
        {
            GameState.transporters.removeAllElements();
        }
        int entryCount = dis.readInt();
        int i = 0;
        while (i < entryCount)
        {
            ListEntry2 entry = new ListEntry2();
            entry.id = dis.readInt();
            entry.label = dis.readUTF();
            entry.kind = dis.readByte();
            entry.count = dis.readInt();
            GameState.transporters.addElement(entry);
            ++i;
        }
        return;
    }
}
