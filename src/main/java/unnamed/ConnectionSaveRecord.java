package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ConnectionSaveRecord extends StoreRecord {

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);

        // One byte records which is set: 2 for menuLabel, 1 for chatOpen, otherwise -1. menuLabel
        // wins when both are set.
        if (GameState.menuLabel != null) {
            dos.writeByte(2);
        } else if (GameState.chatOpen != null) {
            dos.writeByte(1);
        } else {
            dos.writeByte(-1);
        }

        // connectionState must hold at least two elements.
        dos.writeByte(GameState.connectionState[0]);
        dos.writeByte(GameState.connectionState[1]);
    }

    public final void read(DataInputStream dis, Long key) throws IOException {
    }
}
