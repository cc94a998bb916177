/*
 * Writes the main character's cursed text and label plus GameState.inventory.value; read consumes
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
		output.writeInt(GameState.inventory.value);
	}

	public final void read(DataInputStream input, Long timestamp) throws IOException {
	}
}
