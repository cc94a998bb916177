package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CounterRecord extends StoreRecord {

   /**
    * Sends name, player id and the counter. Any reply body is ignored.
    */
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.playerName, ""));
      out.writeInt(GameState.mainCharacter.playerId);
      out.writeInt(GameState.counter.count);
   }

   public final void read(DataInputStream in, Long waitTime) throws IOException {}
}
