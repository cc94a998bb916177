package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The record is a single int, the id of the character to delete. Nothing is read back.
 */
public final class IdSaveSection extends StoreRecord {

   public final void write(final DataOutputStream stream) throws IOException {
      stream.writeInt(GameState.pendingCharacter.index);
   }

   public final void read(final DataInputStream stream, final Long timestamp) throws IOException {
   }
}
