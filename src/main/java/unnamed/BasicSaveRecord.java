/*
 * Writes a request body holding the main character's status text (an empty string when null) and
 * id, then the index of GameState.listEntry or 0 when none is set, then the reply flag byte; read
 * takes nothing back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BasicSaveRecord extends StoreRecord {
    public final void write(DataOutputStream output) throws IOException {
        output.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        output.writeInt(GameState.mainCharacter.id);
        if (GameState.listEntry == null) {
            // 0 stands for no target player.
            output.writeInt(0);
        } else {
            output.writeInt(GameState.listEntry.index);
        }
        output.writeByte(GameState.replyFlag);
    }

    public final void read(DataInputStream input, Long userName) throws IOException {}
}
