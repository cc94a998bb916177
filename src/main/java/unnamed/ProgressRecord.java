/*
 * Sends the status string, character id, target map and transfer type. The reply always begins
 * with a status string, which goes through StringUtil.orDefault with the current status as the
 * fallback. On key 1, transferType is reset to 0 and the rest of the stream is handed to
 * GameStateReader.readState.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProgressRecord extends StoreRecord {

   /**
    * Request body: session string and character id, the target (GameState.targetMap), then the transfer type.
    */
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      out.writeInt(GameState.mainCharacter.id);
      out.writeUTF(StringUtil.orDefault(GameState.targetMap, ""));
      out.writeByte(GameState.transferType);
   }

   public final void read(DataInputStream in, Long waitTime) throws IOException {
      GameState.mainCharacter.status = StringUtil.orDefault(in.readUTF(), GameState.mainCharacter.status);
      if(this.owner.pendingKey == 1) {
         GameState.transferType = 0;
         GameStateReader.readState(this.owner, this, in, waitTime);
      }
   }
}
