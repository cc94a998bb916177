package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the character name and id ahead of the trade partner and the trade's enabled flag. read
 * is empty.
 */
public final class FlagsSaveSection extends StoreRecord {

   public final void write(final DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      stream.writeInt(GameState.mainCharacter.id);
      stream.writeInt(GameState.trade.weight);
      stream.writeBoolean(GameState.trade.enabled);
   }

   public final void read(final DataInputStream stream, final Long timestamp) throws IOException {
   }
}
