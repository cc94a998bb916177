/*
 * Serializes the main character's status (empty when null) and id, then the current and pending
 * quest ids, in that order; read consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LogCountsPayload extends StoreRecord {

    /**
     * Writes name, id, the current and the offered quest ids.
     */
    public final void write(DataOutputStream dataOutput) throws IOException {
        dataOutput.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dataOutput.writeInt(GameState.mainCharacter.id);
        dataOutput.writeInt(GameState.currentQuest.id);
        dataOutput.writeInt(GameState.pendingQuest.id);
    }

    public final void read(DataInputStream data, Long saveTime) throws IOException {
    }
}
