/*
 * Decodes one binary snapshot from a DataInputStream into the shared screen and character state
 * and a newly built map level. readState first reads a screen-type byte that picks a full screen
 * refresh, a stats-only refresh or neither. It then reads a fixed run of map sections: the node
 * header, three required data blocks, images, lists of zones, spawns, encounters, dialog items,
 * monsters, NPCs and templates, two optional union records and the map name. Fields are read
 * strictly in sequence, so the byte layout must match this order exactly. growBytes and growLongs
 * back the arrays that grow for variable-length entries.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class GameStateReader {
	// Parses game state from binary data stream
	public static void readState(GameCanvas gameCanvas, StoreRecord record,
			DataInputStream dis, Long timestamp) throws IOException {

		// Built locally and stored in the session only at the very end, so a read that returns
		// early or throws leaves the session's previous map node in place.
		MapNode mapNode = new MapNode();
		// Values other than 0 and 1 skip both screen branches and go straight to the map node
		// fields.
		byte screenType = dis.readByte();

		// Screen type 0: preview, text entries, stats and slots
		if (screenType == 0) {
			DataResource response = new DataResource();

			// Read response binary data
			int length;
			// A length of zero or less means the block is absent and no bytes follow it; every
			// optional blob below uses the same length-prefix convention.
			if ((length = dis.readInt()) > 0) {
				response.data = StoreRecord.readBytes(dis, length);
			}

			// Read response image if provided
			if ((length = dis.readInt()) > 0) {
				byte imageBytes[] = StoreRecord.readBytes(dis, length);
				// createImage throws IllegalArgumentException for bytes it cannot decode, and that
				// aborts the whole read.
				response.image = Image.createImage(imageBytes, 0, imageBytes.length);
			}

			GameState.currentScreen.setResource(response);

			// Read text entries list
			if ((length = dis.readInt()) > 0) {
				GameState.currentScreen.clearText();
				for (int i = 0; i < length; i++) {
					TypedText entry;
					(entry = new TypedText()).kind = dis.readByte();
					entry.text = dis.readUTF();
					GameState.currentScreen.addText(entry);
				}
			}

			// Read stats
			ItemStats stats;
			(stats = new ItemStats()).hp = dis.readInt();
			stats.maxHp = dis.readInt();
			stats.mp = dis.readInt();
			stats.maxMp = dis.readInt();
			stats.experience = dis.readInt();
			stats.maxExp = dis.readInt();
			stats.gold = dis.readInt();
			GameState.currentScreen.stats = stats;

			// Read slots
			int slotCount = dis.readInt();
			for (int i = 0; i < slotCount; i++) {
				short[] slot = new short[3];
				// readByte is signed, so slot[0] holds -128 to 127 after widening to short.
				slot[0] = dis.readByte();
				slot[1] = dis.readShort();
				slot[2] = dis.readShort();
				GameState.currentScreen.addSlot(slot);
			}

			// Read character information
			GameState.mainCharacter.kind = dis.readInt();
			GameState.mainCharacter.title = dis.readUTF();
			GameState.mainCharacter.flag = dis.readByte();
		}
		// Screen type 1: stats update
		else if (screenType == 1) {
			// Updates the existing stats object in place, so this branch needs a stats object
			// already set by an earlier type-0 read.
			GameState.currentScreen.stats.hp = dis.readInt();
			GameState.currentScreen.stats.maxHp = dis.readInt();
			GameState.currentScreen.stats.mp = dis.readInt();
			GameState.currentScreen.stats.maxMp = dis.readInt();
			GameState.currentScreen.stats.experience = dis.readInt();
			GameState.currentScreen.stats.maxExp = dis.readInt();
			GameState.currentScreen.stats.gold = dis.readInt();
		}

		// Read map node information
		mapNode.kind = dis.readByte();
		mapNode.level = dis.readByte();
		mapNode.label = dis.readUTF();
		mapNode.description = dis.readUTF();
		mapNode.tag = dis.readUTF();
		mapNode.width = dis.readShort();
		mapNode.height = dis.readShort();
		Long lastTime = new Long(System.currentTimeMillis());
		Level level = new Level();

		// Map data block
		int value;
		// A zero length for any of the three required blocks ends the read here: the local level
		// is cleared and dropped, and neither mapNode nor level reaches the session.
		if ((value = dis.readInt()) == 0) {
			level.clear();
			return;
		}
		level.rawData = StoreRecord.readBytes(dis, value);
		lastTime = new Long(System.currentTimeMillis());

		// Collision data block
		if ((value = dis.readInt()) == 0) {
			level.clear();
			return;
		}
		level.humanData = StoreRecord.readBytes(dis, value);
		lastTime = new Long(System.currentTimeMillis());

		// Object data block
		if ((value = dis.readInt()) == 0) {
			level.clear();
			return;
		}
		level.fixityData = StoreRecord.readBytes(dis, value);
		lastTime = new Long(System.currentTimeMillis());

		// Background image
		if ((value = dis.readInt()) > 0) {
			byte imageBytes[] = StoreRecord.readBytes(dis, value);
			level.mapImage = Image.createImage(imageBytes, 0, imageBytes.length);
		}
		lastTime = new Long(System.currentTimeMillis());

		// Read tile images
		value = dis.readInt();
		for (int i = 0; i < value; i++) {
			short tileId = dis.readShort();
			int imageLength;
			// The tile id is always read, but an entry with no image bytes stores nothing for that
			// id.
			if ((imageLength = dis.readInt()) > 0) {
				byte imageBytes[] = StoreRecord.readBytes(dis, imageLength);
				level.putImage(tileId, Image.createImage(imageBytes, 0, imageBytes.length));
			}
			lastTime = new Long(System.currentTimeMillis());
		}

		// Read profiles
		value = dis.readInt();
		for (int i = 0; i < value; i++) {
			ProfileData profile;
			(profile = new ProfileData()).kind = dis.readByte();
			profile.label = dis.readUTF();
			profile.title = dis.readUTF();
			profile.level = dis.readByte();
			profile.rank = dis.readByte();
			profile.slot = dis.readByte();
			profile.flags = dis.readByte();
			level.addZone(profile);
			lastTime = new Long(System.currentTimeMillis());
		}

		// Read tiles
		value = dis.readInt();
		for (int i = 0; i < value; i++) {
			TileData tile;
			(tile = new TileData()).flags = dis.readByte();
			tile.variant = dis.readByte();
			tile.value = dis.readShort();
			tile.type = dis.readByte();
			tile.level = dis.readByte();
			level.addSpawn(tile);
			lastTime = new Long(System.currentTimeMillis());
		}

		// Read events with binary data
		value = dis.readInt();
		for (int i = 0; i < value; i++) {
			GameState2 event;
			(event = new GameState2()).typeId = dis.readShort();
			int dataLength;
			// Entries with a length of zero or less are consumed but not added to the level.
			if ((dataLength = dis.readInt()) > 0) {
				// Both arrays start at up to 16 slots and double when full, capped at dataLength,
				// so they end exactly dataLength long; for 40 entries they grow from 16 to 32 to
				// min(40, 64) = 40.
				byte payload[] = new byte[Math.min(dataLength, 16)];
				byte extraPayload[] = new byte[payload.length];
				for (int j = 0; j < dataLength; j++) {
					if (j == payload.length) {
						int size = Math.min(dataLength, payload.length * 2);
						payload = growBytes(payload, size);
						extraPayload = growBytes(extraPayload, size);
					}
					// The stream interleaves the two arrays: each entry is one payload byte
					// followed by one extraPayload byte.
					payload[j] = dis.readByte();
					extraPayload[j] = dis.readByte();
				}

				event.payload = payload;
				event.extraPayload = extraPayload;
				level.addEncounter(event);
			}
		}

		// Read dialog events
		value = dis.readInt();
		for (int i = 0; i < value; i++) {
			GameState2 dialogEvent;
			(dialogEvent = new GameState2()).typeId = dis.readShort();
			dialogEvent.level = dis.readByte();
			dialogEvent.enabled = dis.readBoolean();
			dialogEvent.url = dis.readUTF();
			DataResource resource = new DataResource();

			// Dialog resources
			int dataLength;
			if ((dataLength = dis.readInt()) > 0) {
				resource.data = StoreRecord.readBytes(dis, dataLength);
				lastTime = new Long(System.currentTimeMillis());
			}
			if ((dataLength = dis.readInt()) > 0) {
				byte imageBytes[] = StoreRecord.readBytes(dis, dataLength);
				resource.image = Image.createImage(imageBytes, 0, imageBytes.length);
				lastTime = new Long(System.currentTimeMillis());
			}
			dialogEvent.owner = resource;

			// Extra content depending on level
			switch (dialogEvent.level) {
			default:
				break;

			case 2:
				dialogEvent.label = dis.readUTF();
				lastTime = new Long(System.currentTimeMillis());
				break;

			case 9:
				dialogEvent.title = dis.readUTF();
				dialogEvent.body = dis.readUTF();
				lastTime = new Long(System.currentTimeMillis());
				break;
			}

			// Read menu items
			dataLength = dis.readInt();
			for (int j = 0; j < dataLength; j++) {
				MenuItem menuItem;
				// Java evaluates constructor arguments left to right, so the string, byte and
				// boolean are read in stream order.
				menuItem = new MenuItem(dis.readUTF(), dis.readByte(), dis
						.readBoolean());
				dialogEvent.addEntry(menuItem);
				lastTime = new Long(System.currentTimeMillis());
			}

			level.putItem(dialogEvent);
		}

		// Read cards with dynamic data
		value = dis.readInt();
		for (int i = 0; i < value; i++) {
			Card card;
			(card = new Card()).id = dis.readShort();
			int entryCount;
			// As with encounters, cards with no entries are consumed but not added, and the three
			// parallel arrays grow the same way, so all end exactly entryCount long.
			if ((entryCount = dis.readInt()) > 0) {
				byte typeIds[] = new byte[Math.min(entryCount, 16)];
				byte flags[] = new byte[typeIds.length];
				long uids[] = new long[typeIds.length];
				for (int j = 0; j < entryCount; j++) {
					if (j == typeIds.length) {
						int size = Math.min(entryCount, typeIds.length * 2);
						typeIds = growBytes(typeIds, size);
						flags = growBytes(flags, size);
						uids = growLongs(uids, size);
					}
					typeIds[j] = dis.readByte();
					flags[j] = dis.readByte();
					// Each entry takes 10 bytes: a key byte, a level byte, then an 8-byte long.
					uids[j] = dis.readLong();
				}

				card.statKeys = typeIds;
				card.statLevels = flags;
				card.statValues = uids;
				level.addMonster(card);
			}
		}

		// Read card definitions
		value = dis.readInt();
		for (int i = 0; i < value; i++) {
			Card card;
			(card = new Card()).id = dis.readShort();
			card.rarity = dis.readByte();
			card.cost = dis.readByte();
			// Definitions read name before text, while the reference list below reads text before
			// name.
			card.name = dis.readUTF();
			card.text = dis.readUTF();
			int count = dis.readInt();
			for (int j = 0; j < count; j++) {
				MenuItem menuItem;
				menuItem = new MenuItem(dis.readUTF(), dis.readByte(), dis
						.readBoolean());
				card.addAction(menuItem);
				lastTime = new Long(System.currentTimeMillis());
			}
			count = dis.readInt();
			for (int j = 0; j < count; j++) {
				UnionData union;
				(union = new UnionData()).id = dis.readInt();
				union.title = dis.readUTF();
				union.rank = dis.readByte();
				union.state = dis.readByte();
				card.addUnion(union);
			}
			// State 1 marks cards added through addNpc; the reference list below sets state 2.
			card.state = 1;
			level.addNpc(card);
		}

		// Read card references
		value = dis.readInt();
		for (int i = 0; i < value; i++) {
			Card card;

			(card = new Card()).id = dis.readShort();
			card.attack = dis.readByte();
			card.defense = dis.readByte();
			card.rarity = dis.readByte();
			card.text = dis.readUTF();
			card.name = dis.readUTF();
			card.health = dis.readByte();
			card.speed = dis.readByte();
			card.classId = dis.readByte();
			card.price = dis.readInt();
			card.state = 2;
			level.addNpcTemplate(card);
		}

		// Read own union data
		if ((value = dis.readInt()) != 0) {
			UnionData guildInfo;
			(guildInfo = new UnionData()).id = value;
			guildInfo.active = dis.readBoolean();
			guildInfo.rank = dis.readByte();
			guildInfo.title = dis.readUTF();
			guildInfo.leader = dis.readUTF();
			guildInfo.notice = dis.readUTF();
			guildInfo.score = dis.readInt();
			guildInfo.level = dis.readInt();
			if ((value = dis.readInt()) != 0) {
				Graphic guildGraphic;
				(guildGraphic = new Graphic()).id = value;
				guildGraphic.name = dis.readUTF();
				guildGraphic.kind = dis.readByte();
				// The signed byte is widened to short, so rank ranges from -128 to 127.
				guildGraphic.rank = (short) dis.readByte();
				if ((value = dis.readInt()) > 0) {
					byte imageBytes[] = StoreRecord.readBytes(dis, value);
					guildGraphic.icon = Image.createImage(imageBytes, 0, imageBytes.length);
				}
				guildInfo.owner = guildGraphic;
			}
			level.startPoint = guildInfo;
		}

		// Read enemy data
		if ((value = dis.readInt()) != 0) {
			UnionData guildEnemyInfo;
			(guildEnemyInfo = new UnionData()).id = value;
			guildEnemyInfo.rank = dis.readByte();
			guildEnemyInfo.title = dis.readUTF();
			guildEnemyInfo.motto = dis.readUTF();
			guildEnemyInfo.score = dis.readInt();
			guildEnemyInfo.level = dis.readInt();
			if ((value = dis.readInt()) != 0) {
				Graphic guildEnemyGraphic;
				(guildEnemyGraphic = new Graphic()).id = value;
				guildEnemyGraphic.name = dis.readUTF();
				guildEnemyGraphic.kind = dis.readByte();
				guildEnemyGraphic.rank = (short) dis.readByte();
				if ((value = dis.readInt()) > 0) {
					byte imageBytes[] = StoreRecord.readBytes(dis, value);
					guildEnemyGraphic.icon = Image.createImage(imageBytes, 0,
							imageBytes.length);
				}
				guildEnemyInfo.owner = guildEnemyGraphic;
			}
			level.endPoint = guildEnemyInfo;
		}

		// Map name
		level.mapName = dis.readUTF();
		gameCanvas.session.mapNode = mapNode;
		gameCanvas.session.level = level;
	}

	/**
	 * Returns a new array of the given size with source copied to its start; size must be at least
	 * source.length, or arraycopy throws IndexOutOfBoundsException.
	 */
	private static byte[] growBytes(byte[] source, int size) {
		byte[] grown = new byte[size];
		System.arraycopy(source, 0, grown, 0, source.length);
		return grown;
	}

	/**
	 * Same as growBytes for long arrays, used here for the card value array.
	 */
	private static long[] growLongs(long[] source, int size) {
		long[] grown = new long[size];
		System.arraycopy(source, 0, grown, 0, source.length);
		return grown;
	}
}
