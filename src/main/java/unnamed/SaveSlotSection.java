/*
 * Writes the character header plus the id of listEntry2. On read it always takes the status first,
 * and when pendingKey is 1 it hands the rest of the stream to GameStateReader.readState.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveSlotSection extends StoreRecord {
  public final void write(DataOutputStream stream) throws IOException {
    stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
    stream.writeInt(GameState.mainCharacter.id);
    stream.writeInt(GameState.listEntry2.id);
  }

  public final void read(DataInputStream stream, Long l) throws IOException {
    // Passed through orDefault with the current status as fallback, so the current status stays
    // when orDefault picks the fallback.
    GameState.mainCharacter.status = StringUtil.orDefault(stream.readUTF(), GameState.mainCharacter.status);
    if(this.owner.pendingKey == 1) {
      // transferType is reset to 0 before the shared state reader runs.
      GameState.transferType = 0;
      GameStateReader.readState(this.owner, this, stream, l);
    }
  }
}
