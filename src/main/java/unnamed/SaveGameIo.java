/*
 * Writes the main character summary as one record and, on read, decodes a single item description
 * from the stream into GameState. The write and read layouts differ. read consumes data only when
 * owner.pendingKey is 1 and otherwise leaves the stream untouched. It fills hasBonus, bonusAmount
 * and a new selectedItem in strict field order, then reads a tail chosen by the item kind. Every
 * read, including those whose values are discarded, must stay in step with the sender's layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Store record holding the main character summary and reading a loaded item.
 */
public final class SaveGameIo extends StoreRecord {

	/**
	 * Fields are written in a fixed order (name, character id, selected recipe id), so anything reading
	 * them back must use the same order; writeUTF fails for names over 65535 encoded bytes.
	 */
	@Override
	public final void write(DataOutputStream out) throws IOException {
		out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		out.writeInt(GameState.mainCharacter.id);
		out.writeInt(GameState.selectedEntry.value);
	}

	@Override
	public final void read(DataInputStream in, Long ls) throws IOException {
		switch (owner.pendingKey) {
		case 1:
			// bonusAmount follows only when the flag is true; otherwise it keeps its previous
			// value.
			GameState.hasBonus = in.readBoolean();
			if (GameState.hasBonus) {
				GameState.bonusAmount = in.readShort();
			}

			// A fresh item replaces any earlier selectedItem, so fields not read below keep their
			// defaults.
			GameState.selectedItem = new Graphic();
			GameState.selectedItem.id = in.readInt();
			// The icon bytes are length-prefixed; a length of zero or less means no icon, and a
			// null result from readBytes leaves the icon unset.
			final int imgLen = in.readInt();
			if (imgLen > 0) {
				final byte[] tmp = readBytes(in, imgLen);
				if (tmp != null) {
					GameState.selectedItem.icon = Image
							.createImage(tmp, 0, tmp.length);
				}
			}

			new Long(System.currentTimeMillis());

			GameState.selectedItem.name = in.readUTF();
			GameState.selectedItem.label = in.readUTF();
			GameState.selectedItem.description = in.readUTF();
			GameState.selectedItem.kind = in.readByte();
			GameState.selectedItem.textIndex = in.readByte();
			GameState.selectedItem.sortOrder = in.readByte();
			GameState.selectedItem.tier = in.readByte();
			GameState.selectedItem.stack = in.readByte();
			GameState.selectedItem.quality = in.readByte();
			GameState.selectedItem.minValue = in.readInt();
			new Long(System.currentTimeMillis());
			GameState.selectedItem.poisoned = in.readBoolean();
			GameState.selectedItem.frozen = in.readBoolean();
			GameState.selectedItem.blinded = in.readBoolean();
			GameState.selectedItem.silenced = in.readBoolean();
			GameState.selectedItem.slowed = in.readBoolean();
			GameState.selectedItem.weakened = in.readBoolean();
			GameState.selectedItem.cursed = in.readBoolean();
			GameState.selectedItem.stunned = in.readBoolean();
			GameState.selectedItem.equipped = in.readBoolean();
			// Rank arrives as a signed byte and is widened to a short.
			GameState.selectedItem.rank = (short) in.readByte();
			new Long(System.currentTimeMillis());

			// item specifications
			switch (GameState.selectedItem.kind) {
			case -1:
				GameState.selectedItem.phase = in.readByte();
				in.readShort();
				break;
			case 1:
				// Kind 1 carries an ItemData block whose own kind picks a further tail: 4 reads an
				// Inventory and 5 reads a SpriteTemplate.
				final ItemData itemData = new ItemData();
				itemData.kind = in.readByte();
				itemData.tier = in.readByte();
				in.readShort();
				itemData.rarity = in.readByte();
				itemData.health = in.readShort();
				itemData.level = in.readByte();
				in.readBoolean();
				in.readByte();
				in.readByte();
				new Long(System.currentTimeMillis());
				in.readByte();
				itemData.stack = in.readByte();
				in.readByte();
				switch (itemData.kind) {
				case 4:
					final Inventory tmp = new Inventory();
					tmp.value = in.readInt();
					in.readByte();
					tmp.level = in.readShort();
					tmp.description = in.readUTF();
					itemData.animation = tmp;
					break;
				case 5:
					final SpriteTemplate spr = new SpriteTemplate();
					spr.width = in.readInt();
					in.readByte();
					spr.animType = in.readByte();
					spr.name = in.readUTF();
					itemData.effect = spr;
					break;
				}
				GameState.selectedItem.effectHandle = itemData;
				new Long(System.currentTimeMillis());
				break;
			case 2:
				final ItemDetails details = new ItemDetails();
				details.level = in.readByte();
				details.slot = in.readByte();
				details.grade = in.readByte();
				details.rarity = in.readByte();
				details.weight = in.readShort();
				details.durability = in.readShort();
				details.minValue = in.readShort();
				details.maxValue = in.readShort();
				details.price = in.readInt();
				details.count = in.readByte();
				in.readShort();
				in.readShort();
				in.readShort();
				in.readShort();
				in.readShort();
				in.readShort();
				in.readShort();
				new Long(System.currentTimeMillis());
				// The attribute list is a count followed by (byte id, short value) pairs; a
				// negative count throws IOException.
				final int len = in.readInt();
				if (len < 0) {
					throw new IOException();
				}
				// The arrays start at min(len,16) and double up to len, so a large declared count
				// is not allocated up front; for len 40 they grow 16, 32, 40 and end exactly len
				// long.
				byte[] index = new byte[Math.min(len, 16)];
				short[] speed = new short[index.length];
				for (int i = 0; i < len; ++i) {
					if (i == index.length) {
						final int grown = (int) Math.min((long) len,
								2L * index.length);
						final byte[] newIndex = new byte[grown];
						final short[] newSpeed = new short[grown];
						System.arraycopy(index, 0, newIndex, 0, i);
						System.arraycopy(speed, 0, newSpeed, 0, i);
						index = newIndex;
						speed = newSpeed;
					}
					index[i] = in.readByte();
					speed[i] = in.readShort();
				}
				details.attributeIds = index;
				details.attributeValues = speed;
				GameState.selectedItem.soundHandle = details;
				new Long(System.currentTimeMillis());
				break;
			case 4:
				// Kind 4 has a single flag that is read and discarded.
				in.readBoolean();
				break;
			case 3:
				// Kind 3 holds six profession flags, stored as the item's owner.
				final QuestFlags tmp2 = new QuestFlags();
				tmp2.blacksmithing = in.readBoolean();
				tmp2.leatherworking = in.readBoolean();
				tmp2.tailoring = in.readBoolean();
				tmp2.jewelcrafting = in.readBoolean();
				tmp2.alchemy = in.readBoolean();
				tmp2.enchanting = in.readBoolean();
				GameState.selectedItem.owner = tmp2;
				new Long(System.currentTimeMillis());
				break;
			}
		}
	}
}
