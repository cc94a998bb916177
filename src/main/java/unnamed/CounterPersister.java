/*
 * Writes the request body: the main character's status passed through StringUtil.orDefault, its
 * id, GameState.pendingId and the reply flag; reading the reply does nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CounterPersister extends StoreRecord {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      stream.writeInt(GameState.mainCharacter.id);
      stream.writeInt(GameState.pendingId);
      stream.writeByte(GameState.replyFlag);
   }

   public final void read(DataInputStream stream, Long value) throws IOException {
   }
}
