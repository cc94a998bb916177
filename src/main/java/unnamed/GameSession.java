package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The world the canvas plays in: the loaded level and its header, the player, and the humans and
 * fixed actors on the map, keyed by their session keys (getWeight). The map reply leaves a freshly
 * parsed level and header in level and mapNode; the canvas copies them into map and mapInfo and
 * drops them. The three selection ids name the NPC, human and other player whose menu is open.
 */
public final class GameSession {

	/** The live level and its header. */
	public Level map;
	public MapNode mapInfo;
	/** A freshly parsed level and header, left by the map reply until the canvas copies them. */
	public Level level;
	public MapNode mapNode;

	public GameCharacter player;
	/** 1 return or revive, 2 gate, 3 NPC portal: the spawn rule for the next map. */
	public byte transferMode;
	/** Spawn value looked for by an NPC portal transfer. */
	public short targetPortal;

	/** Humans on the map (the player too) by session key. */
	public Hashtable characters = new Hashtable();
	/** Fixed actors on the map by session key. */
	private Hashtable npcs = new Hashtable();
	/** Humans the level tags as already taken, by tag; they are kept off the grid. */
	private Hashtable boundHeroes = new Hashtable();

	/** Session key of the NPC whose option list is open. */
	public short npcId;
	/** Session key of the human whose option list is open. */
	public short characterId;
	/** Session key of the other player whose option list is open. */
	public short vendorId;

	public GameSession() {
		super();
	}

	/**
	 * The player is also kept with the other humans, so the grid, the minimap and findCharacter
	 * see it.
	 */
	public final void setPlayer(GameCharacter character) {
		this.player = character;
		this.characters.put(new Short(character.getWeight()), character);
	}

	public final GameCharacter findCharacter(short id) {
		return (GameCharacter) this.characters.get(new Short(id));
	}

	public final NpcActor findNpc(short id) {
		return (NpcActor) this.npcs.get(new Short(id));
	}

	/** Other players stand in the same table as the other humans. */
	public final GameCharacter findVendor(short id) {
		return findCharacter(id);
	}

	/** The human whose option list is open. */
	public final GameCharacter getCharacter() {
		return findCharacter(this.characterId);
	}

	/** The other player whose option list is open. */
	public final GameCharacter getActiveCharacter() {
		return findVendor(this.vendorId);
	}

	/** The NPC whose option list is open. */
	public final NpcActor getSelectedNpc() {
		return findNpc(this.npcId);
	}

	public final void setSelectedNpc(NpcActor npc) {
		this.npcId = npc.getWeight();
	}

	/** A fixed actor placed by MapRenderer.refreshObjects. */
	public final void addMonster(NpcActor actor) {
		this.npcs.put(new Short(actor.getWeight()), actor);
	}

	/** A human the level tags as already taken: kept by its tag, not placed on the map. */
	public final void bindHero(long tag, GameCharacter human) {
		this.boundHeroes.put(new Long(tag), human);
	}

	/** A human placed on the map grid: from now on it is found by its session key. */
	public final void releaseHero(GameCharacter human) {
		this.characters.put(new Short(human.getWeight()), human);
	}

	/** One world step: the player walks. */
	public final void update() {
		if (this.player != null) {
			this.player.update();
		}
	}

	/**
	 * Drops the humans, other players and actors of the current map before the next one loads.
	 * The player, the level and header (also a freshly parsed pair) are kept.
	 */
	public final void reset() {
		this.characters.clear();
		this.npcs.clear();
		this.boundHeroes.clear();
		this.members.clear();
		this.npcId = 0;
		this.characterId = 0;
		this.vendorId = 0;
	}

	public final void dispose() {
		reset();
		this.player = null;
		if (this.map != null) {
			this.map.clear();
		}
		this.map = null;
		if (this.level != null) {
			this.level.clear();
		}
		this.level = null;
		this.mapInfo = null;
		this.mapNode = null;
	}

	/**
	 * Marks the character's cells on the grid from pos: layer 0 holds 1 on the first cell (the
	 * object is drawn from there) and -1 on the others, layer 1 the human type 1, and layer 2 the
	 * session key, which TileMap and MapRenderer look the human up by.
	 */
	public static void placeCharacter(TileMap grid, GameCharacter character, TilePos pos) {
		grid.fill(pos.row, pos.col, 0, (short) 1, character.level, character.kind, (short) -1);
		grid.fill(pos.row, pos.col, 1, (short) 1, character.level, character.kind, (short) 1);
		grid.fill(pos.row, pos.col, 2, character.getWeight(), character.level, character.kind, character.getWeight());
		character.placedAt = pos;
	}

	/**
	 * The option list for another player on the map; the ids are the ones
	 * ActionDispatcher.handleTradeCommand handles. UNION is offered only to a union member whose
	 * role is not 3.
	 */
	public static Vector sellOptions() {
		Vector options = new Vector();
		options.addElement(new MenuItem("FRIEND", (byte) -116, true));
		options.addElement(new MenuItem("TALK", (byte) -118, true));
		options.addElement(new MenuItem("MAIL", (byte) -120, true));
		options.addElement(new MenuItem("TEAM", (byte) 4, true));
		if (GameState.mainCharacter.kind != 0 && GameState.mainCharacter.flag != 3) {
			options.addElement(new MenuItem("UNION", (byte) 10, true));
		}
		options.addElement(new MenuItem("TRADE", (byte) 3, true));
		options.addElement(new MenuItem("PK", (byte) 5, true));
		return options;
	}

	/** The goods of the NPC shop, filled by the 2001 reply (ShopScreen lists them). */
	private Inventory shopGoods = new Inventory();

	public final Inventory getInventory() {
		return this.shopGoods;
	}

	/**
	 * Drops the quest (union) with this id from every human's list (added by H8 for QuestListScreen).
	 * The player stands in the same table, but its list is the quest log the caller edits itself.
	 */
	public final void removeUnion(int id) {
		java.util.Enumeration e = this.characters.elements();
		while (e.hasMoreElements()) {
			GameCharacter character = (GameCharacter) e.nextElement();
			if (character.info != null && character != this.player) {
				character.info.removeUnion(id);
			}
		}
	}

	// ---- Battle (added by H8 for BattleScreen / MonsterBattleScreen) ----
	/** The other side of the duel (BattleScreen); SyncPacket (4005) builds it. */
	public GameCharacter opponent;
	/** Battle state byte; 0 outside a battle. */
	public byte battleState;
	/** Skill templates and effect assets registered for battles, by id (width / frameIndex). */
	private Hashtable templates = new Hashtable();
	private Hashtable assets = new Hashtable();

	public final SpriteTemplate findTemplate(int id) {
		return (SpriteTemplate) this.templates.get(new Integer(id));
	}

	public final void addTemplate(SpriteTemplate template) {
		this.templates.put(new Integer(template.width), template);
	}

	public final Asset findAsset(int id) {
		return (Asset) this.assets.get(new Integer(id));
	}

	public final void addAsset(Asset asset) {
		this.assets.put(new Integer(asset.frameIndex), asset);
	}

	/** Drops the opponent after a battle. */
	public final void clearBattleData() {
		this.opponent = null;
	}

	/** Drops the registered effect assets. */
	public final void clearEffects() {
		this.assets.clear();
	}

	/** Drops the registered skill templates. */
	public final void clearCache() {
		this.templates.clear();
	}

	// ---- Other players on the map (the 1012 heartbeat, GameStateSerializer2) ----
	/** Other players on the map (GameCharacter, info.state 3) by their unit id (Integer). */
	public Hashtable members = new Hashtable();

	public final int getMemberCount() {
		return this.members.size();
	}

	/** The other player with this unit id, or null. */
	public final GameCharacter getMember(int unitId) {
		return (GameCharacter) this.members.get(new Integer(unitId));
	}

	/**
	 * Takes the heartbeat's player list (Vector of Card): known players are kept, new ones get the
	 * avatar group, the size of fixity 20001 and their own sprite, and stand on the cell their row
	 * carries (Card hp, mp) if it is free; players missing from the list leave the map.
	 */
	public final void setMembers(GameCanvas canvas, Vector cards) {
		Hashtable next = new Hashtable();
		for (int i = 0; i < cards.size(); i++) {
			Card card = (Card) cards.elementAt(i);
			GameCharacter member = getMember(card.unitId);
			if (member == null) {
				member = new GameCharacter(card, MapRenderer.findGroup((byte) 0, (byte) 0));
				member.game = canvas;
				ItemRecord record;
				if ((record = MapRenderer.getFixity(card.id)) != null) {
					member.kind = record.kind;
					member.level = record.level;
				}
				if (card.sprite != null) {
					EffectRenderer.loadEntry(member.getSpriteKey(), card.sprite.openData(), card.sprite.image);
				}
				if (this.map != null) {
					member.setPosition(new TilePos(card.hp, card.mp));
					if (MapRenderer.getMapGrid().getValue(card.hp, card.mp, 0) == 0) {
						placeCharacter(MapRenderer.getMapGrid(), member, member.getPosition());
					}
				}
				this.characters.put(new Short(member.getWeight()), member);
			}
			next.put(new Integer(card.unitId), member);
		}
		java.util.Enumeration old = this.members.elements();
		while (old.hasMoreElements()) {
			GameCharacter member = (GameCharacter) old.nextElement();
			if (!next.contains(member)) {
				if (member.placedAt != null) {
					MapRenderer.getMapGrid().fillArea(member.placedAt, member.level, member.kind);
				}
				this.characters.remove(new Short(member.getWeight()));
				EffectRenderer.removeEntry(member.getSpriteKey());
			}
		}
		this.members = next;
	}
}
