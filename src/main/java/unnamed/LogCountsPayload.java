package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LogCountsPayload extends StoreRecord {

    /**
     * Writes name, level, quest count and event count, then drops both logs. A second call throws
     * NullPointerException until the logs are set again.
     */
    public final void write(DataOutputStream dataOutput) throws IOException {
        dataOutput.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dataOutput.writeInt(GameState.mainCharacter.id);
        dataOutput.writeInt(GameState.questLog.count);
        dataOutput.writeInt(GameState.eventLog.count);

        // release the logs once written
        GameState.questLog = null;
        GameState.eventLog = null;
    }

    public final void read(DataInputStream data, Long saveTime) throws IOException {
    }
}
