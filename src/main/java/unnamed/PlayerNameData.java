/*
 * Serializes, in order, the main character's status string, its int id and
 * GameState.pendingUnionName, with an empty string as StringUtil.orDefault's fallback. read
 * consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the player name, player id and pending union name.
 */
public final class PlayerNameData extends StoreRecord {
	public final void write(DataOutputStream out) throws IOException {
		out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		out.writeInt(GameState.mainCharacter.id);
		out.writeUTF(StringUtil.orDefault(GameState.pendingUnionName, ""));
	}

	public final void read(DataInputStream in, Long sinceTime) throws IOException {
	}
}
