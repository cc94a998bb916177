package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The record is a single int, the dialog state id. Nothing is read back.
 */
public final class IdSaveSection extends StoreRecord {

   public final void write(final DataOutputStream stream) throws IOException {
      stream.writeInt(GameState.dialogState.id);
   }

   public final void read(final DataInputStream stream, final Long timestamp) throws IOException {
   }
}
