/*
 * Sends the main character's status, id and current quest id. On a reply with pending key 1, it
 * sets the shared character id and game state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StatusSaver extends StoreRecord {

    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        stream.writeInt(GameState.mainCharacter.id);
        stream.writeInt(GameState.currentQuest.id);
    }

    public final void read(DataInputStream stream, Long recordId) throws IOException {
        if (this.owner.pendingKey == 1) {
            GameState.characterId = stream.readShort();
            // A nonzero id is followed by a flag, where true sets state 3 and false sets state 2;
            // a zero id leaves the state unchanged.
            if (GameState.characterId != 0) {
                boolean isPlaying = stream.readBoolean();
                if (isPlaying) {
                    GameState.currentState = 3;
                } else {
                    GameState.currentState = 2;
                }
            }
        }
    }
}
