package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveRecordShort extends StoreRecord {

	public SaveRecordShort() {}

	/**
	 * Requires mainCharacter and unionData to be non-null.
	 */
	public final void write(DataOutputStream out) throws IOException {
		out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		out.writeInt(GameState.mainCharacter.id);
		out.writeInt(GameState.currentQuest.id);
	}

	/**
	 * Reads only when the reply status is 1: the NPC id the abandoned quest returns to, and state 1.
	 * For any other status nothing is consumed and both fields are left unchanged.
	 */
	public final void read(DataInputStream in, Long recordId) throws IOException {
		if (owner.pendingKey == 1) {
			GameState.characterId = in.readShort();
			GameState.currentState = (byte) 1;
		}
	}
}
