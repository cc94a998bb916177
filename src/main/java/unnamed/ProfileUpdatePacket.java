/*
 * Sends the session string and character id, the target entry's (GameState.listEntry) index,
 * type, title and usable flag, then GameState.currentPage; the reply is not read. No id sends it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProfileUpdatePacket extends StoreRecord {
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        out.writeInt(GameState.mainCharacter.id);
        out.writeInt(GameState.listEntry.index);
        out.writeByte(GameState.listEntry.type);
        out.writeUTF(GameState.listEntry.title);
        out.writeBoolean(GameState.listEntry.usable);
        out.writeByte(GameState.currentPage);
    }

    public final void read(DataInputStream in, Long ts) throws IOException {
    }
}
