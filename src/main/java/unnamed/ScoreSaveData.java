package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ScoreSaveData extends StoreRecord {
   /**
    * This record only sends, with name, id, the target player and the reply byte in that order.
    */
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      out.writeInt(GameState.mainCharacter.id);
      out.writeInt(GameState.listEntry.index);
      out.writeByte(GameState.replyFlag);
   }

   /**
    * Any reply body is ignored.
    */
   public final void read(DataInputStream in, Long key) throws IOException {
   }
}
