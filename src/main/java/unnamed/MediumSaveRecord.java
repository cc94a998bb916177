package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MediumSaveRecord extends StoreRecord {
    /**
     * Writes the selected mall item's id and the count to buy, in this order.
     */
    public final void write(DataOutputStream output) throws IOException {
        output.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        output.writeInt(GameState.mainCharacter.id);
        output.writeInt(GameState.selectedItem.id);
        output.writeByte(GameState.selectedItem.selectedCount);
    }

    public final void read(DataInputStream input, Long userName) throws IOException {}
}
