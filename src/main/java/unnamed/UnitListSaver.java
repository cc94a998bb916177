/*
 * Requests one page of items and parses the reply into the current screen. write sends the main
 * character's identity, the current page and a trailing -1 byte. read acts only when the owner's
 * pendingKey is 1. It sets the page and slot counts, refreshes the screen, then reads a counted
 * list of records. Each record has common fields plus a payload chosen by its kind, and is added
 * to the screen as a Graphic in stream order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class UnitListSaver extends StoreRecord {

	public final void write(DataOutputStream out) throws IOException {
		out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		out.writeInt(GameState.mainCharacter.id);
		out.writeByte(GameState.currentPage);
		out.writeByte(-1);
	}

	public final void read(DataInputStream in, Long id) throws IOException {
		if (owner.pendingKey == 1) {
			GameState.pageCount = in.readByte();
			GameState.currentScreen.slotCount = in.readShort();
			// The refresh happens after the new slot count is set and before any items are added.
			GameState.currentScreen.refresh();
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				Graphic actor = new Graphic();
				actor.level = in.readInt();
				actor.id = in.readInt();
				// Category and subtype are read for every record but used only by kind 1.
				byte category = in.readByte();
				byte subtype = in.readByte();
				int imageLen = in.readInt();
				// A length of zero or less means no image bytes follow.
				if (imageLen > 0) {
					byte[] imgData = readBytes(in, imageLen);
					if (imgData != null)
						actor.icon = Image.createImage(imgData, 0, imgData.length);
				}

				new Long(System.currentTimeMillis());
				actor.name = in.readUTF();
				actor.label = in.readUTF();
				actor.description = in.readUTF();
				actor.kind = in.readByte();
				actor.textIndex = in.readByte();
				actor.sortOrder = in.readByte();
				actor.tier = in.readByte();
				actor.stack = in.readByte();
				actor.quality = in.readByte();
				actor.minValue = in.readInt();
				new Long(System.currentTimeMillis());
				actor.poisoned = in.readBoolean();
				actor.frozen = in.readBoolean();
				actor.blinded = in.readBoolean();
				actor.silenced = in.readBoolean();
				actor.slowed = in.readBoolean();
				actor.weakened = in.readBoolean();
				actor.cursed = in.readBoolean();
				actor.stunned = in.readBoolean();
				actor.equipped = in.readBoolean();
				actor.rank = (short) in.readByte();
				new Long(System.currentTimeMillis());

				// the remaining payload depends on the record kind
				switch (actor.kind) {
				// Kind -1 carries a phase byte and a skipped short. Kinds outside -1 to 4 have no
				// payload and go straight to addItem.
				case -1:
					actor.phase = in.readByte();
					in.readShort();
					break;
				case 1:
					ItemData skill = new ItemData();
					skill.quality = category;
					skill.type = subtype;
					skill.kind = in.readByte();
					skill.tier = in.readByte();
					in.readShort();
					skill.rarity = in.readByte();
					skill.health = in.readShort();
					skill.level = in.readByte();
					in.readBoolean();
					in.readByte();
					in.readByte();
					new Long(System.currentTimeMillis());
					in.readByte();
					skill.stack = in.readByte();
					in.readByte();
					// Inner kind 4 adds a value, level and description, and kind 5 a width,
					// animation type and name. Other inner kinds end after the bytes already read.
					switch (skill.kind) {
					case 4:
						Inventory weapon = new Inventory();
						weapon.value = in.readInt();
						in.readByte();
						weapon.level = in.readShort();
						weapon.description = in.readUTF();
						skill.animation = weapon;
						break;
					case 5:
						SpriteTemplate armor = new SpriteTemplate();
						armor.width = in.readInt();
						in.readByte();
						armor.animType = in.readByte();
						armor.name = in.readUTF();
						skill.effect = armor;
						break;
					}
					actor.effectHandle = skill;
					new Long(System.currentTimeMillis());
					break;
				case 2:
					ItemDetails sprite = new ItemDetails();
					sprite.level = in.readByte();
					sprite.slot = in.readByte();
					sprite.grade = in.readByte();
					sprite.rarity = in.readByte();
					sprite.weight = in.readShort();
					sprite.durability = in.readShort();
					sprite.minValue = in.readShort();
					sprite.maxValue = in.readShort();
					sprite.price = in.readInt();
					sprite.count = in.readByte();
					in.readShort();
					in.readShort();
					in.readShort();
					in.readShort();
					in.readShort();
					in.readShort();
					in.readShort();
					new Long(System.currentTimeMillis());
					int lenA = in.readInt();
					// A negative count is rejected before anything is allocated.
					if (lenA < 0) {
						throw new IOException("invalid frame count");
					}
					// The arrays start at no more than 64 slots and grow only as entries are read.
					// They double until past half the count, then jump to it, so they end exactly
					// lenA long; for 200 entries the sizes go 64, 128, 200.
					int capacity = lenA < 64 ? lenA : 64;
					byte[] frameData = new byte[capacity];
					short[] delays = new short[capacity];
					for (int j = 0; j < lenA; j++) {
						if (j == frameData.length) {
							int grown = frameData.length > lenA / 2 ? lenA : frameData.length * 2;
							byte[] moreFrames = new byte[grown];
							short[] moreDelays = new short[grown];
							System.arraycopy(frameData, 0, moreFrames, 0, j);
							System.arraycopy(delays, 0, moreDelays, 0, j);
							frameData = moreFrames;
							delays = moreDelays;
						}
						frameData[j] = in.readByte();
						delays[j] = in.readShort();
					}
					in.readByte();
					sprite.category = in.readByte();
					sprite.value = in.readShort();
					sprite.attributeIds = frameData;
					sprite.attributeValues = delays;
					actor.soundHandle = sprite;
					new Long(System.currentTimeMillis());
					break;
				case 3:
					// Six booleans are read in this fixed order into the item's flags.
					QuestFlags flags = new QuestFlags();
					flags.blacksmithing = in.readBoolean();
					flags.leatherworking = in.readBoolean();
					flags.tailoring = in.readBoolean();
					flags.jewelcrafting = in.readBoolean();
					flags.alchemy = in.readBoolean();
					flags.enchanting = in.readBoolean();
					actor.owner = flags;
					new Long(System.currentTimeMillis());
					break;
				case 4:
					// Kind 4 has a single boolean, read and discarded.
					in.readBoolean();
					break;
				}
				// Every record is added, whatever its kind.
				GameState.currentScreen.addItem(actor);
				new Long(System.currentTimeMillis());
			}
		}
	}
}
