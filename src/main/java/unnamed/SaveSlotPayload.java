package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveSlotPayload extends StoreRecord {

    /**
     * Field order is name, id, pendingCount, replyFlag. writeByte sends only the low 8 bits of
     * replyFlag.
     */
    public final void write(DataOutputStream dataOutput) throws IOException {
        dataOutput.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dataOutput.writeInt(GameState.mainCharacter.id);
        dataOutput.writeInt(GameState.pendingCount);
        dataOutput.writeByte(GameState.replyFlag);
    }

    /**
     * The response body is not read.
     */
    public final void read(DataInputStream data, Long saveTime) throws IOException {
    }
}
