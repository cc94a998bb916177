/*
 * Sends the main character's status string, id and kind. On a reply whose pendingKey is 1, it
 * replaces GameState.profile with a new ProfileData2 read from the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerInfoRecord extends StoreRecord {

   /**
    * Request body in this order: name (empty if null), player id, union id.
    */
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      out.writeInt(GameState.mainCharacter.id);
      out.writeInt(GameState.mainCharacter.kind);
   }

   public final void read(DataInputStream in, Long waitTime) throws IOException {
      // On any other key nothing is read and the existing profile stays.
      if(this.owner.pendingKey == 1) {
         GameState.profile = new ProfileData2();
         // The two skipped ints are read only to keep the stream aligned with the fields that
         // follow.
         in.readInt();
         GameState.profile.name = in.readUTF();
         in.readInt();
         GameState.profile.address = in.readUTF();
         GameState.profile.port = in.readShort();
         GameState.profile.flags = in.readShort();
         GameState.profile.description = in.readUTF();
      }
   }
}
