/*
 * Writes the character header followed by the selected item's count and level, and reads back a
 * bonus flag when pendingKey is 1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerSaveSection extends StoreRecord {
  public final void write(DataOutputStream stream) throws IOException {
    stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
    stream.writeInt(GameState.mainCharacter.id);
    // Needs a non-null GameState.selectedItem when write is called.
    stream.writeInt(GameState.selectedItem.selectedCount);
    stream.writeInt(GameState.selectedItem.level);
  }

  public final void read(DataInputStream stream, Long l) throws IOException {
    if(this.owner.pendingKey == 1) {
      GameState.hasBonus = stream.readBoolean();
      // The short is present only when the flag is true; otherwise bonusAmount keeps its previous
      // value.
      if(GameState.hasBonus) {
        GameState.bonusAmount = stream.readShort();
      }
    }
  }
}
