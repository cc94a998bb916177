package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class UnitListSaver extends SaveData {

	public final void write(DataOutputStream out) throws IOException {
		out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.name, ""));
		out.writeInt(GameState.mainCharacter.id);
		out.writeByte(GameState.page);
		out.writeByte(-1);
	}

	public final void read(DataInputStream in, Long id) throws IOException {
		if (host.pendingKey == 1) {
			GameState.pageCount = in.readByte();
			GameState.currentScreen.turn = in.readShort();
			GameState.currentScreen.refresh();
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				ActorRecord actor = new ActorRecord();
				actor.id = in.readInt();
				actor.count = in.readInt();
				byte category = in.readByte();
				byte subtype = in.readByte();
				int imageLen = in.readInt();
				if (imageLen > 0) {
					byte[] imgData = readBytes(in, imageLen);
					if (imgData != null)
						actor.icon = Image.createImage(imgData, 0, imgData.length);
				}

				new Long(System.currentTimeMillis());
				actor.name = in.readUTF();
				actor.description = in.readUTF();
				actor.extra = in.readUTF();
				actor.kind = in.readByte();
				actor.price = in.readByte();
				actor.tier = in.readByte();
				actor.rarity = in.readByte();
				actor.level = in.readByte();
				actor.quality = in.readByte();
				actor.weight = in.readInt();
				new Long(System.currentTimeMillis());
				actor.usable = in.readBoolean();
				actor.equipped = in.readBoolean();
				actor.bound = in.readBoolean();
				actor.sellable = in.readBoolean();
				actor.stackable = in.readBoolean();
				actor.locked = in.readBoolean();
				actor.hidden = in.readBoolean();
				actor.visible = in.readBoolean();
				actor.enabled = in.readBoolean();
				actor.sortKey = (short) in.readByte();
				new Long(System.currentTimeMillis());

				// the remaining payload depends on the record kind
				switch (actor.kind) {
				case -1:
					actor.ammo = in.readByte();
					in.readShort();
					break;
				case 1:
					Skill skill = new Skill();
					skill.category = category;
					skill.subtype = subtype;
					skill.skillKind = in.readByte();
					skill.power = in.readByte();
					in.readShort();
					skill.cost = in.readByte();
					skill.range = in.readShort();
					skill.cooldown = in.readByte();
					in.readBoolean();
					in.readByte();
					in.readByte();
					new Long(System.currentTimeMillis());
					in.readByte();
					skill.duration = in.readByte();
					in.readByte();
					switch (skill.skillKind) {
					case 4:
						Weapon weapon = new Weapon();
						weapon.value = in.readInt();
						in.readByte();
						weapon.level = in.readShort();
						weapon.description = in.readUTF();
						skill.weapon = weapon;
						break;
					case 5:
						Armor armor = new Armor();
						armor.width = in.readInt();
						in.readByte();
						armor.animType = in.readByte();
						armor.name = in.readUTF();
						skill.armor = armor;
						break;
					}
					actor.skill = skill;
					new Long(System.currentTimeMillis());
					break;
				case 2:
					Sprite sprite = new Sprite();
					sprite.frame = in.readByte();
					sprite.direction = in.readByte();
					sprite.speed = in.readByte();
					sprite.layer = in.readByte();
					sprite.offsetX = in.readShort();
					sprite.offsetY = in.readShort();
					sprite.hitX = in.readShort();
					sprite.hitY = in.readShort();
					sprite.spriteId = in.readInt();
					sprite.flags = in.readByte();
					in.readShort();
					in.readShort();
					in.readShort();
					in.readShort();
					in.readShort();
					in.readShort();
					in.readShort();
					new Long(System.currentTimeMillis());
					int lenA = in.readInt();
					if (lenA < 0) {
						throw new IOException("invalid frame count");
					}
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
					sprite.palette = in.readByte();
					sprite.duration = in.readShort();
					sprite.frameData = frameData;
					sprite.frameDelays = delays;
					actor.sprite = sprite;
					new Long(System.currentTimeMillis());
					break;
				case 3:
					Flags flags = new Flags();
					flags.visited = in.readBoolean();
					flags.completed = in.readBoolean();
					flags.failed = in.readBoolean();
					flags.hidden = in.readBoolean();
					flags.active = in.readBoolean();
					flags.rewarded = in.readBoolean();
					actor.flags = flags;
					new Long(System.currentTimeMillis());
					break;
				case 4:
					in.readBoolean();
					break;
				}
				GameState.currentScreen.addItem(actor);
				new Long(System.currentTimeMillis());
			}
		}
	}
}
