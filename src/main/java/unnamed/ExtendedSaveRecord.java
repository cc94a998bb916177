package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ExtendedSaveRecord extends StoreRecord {
    /**
     * The field order is the record layout. writeUTF throws on null, hence the empty-string
     * default for the name.
     */
    public final void write(DataOutputStream output) throws IOException {
        output.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        output.writeInt(GameState.mainCharacter.id);
        output.writeInt(GameState.chatState.scrollPosition);
        output.writeInt(GameState.chatState.cursorPos);
        output.writeByte(GameState.chatState.chatMode);
        output.writeInt(GameState.chatState.timestamp);
        output.writeByte(GameState.chatState.channel);
    }

    /**
     * Nothing is read back for this record.
     */
    public final void read(DataInputStream input, Long userName) throws IOException {}
}
