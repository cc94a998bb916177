/*
 * Store record that writes a trade action: the main character's status and id, the session
 * character's id, the selected item's id and its chosen count; reading consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TradeRecordWriter extends StoreRecord {
    @Override
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        out.writeInt(GameState.mainCharacter.id);
        // writeShort keeps only the low 16 bits of the value.
        out.writeShort(this.owner.session.getCharacter().info.id);
        out.writeInt(GameState.selectedItem.id);
        // writeByte keeps only the low 8 bits of the count.
        out.writeByte(GameState.selectedItem.selectedCount);
    }

    @Override
    public final void read(DataInputStream in, Long id) throws IOException {
    }
}
