package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes name and character id, then the id of the mail whose attachment is taken. read restores
 * nothing.
 */
public final class CounterSaveSection extends StoreRecord {

   public final void write(final DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      stream.writeInt(GameState.mainCharacter.id);
      stream.writeInt(GameState.currentMail.id);
   }

   public final void read(final DataInputStream stream, final Long timestamp) throws IOException {
   }
}
