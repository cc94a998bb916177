package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProgressRecord extends StoreRecord {

   /**
    * Request body: name and guild name (empty if null), player id, then the current progress step.
    */
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.playerName, ""));
      out.writeInt(GameState.mainCharacter.playerId);
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.guildName, ""));
      out.writeByte(GameState.progressStep);
   }

   public final void read(DataInputStream in, Long waitTime) throws IOException {
      // The name is read for every reply, so the remaining stream always starts after it.
      GameState.mainCharacter.playerName = StringUtil.orDefault(in.readUTF(), GameState.mainCharacter.playerName);
      if(this.owner.pendingKey == 1) {
         // The step is reset before readState consumes the rest of the stream.
         GameState.progressStep = 0;
         GameStateReader.readState(this.owner, this, in, waitTime);
      }
   }
}
