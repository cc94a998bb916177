package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LabelSaveData extends StoreRecord {
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      out.writeInt(GameState.mainCharacter.id);
      // the id of the NPC whose option list is open
      out.writeShort(this.owner.session.getCharacter().info.id);
   }

   public final void read(DataInputStream in, Long key) throws IOException {
      if (this.owner.pendingKey == 1) {
         // The reply carries just the NPC's talk text.
         this.owner.session.getCharacter().info.text = in.readUTF();
      }

   }
}
