/*
 * Writes the main character's status and id, then one tagged selection and the two cursor bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SelectionSaver extends StoreRecord {

    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        stream.writeInt(GameState.mainCharacter.id);
        // Armor takes precedence over an item: tag 2 with the armor's width, tag 1 with the item
        // id, or tag -1 with 0 when neither is set.
        if (GameState.selectedArmor != null) {
            stream.writeByte(2);
            stream.writeInt(GameState.selectedArmor.width);
        } else if (GameState.selectedItem != null) {
            stream.writeByte(1);
            stream.writeInt(GameState.selectedItem.id);
        } else {
            stream.writeByte(-1);
            stream.writeInt(0);
        }

        stream.writeByte(GameState.cursor[0]);
        stream.writeByte(GameState.cursor[1]);
    }

    public final void read(DataInputStream stream, Long recordId) throws IOException {
    }
}
