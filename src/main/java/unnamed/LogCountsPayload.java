package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LogCountsPayload extends StoreRecord {

    /**
     * Writes name, id, the current and the offered quest ids, then drops both quests. A second call
     * throws NullPointerException until the quests are set again.
     */
    public final void write(DataOutputStream dataOutput) throws IOException {
        dataOutput.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dataOutput.writeInt(GameState.mainCharacter.id);
        dataOutput.writeInt(GameState.currentQuest.id);
        dataOutput.writeInt(GameState.pendingQuest.id);

        // release the quests once written
        GameState.currentQuest = null;
        GameState.pendingQuest = null;
    }

    public final void read(DataInputStream data, Long saveTime) throws IOException {
    }
}
