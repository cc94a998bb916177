package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the player identity and the current unit state (position, kind data, slots, skills).
 */
public final class PlayerStateData extends StoreRecord {
	/**
	 * The field order here is the record layout, and it changes with the mode. Mode 4 writes only the
	 * mode, stance and phase bytes.
	 */
	public final void write(DataOutputStream out) throws IOException {
		// Player info
		out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		out.writeInt(GameState.mainCharacter.id);

		// Unit state
		out.writeInt(GameState.unit == null ? 0 : GameState.unit.index);
		out.writeBoolean(GameState.unit != null && GameState.unit.active);
		if (GameState.unit == null) {
			out.writeByte(4);
			out.writeByte(0);
			out.writeByte(0);
		} else {
			out.writeByte(GameState.unit.mode);
			out.writeByte(GameState.unit.stance);
			out.writeByte(GameState.unit.phase);
			// The hero's hp and mp come from the current screen, not from the unit.
			if (GameState.unit.mode != 4) {
				out.writeInt(GameState.currentScreen.stats.hp);
				out.writeInt(GameState.currentScreen.stats.mp);

				switch (GameState.unit.mode) {
				case 1:
					out.writeInt(GameState.unit.attack);
					break;
				case 2:
					out.writeInt(GameState.unit.defense);
					out.writeInt(GameState.unit.attack);
					out.writeInt(GameState.unit.experience);
					out.writeInt(GameState.unit.speed);
					out.writeByte(GameState.unit.rank);
					break;
				case 3:
					out.writeInt(GameState.unit.experience);
					out.writeByte(GameState.unit.element);
					break;
				}

				// Slots
				if (GameState.unit.skills == null) {
					out.writeInt(0);
					out.writeInt(0);
				} else {
					out.writeInt(GameState.unit.skills[0]);
					out.writeInt(GameState.unit.skills[1]);
				}

				// Slot list
				out.writeInt(GameState.unit.getBuffCount());
				for (int i = 0; i < GameState.unit.getBuffCount(); i++) {
					out.writeInt(GameState.unit.getBuff(i));
				}

				// Skills
				out.writeInt(GameState.unit.getItemCount());
				for (int i = 0; i < GameState.unit.getItemCount(); i++) {
					out.writeInt(GameState.unit.getItem(i).frameIndex);
				}
			}
		}

		// The loaded flag is cleared only when every write succeeded, so the next 4007 reply is read;
		// an IOException leaves it set.
		GameState.battlePending = false;
	}

	public final void read(DataInputStream in, Long sinceTime) throws IOException {
	}
}
