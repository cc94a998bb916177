package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The field order here is the record layout: name, character id, then the id of the item used.
 */
public final class SaveStateWriter extends StoreRecord {
   public final void write(DataOutputStream stream) throws IOException {
      // writeUTF cannot take null, so a missing name is stored as an empty string.
      stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      stream.writeInt(GameState.mainCharacter.id);
      stream.writeInt(GameState.selectedItem.id);
   }

   public final void read(DataInputStream stream, Long recordId) throws IOException {
   }
}
