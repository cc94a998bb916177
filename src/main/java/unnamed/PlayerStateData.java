package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the player identity and the current unit state (position, kind data, slots, skills).
 */
public final class PlayerStateData extends StoreRecord {
	/**
	 * The field order here is the record layout, and it changes with kind. Kind 4 writes only the
	 * kind, subKind and flag bytes.
	 */
	public final void write(DataOutputStream out) throws IOException {
		// Player info
		out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		out.writeInt(GameState.mainCharacter.id);

		// Unit state
		out.writeInt(GameState.unitState.id);
		out.writeBoolean(GameState.unitState.active);
		if (GameState.unitState == null) {
			out.writeByte(4);
			out.writeByte(0);
			out.writeByte(0);
		} else {
			out.writeByte(GameState.unitState.kind);
			out.writeByte(GameState.unitState.subKind);
			out.writeByte(GameState.unitState.flag);
			// Position comes from the current screen, not from the unit state.
			if (GameState.unitState.kind != 4) {
				out.writeInt(GameState.currentScreen.position.x);
				out.writeInt(GameState.currentScreen.position.y);

				switch (GameState.unitState.kind) {
				case 1:
					out.writeInt(GameState.unitState.param);
					break;
				case 2:
					out.writeInt(GameState.unitState.level);
					out.writeInt(GameState.unitState.param);
					out.writeInt(GameState.unitState.amount);
					out.writeInt(GameState.unitState.value);
					out.writeByte(GameState.unitState.extra);
					break;
				case 3:
					out.writeInt(GameState.unitState.amount);
					out.writeByte(GameState.unitState.rank);
					break;
				}

				// Slots
				if (GameState.unitState.slots == null) {
					out.writeInt(0);
					out.writeInt(0);
				} else {
					out.writeInt(GameState.unitState.slots[0]);
					out.writeInt(GameState.unitState.slots[1]);
				}

				// Slot list
				out.writeInt(GameState.unitState.getSlotCount());
				for (int i = 0; i < GameState.unitState.getSlotCount(); i++) {
					out.writeInt(GameState.unitState.getSlot(i));
				}

				// Skills
				out.writeInt(GameState.unitState.getSkillCount());
				for (int i = 0; i < GameState.unitState.getSkillCount(); i++) {
					out.writeInt(GameState.unitState.getSkill(i).id);
				}
			}
		}

		// The dirty flag is cleared only when every write succeeded; an IOException leaves it set.
		GameState.dirty = false;
	}

	public final void read(DataInputStream in, Long sinceTime) throws IOException {
	}
}
