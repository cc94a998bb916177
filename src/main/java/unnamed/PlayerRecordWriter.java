/*
 * Store record that writes the main character's status string, falling back to an empty default,
 * then its int id; reading consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerRecordWriter extends StoreRecord {
    @Override
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        out.writeInt(GameState.mainCharacter.id);
    }

    @Override
    public final void read(DataInputStream in, Long structType) throws IOException {
    }
}
