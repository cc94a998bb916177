package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The field order here is the record layout: name, guild, then session id.
 */
public final class SaveStateWriter extends StoreRecord {
   public final void write(DataOutputStream stream) throws IOException {
      // writeUTF cannot take null, so a missing name is stored as an empty string.
      stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.name, ""));
      stream.writeInt(GameState.mainCharacter.guild);
      stream.writeInt(GameState.sessionInfo.id);
   }

   public final void read(DataInputStream stream, Long recordId) throws IOException {
   }
}
