package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CounterRecord extends StoreRecord {

   /**
    * Sends name, player id and the id of the mail to delete. Any reply body is ignored.
    */
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      out.writeInt(GameState.mainCharacter.id);
      out.writeInt(GameState.currentMail.id);
   }

   public final void read(DataInputStream in, Long waitTime) throws IOException {}
}
