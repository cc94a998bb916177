/*
 * Writes the character's name, id and reply flag, and on read, only when the owner's pending key
 * is 1 and the reply flag is 1, loads the character's kind and sets its flag to 3.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FlagSaveData extends StoreRecord {

    @Override
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        stream.writeInt(GameState.mainCharacter.id);
        // Only the low 8 bits of the reply flag are written.
        stream.writeByte(GameState.replyFlag);
    }

    @Override
    public final void read(DataInputStream stream, Long inputStream) throws IOException {
        // Any other pending key leaves the stream unread and the character unchanged.
        if (owner.pendingKey != 1) {
            return;
        }
        if (GameState.replyFlag == 1) {
            GameState.mainCharacter.kind = stream.readInt();
            GameState.mainCharacter.flag = 3;
        }
    }
}
