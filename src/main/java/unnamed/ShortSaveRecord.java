package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ShortSaveRecord extends StoreRecord {
    /**
     * selectedItem must be non-null here, because no 0 fallback is written.
     */
    public final void write(DataOutputStream output) throws IOException {
        output.writeUTF(StringUtil.orDefault(GameState.mainCharacter.name, ""));
        output.writeInt(GameState.mainCharacter.characterId);
        // Any change to this field order changes the record layout.
        output.writeInt(GameState.selectedItem.itemId);
    }

    public final void read(DataInputStream input, Long userName) throws IOException {}
}
