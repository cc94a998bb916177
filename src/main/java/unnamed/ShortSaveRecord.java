package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ShortSaveRecord extends StoreRecord {
    /**
     * listEntry (the friend to remove) must be non-null here, because no 0 fallback is written.
     */
    public final void write(DataOutputStream output) throws IOException {
        output.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        output.writeInt(GameState.mainCharacter.id);
        // Any change to this field order changes the record layout.
        output.writeInt(GameState.listEntry.index);
    }

    public final void read(DataInputStream input, Long userName) throws IOException {}
}
