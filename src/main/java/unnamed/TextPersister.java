/*
 * Sends the main character's sender string and, when the reply's pendingKey is 4, stores the
 * returned string as GameState.errorMessage.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextPersister extends StoreRecord {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(GameState.mainCharacter.sender);
   }

   public final void read(DataInputStream stream, Long value) throws IOException {
      if(this.owner.pendingKey == 4) {
         GameState.errorMessage = stream.readUTF();
      }

   }
}
