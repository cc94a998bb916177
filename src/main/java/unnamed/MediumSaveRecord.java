package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MediumSaveRecord extends StoreRecord {
    /**
     * Writes only the cursor position and chat mode from chatState, in this order.
     */
    public final void write(DataOutputStream output) throws IOException {
        output.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        output.writeInt(GameState.mainCharacter.id);
        output.writeInt(GameState.chatState.cursorPos);
        output.writeByte(GameState.chatState.chatMode);
    }

    public final void read(DataInputStream input, Long userName) throws IOException {}
}
