/*
 * Store record that is read but never written. When the owner's pendingKey is 1, it reads four UTF
 * strings into GameState.mainCharacter in the fixed order sender, body, subject, recipient, then
 * calls the owner's showLoading.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProfileLoader extends StoreRecord {
   public final void write(DataOutputStream stream) throws IOException {
   }

   public final void read(DataInputStream stream, Long recordId) throws IOException {
      if(this.owner.pendingKey == 1) {
         GameState.mainCharacter.sender = stream.readUTF();
         GameState.mainCharacter.body = stream.readUTF();
         GameState.mainCharacter.subject = stream.readUTF();
         GameState.mainCharacter.recipient = stream.readUTF();
         this.owner.showLoading();
      }

   }
}
