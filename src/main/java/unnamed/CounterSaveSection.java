package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes name and level, then the counter value. read restores nothing.
 */
public final class CounterSaveSection extends StoreRecord {

   public final void write(final DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.name, ""));
      stream.writeInt(GameState.mainCharacter.level);
      stream.writeInt(GameState.counters.value);
   }

   public final void read(final DataInputStream stream, final Long timestamp) throws IOException {
   }
}
