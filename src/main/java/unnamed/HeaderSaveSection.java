package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes name, character id and the reply byte in that order. read restores nothing from this
 * record.
 */
public final class HeaderSaveSection extends StoreRecord {

   public final void write(final DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      stream.writeInt(GameState.mainCharacter.id);
      stream.writeByte(GameState.replyFlag);
   }

   public final void read(final DataInputStream stream, final Long timestamp) throws IOException {
   }
}
