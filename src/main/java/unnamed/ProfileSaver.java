/*
 * Sends the main character's status, or an empty string when it is null, and its id; the read side
 * ignores whatever reply comes back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProfileSaver extends StoreRecord {

    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        stream.writeInt(GameState.mainCharacter.id);
    }

    public final void read(DataInputStream stream, Long recordId) throws IOException {
    }
}
