package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SelectionSaver extends StoreRecord {

    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        stream.writeInt(GameState.mainCharacter.id);
        if (GameState.activeMenu != null) {
            stream.writeByte(2);
            stream.writeInt(GameState.activeMenu.id);
        } else if (GameState.selectedEntry != null) {
            stream.writeByte(1);
            stream.writeInt(GameState.selectedEntry.refId);
        } else {
            stream.writeByte(-1);
            stream.writeInt(0);
        }

        stream.writeByte(GameState.savedFlags[0]);
        stream.writeByte(GameState.savedFlags[1]);
    }

    public final void read(DataInputStream stream, Long recordId) throws IOException {
    }
}
