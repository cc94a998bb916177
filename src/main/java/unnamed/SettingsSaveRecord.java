package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The record holds the name, character id, the target player's id and name, in that order. The name must be
 * non-null for writeUTF.
 */
public final class SettingsSaveRecord extends StoreRecord {

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.listEntry.index);
        dos.writeUTF(GameState.listEntry.title);
    }

    public final void read(DataInputStream dis, Long key) throws IOException {
    }
}
