/*
 * Writes a four-value record: the session string, the character id, and the id and second int of
 * the item to show. Reading does not mirror that layout. Only when owner.pendingKey is 1 does it
 * build a new Graphic as GameState.selectedItem from a common block of fields, followed by a part
 * chosen by the item's kind. Each value must be read in the exact order and width it was stored, since
 * the stream has no markers, and values that are read and thrown away keep the later fields in
 * line.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class RecordSaveBlock extends StoreRecord {

	public final void write(DataOutputStream output) throws IOException {

		// The string passes through StringUtil.orDefault with an empty-string fallback before
		// writeUTF.
		output.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		output.writeInt(GameState.mainCharacter.id);
		output.writeInt(GameState.checkTarget);
		output.writeInt(GameState.pendingCategory);
	}

	public final void read(DataInputStream input, Long sessionTime) throws IOException {

		int recordCount;
		byte[] data;

		// For any other version nothing is read, and GameState.selectedItem keeps its previous
		// value.
		if (owner.pendingKey == 1) {

			GameState.selectedItem = new Graphic();
			GameState.selectedItem.id = input.readInt();
			// Icon bytes follow only when the stored count is positive, and they are decoded only
			// if readBytes returns data.
			if ((recordCount = input.readInt()) > 0) {
				data = readBytes(input, recordCount);
				if (data != null) {
					GameState.selectedItem.icon = Image.createImage(data, 0, data.length);
				}
			}

			new Long(System.currentTimeMillis());

			GameState.selectedItem.name = input.readUTF();
			GameState.selectedItem.label = input.readUTF();
			GameState.selectedItem.description = input.readUTF();
			GameState.selectedItem.kind = input.readByte();
			GameState.selectedItem.textIndex = input.readByte();
			GameState.selectedItem.sortOrder = input.readByte();
			GameState.selectedItem.tier = input.readByte();
			GameState.selectedItem.stack = input.readByte();
			GameState.selectedItem.quality = input.readByte();
			GameState.selectedItem.minValue = input.readInt();

			new Long(System.currentTimeMillis());

			GameState.selectedItem.poisoned = input.readBoolean();
			GameState.selectedItem.frozen = input.readBoolean();
			GameState.selectedItem.blinded = input.readBoolean();
			GameState.selectedItem.silenced = input.readBoolean();
			GameState.selectedItem.slowed = input.readBoolean();
			GameState.selectedItem.weakened = input.readBoolean();
			GameState.selectedItem.cursed = input.readBoolean();
			GameState.selectedItem.stunned = input.readBoolean();
			GameState.selectedItem.equipped = input.readBoolean();
			GameState.selectedItem.rank = (short) input.readByte();

			new Long(System.currentTimeMillis());

			// The kind selects the trailing part: -1 a special type plus a skipped short, 4 one
			// skipped flag, 1 effect data, 3 six flags, 2 item details; any other kind has no
			// trailing part.
			switch (GameState.selectedItem.kind) {

			case -1:
				GameState.selectedItem.phase = input.readByte();
				input.readShort();
				return;

			case 4:
				input.readBoolean();
				break;

			case 1:

				ItemData effectData = new ItemData();
				effectData.kind = input.readByte();
				effectData.tier = input.readByte();
				input.readShort();
				effectData.rarity = input.readByte();
				effectData.health = input.readShort();
				effectData.level = input.readByte();
				input.readBoolean();
				input.readByte();
				input.readByte();
				new Long(System.currentTimeMillis());
				input.readByte();
				effectData.stack = input.readByte();
				input.readByte();

				// The nested kind picks a SpriteTemplate for 5 or an Inventory for 4; other kinds
				// attach no nested object, but effectHandle is still set.
				switch (effectData.kind) {

				case 5:
					SpriteTemplate effect = new SpriteTemplate();
					effect.width = input.readInt();
					input.readByte();
					effect.animType = input.readByte();
					effect.name = input.readUTF();
					effectData.effect = effect;
					break;

				case 4:
					Inventory anim = new Inventory();
					anim.value = input.readInt();
					input.readByte();
					anim.level = input.readShort();
					anim.description = input.readUTF();
					effectData.animation = anim;
					break;
				}

				GameState.selectedItem.effectHandle = effectData;
				new Long(System.currentTimeMillis());
				return;

			case 3:

				// The six flags are stored in order and attached to the item as its owner.
				QuestFlags soundData = new QuestFlags();
				soundData.blacksmithing = input.readBoolean();
				soundData.leatherworking = input.readBoolean();
				soundData.tailoring = input.readBoolean();
				soundData.jewelcrafting = input.readBoolean();
				soundData.alchemy = input.readBoolean();
				soundData.enchanting = input.readBoolean();
				GameState.selectedItem.owner = soundData;
				new Long(System.currentTimeMillis());
				return;

			case 2:

				ItemDetails soundEntry = new ItemDetails();
				soundEntry.level = input.readByte();
				soundEntry.slot = input.readByte();
				soundEntry.grade = input.readByte();
				soundEntry.rarity = input.readByte();
				soundEntry.weight = input.readShort();
				soundEntry.durability = input.readShort();
				soundEntry.minValue = input.readShort();
				soundEntry.maxValue = input.readShort();
				soundEntry.price = input.readInt();
				soundEntry.count = input.readByte();
				input.readShort();
				input.readShort();
				input.readShort();
				input.readShort();
				input.readShort();
				input.readShort();
				input.readShort();
				new Long(System.currentTimeMillis());
				// Attribute ids and values are stored as interleaved byte and short pairs and
				// split into two parallel arrays of equal length; a negative count makes the
				// allocation throw NegativeArraySizeException.
				int keyCount = input.readInt();
				byte[] keys = new byte[keyCount];
				short[] values = new short[keyCount];
				for (int i = 0; i < keyCount; i++) {
					keys[i] = input.readByte();
					values[i] = input.readShort();
				}
				input.readByte();
				soundEntry.category = input.readByte();
				soundEntry.value = input.readShort();
				soundEntry.attributeIds = keys;
				soundEntry.attributeValues = values;
				GameState.selectedItem.soundHandle = soundEntry;
				new Long(System.currentTimeMillis());
				return;

			default:
				break;
			}
		}
	}
}
