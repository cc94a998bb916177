/*
 * Writes the session string and character id plus GameState.selectedEntry.value; read consumes
 * no bytes and restores nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProfileSaveBlock extends StoreRecord {

	public final void write(DataOutputStream output) throws IOException {

		output.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		output.writeInt(GameState.mainCharacter.id);
		output.writeInt(GameState.selectedEntry.value);
	}

	public final void read(DataInputStream input, Long timestamp) throws IOException {
	}
}
