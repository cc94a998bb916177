/*
 * Writes the main character's status text (empty when null) and id, then the selected item's id,
 * selected count, quality byte, cost and days byte in that fixed order; read consumes no reply
 * data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ExtendedSaveRecord extends StoreRecord {
    public final void write(DataOutputStream output) throws IOException {
        output.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        output.writeInt(GameState.mainCharacter.id);
        output.writeInt(GameState.selectedItem.id);
        output.writeInt(GameState.selectedItem.selectedCount);
        output.writeByte(GameState.selectedItem.quality);
        output.writeInt(GameState.selectedItem.cost);
        output.writeByte(GameState.selectedItem.days);
    }

    public final void read(DataInputStream input, Long userName) throws IOException {}
}
