/*
 * Sends the player's status text and id. On a reply with pendingKey 1, it stores a name in
 * GameState.pendingUnionName and two shorts in a new two-element GameState.shortArr.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NameSaveData extends StoreRecord {
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      out.writeInt(GameState.mainCharacter.id);
   }

   public final void read(DataInputStream in, Long key) throws IOException {
      if (this.owner.pendingKey == 1) {
         GameState.pendingUnionName = in.readUTF();
         GameState.shortArr = new short[2];
         GameState.shortArr[0] = in.readShort();
         GameState.shortArr[1] = in.readShort();
      }

   }
}
