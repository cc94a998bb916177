package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The record holds the name, guild id, settings flags and label, in that order. The label must be
 * non-null for writeUTF.
 */
public final class SettingsSaveRecord extends StoreRecord {

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.settings.flags);
        dos.writeUTF(GameState.settings.label);
    }

    public final void read(DataInputStream dis, Long key) throws IOException {
    }
}
