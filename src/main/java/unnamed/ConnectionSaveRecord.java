package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ConnectionSaveRecord extends StoreRecord {

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);

        // One byte records which is set: 2 for a spell (selectedArmor), 1 for an item (selectedItem),
        // otherwise -1. The spell wins when both are set.
        if (GameState.selectedArmor != null) {
            dos.writeByte(2);
        } else if (GameState.selectedItem != null) {
            dos.writeByte(1);
        } else {
            dos.writeByte(-1);
        }

        // cursor must hold at least two elements.
        dos.writeByte(GameState.cursor[0]);
        dos.writeByte(GameState.cursor[1]);
    }

    public final void read(DataInputStream dis, Long key) throws IOException {
    }
}
