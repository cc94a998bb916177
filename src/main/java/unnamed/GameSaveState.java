/*
 * Writes the main character's name and player id, the player's gold and the reply byte; read
 * consumes nothing and changes no state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameSaveState extends StoreRecord {

    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        out.writeInt(GameState.mainCharacter.id);
        out.writeInt(GameState.currentScreen.stats.gold);
        out.writeByte(GameState.replyFlag);
    }

    public final void read(DataInputStream in, Long testLong) throws IOException {
    }
}
