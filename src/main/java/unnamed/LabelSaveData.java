package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LabelSaveData extends StoreRecord {
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      out.writeInt(GameState.mainCharacter.id);
      // writeShort keeps only the low 16 bits of the level.
      out.writeShort(this.owner.session.getPlayerData().getLevel());
   }

   public final void read(DataInputStream in, Long key) throws IOException {
      if (this.owner.pendingKey == 1) {
         // The reply carries just the card's new name.
         this.owner.session.getPlayerData().card.name = in.readUTF();
      }

   }
}
