/*
 * Stand-in for the game's server, which cannot be had: the small in-memory world it answers from
 * (accounts, characters, two maps with their NPCs, objects and monsters, items, spells,
 * professions, recipes, quests, mail, friends, teams, unions, market sales and trades). Nothing
 * is written to disk; a restart starts an empty world.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class World {

	/** An item kind: Graphic.kind 1 usable (sub = ItemData.kind), 2 equipment, 3 material, 4 quest. */
	static final class Tpl {
		int id;
		String name;
		String desc;
		int kind;
		int sub;
		int value;
		int price;
		int quality;
		int stack;
		int reqLevel;
		int category;
		int equipType;
		int grade = 1;
		int min;
		int max;
		int dur;
		int bagBonus;
		int attr;
		int attrValue;
		int colour;
		byte[] icon;

		Tpl(int id, String name, int kind, int sub, int price, int colour, String desc) {
			this.id = id;
			this.name = name;
			this.kind = kind;
			this.sub = sub;
			this.price = price;
			this.colour = colour;
			this.desc = desc;
			this.stack = kind == 2 ? 1 : 20;
			this.icon = Png.box(16, 16, colour);
		}
	}

	/** One stack in a bag, an equipment slot, a mail, a market sale or a trade offer. */
	static final class Item {
		int key;
		Tpl tpl;
		int count;
		int dur;
		int hotCol = -1;
		int hotRow = -1;

		Item(int key, Tpl tpl, int count) {
			this.key = key;
			this.tpl = tpl;
			this.count = count;
			this.dur = tpl.dur;
		}
	}

	static final class Skill {
		int id;
		String name;
		int tab;
		int reqLevel;
		int resource;
		int cooldown;
		int cost;
		int price;
		int fee;
		String desc;
		byte[] icon;

		Skill(int id, String name, int tab, int reqLevel, int cost, int fee, int colour, String desc) {
			this.id = id;
			this.name = name;
			this.tab = tab;
			this.reqLevel = reqLevel;
			this.resource = 1;
			this.cooldown = 2;
			this.cost = cost;
			this.price = 1;
			this.fee = fee;
			this.desc = desc;
			this.icon = Png.box(16, 16, colour);
		}
	}

	/** A recipe of a profession: the materials it takes and the item it makes. */
	static final class Recipe {
		int id;
		int profession;
		String name;
		int reqPoints;
		int fee;
		Tpl makes;
		int[][] materials;

		String text() {
			return makes == null ? "RESTORES A WORN WEAPON OR SHIELD." : "MAKES " + makes.name + ".";
		}

		Recipe(int id, int profession, String name, int reqPoints, int fee, Tpl makes, int[][] materials) {
			this.id = id;
			this.profession = profession;
			this.name = name;
			this.reqPoints = reqPoints;
			this.fee = fee;
			this.makes = makes;
			this.materials = materials;
		}
	}

	/** type 2 talk, 3 kill `target` x `needed`, 4 bring item `target` x `needed`. */
	static final class Quest {
		int id;
		int type;
		int giver;
		String title;
		String text;
		String done;
		int target;
		int needed;
		int exp;
		int money;
		Tpl reward;
		int rewardCount;

		Quest(int id, int type, int giver, String title, String text, String done, int target, int needed, int exp, int money) {
			this.id = id;
			this.type = type;
			this.giver = giver;
			this.title = title;
			this.text = text;
			this.done = done;
			this.target = target;
			this.needed = needed;
			this.exp = exp;
			this.money = money;
		}
	}

	/** A human NPC: its action list (ActionDispatcher list 2 command ids) and quests. */
	static final class Npc {
		short id;
		String name;
		String text;
		int row;
		int col;
		Object[][] actions;

		Npc(int id, String name, String text, int row, int col, Object[][] actions) {
			this.id = (short) id;
			this.name = name;
			this.text = text;
			this.row = row;
			this.col = col;
			this.actions = actions;
		}
	}

	/** A fixed object: script level 2 message, 3 option list, 9 map transfer. */
	static final class Thing {
		short id;
		int level;
		String title;
		String label;
		String target;
		Object[][] options;
		int row;
		int col;
		int colour;

		Thing(int id, int level, String title, String label, String target, int row, int col, int colour, Object[][] options) {
			this.id = (short) id;
			this.level = level;
			this.title = title;
			this.label = label;
			this.target = target;
			this.row = row;
			this.col = col;
			this.colour = colour;
			this.options = options;
		}
	}

	static final class Monster {
		short id;
		String name;
		int level;
		int row;
		int col;
		int exp;
		Tpl drop;

		Monster(int id, String name, int level, int row, int col, int exp, Tpl drop) {
			this.id = (short) id;
			this.name = name;
			this.level = level;
			this.row = row;
			this.col = col;
			this.exp = exp;
			this.drop = drop;
		}
	}

	static final class MapDef {
		String tag;
		String label;
		int x;
		int y;
		int reqLevel;
		int base;
		int colour;
		List<Npc> npcs = new ArrayList<Npc>();
		List<Thing> things = new ArrayList<Thing>();
		List<Monster> monsters = new ArrayList<Monster>();
		/** kind, label, target map, level, rank, slot, flags (GameStateReader zone order). */
		List<Object[]> gates = new ArrayList<Object[]>();
		/** flags, variant, value, col, row. */
		List<int[]> spawns = new ArrayList<int[]>();

		MapDef(String tag, String label, int x, int y, int reqLevel, int colour) {
			this.tag = tag;
			this.label = label;
			this.x = x;
			this.y = y;
			this.reqLevel = reqLevel;
			this.colour = colour;
		}
	}

	static final class Account {
		int id;
		String login;
		String password;
		String phone;
		String email;
		List<Chara> chars = new ArrayList<Chara>();
	}

	static final class Mail {
		int id;
		int senderId;
		String sender;
		int senderType;
		String title;
		String body;
		String date;
		int money;
		Item item;
		boolean read;
	}

	static final class Team {
		int leader;
		List<Chara> members = new ArrayList<Chara>();
	}

	static final class Union {
		int id;
		String name;
		int master;
		String bulletin = "";
		/** character id -> role (1 master, 2 officer, 3 member) */
		Map<Integer, Integer> roles = new LinkedHashMap<Integer, Integer>();
	}

	static final class Sale {
		int id;
		Chara seller;
		Item item;
		int price;
		int days;
	}

	/** An invite waiting for the 1012/3032/4007 reply of its target (INVITE block). */
	static final class Invite {
		int type;
		Chara from;
		String guild;

		Invite(int type, Chara from, String guild) {
			this.type = type;
			this.from = from;
			this.guild = guild;
		}
	}

	/** One side of a trade; the partner's side is `partner.trade`. */
	static final class Trade {
		Chara partner;
		/** 4 open, 5 locked, 6 confirmed; 1 refused, 2 cancelled, 3 failed (TradeScreen modes). */
		int state = 4;
		boolean open;
		int money;
		List<Item> items = new ArrayList<Item>();
		List<String[]> chat = new ArrayList<String[]>();
	}

	/** A duel between two characters; each side reads the other's last action. */
	static final class Duel {
		int id;
		Chara a;
		Chara b;
		/** 0 asked, 1 busy, 2 refused, 7 under way */
		int state;
		/** character id -> what its next 4007 poll says: 7 act, 6 wait, 11/12 last action, then won/lost */
		Map<Integer, Integer> side = new LinkedHashMap<Integer, Integer>();
		/** character id -> the other side's action it has not read yet */
		Map<Integer, byte[]> pending = new LinkedHashMap<Integer, byte[]>();
		boolean over;
	}

	static final class Chara {
		int id;
		Account account;
		String name;
		int race;
		int cls;
		int sex;
		int level = 1;
		int hp;
		int maxHp;
		int mp;
		int maxMp;
		int exp;
		int maxExp = 100;
		int gold = 500;
		String map = "TOWN";
		int row;
		int col;
		String session;
		long seen;
		int bagSlots = 20;
		List<Item> bag = new ArrayList<Item>();
		Item[] equip = new Item[12];
		List<Item> loot = new ArrayList<Item>();
		List<Integer> spells = new ArrayList<Integer>();
		/** spell id -> {col,row} on the hot-key grid */
		Map<Integer, int[]> spellKeys = new LinkedHashMap<Integer, int[]>();
		/** profession id -> points */
		Map<Integer, Integer> professions = new LinkedHashMap<Integer, Integer>();
		List<Integer> recipes = new ArrayList<Integer>();
		/** quest id -> progress; finished quests are in `finished` */
		Map<Integer, Integer> quests = new LinkedHashMap<Integer, Integer>();
		List<Integer> finished = new ArrayList<Integer>();
		List<Integer> friends = new ArrayList<Integer>();
		List<Mail> mail = new ArrayList<Mail>();
		List<Object[]> chat = new ArrayList<Object[]>();
		List<Invite> invites = new ArrayList<Invite>();
		Invite answering;
		Team team;
		Union union;
		Trade trade;
		Duel duel;
		int scroll;
		boolean payMap;
		boolean online() {
			return session != null && System.currentTimeMillis() - seen < 30000L;
		}
	}

	final int port;
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<Integer, Chara> chars = new LinkedHashMap<Integer, Chara>();
	final Map<Integer, Tpl> items = new LinkedHashMap<Integer, Tpl>();
	final Map<Integer, Skill> skills = new LinkedHashMap<Integer, Skill>();
	final Map<Integer, Recipe> recipes = new LinkedHashMap<Integer, Recipe>();
	final Map<Integer, Quest> quests = new LinkedHashMap<Integer, Quest>();
	final Map<String, MapDef> maps = new LinkedHashMap<String, MapDef>();
	final Map<Integer, Union> unions = new LinkedHashMap<Integer, Union>();
	final List<Sale> sales = new ArrayList<Sale>();
	final Map<Integer, Duel> duels = new LinkedHashMap<Integer, Duel>();
	int nextId = 100;
	final byte[] spriteData;

	/** trainer professions (GameText.professionNames, 1-based) */
	static final int ALCHEMY = 8;
	/** enchanting (9): 3017 mends an equipment piece with iron ore */
	static final int ENCHANTING = 9;

	World(int port) {
		this.port = port;
		spriteData = resource("/data/npc.dat");

		item(new Tpl(101, "HEALTH POTION", 1, 1, 10, 0xD03030, "RESTORES 50 HP."), 50);
		item(new Tpl(102, "MANA POTION", 1, 2, 12, 0x3050D0, "RESTORES 30 MP."), 30);
		item(new Tpl(103, "RECIPE: HERB TONIC", 1, 4, 20, 0xC8A060, "TEACHES THE HERB TONIC RECIPE."), 801);
		item(new Tpl(104, "SPELLBOOK: HEAL", 1, 5, 30, 0xE0E060, "TEACHES THE HEAL SPELL."), 602);
		item(new Tpl(105, "TOWN SCROLL", 1, 6, 15, 0xA0A0F0, "CARRIES YOU TO A TOWN."), 0);
		item(new Tpl(106, "TREASURE BOX", 1, 7, 25, 0x8B5A2B, "OPEN IT TO SEE WHAT IS INSIDE."), 0);
		item(new Tpl(107, "PAY-MAP SCROLL", 1, 8, 40, 0xF0C040, "OPENS THE PREMIUM MAPS."), 0);
		item(new Tpl(108, "HERB TONIC", 1, 1, 18, 0x40C080, "RESTORES 80 HP."), 80);
		item(new Tpl(109, "LUCKY CARD", -1, 1, 50, 0xE040E0, "A CARD OF THE ITEM MALL."), 0);
		item(new Tpl(110, "RELIVE MEDICAMENT", 3, 0, 30, 0xF0F0F0, "REVIVES YOU WHERE YOU FELL."), 0);
		Tpl sword = item(new Tpl(201, "BRONZE SWORD", 2, 0, 60, 0xB08040, "A SHORT BRONZE BLADE."), 0);
		equipment(sword, 1, 4, 5, 9, 40, 6, 2);
		Tpl armor = item(new Tpl(202, "LEATHER ARMOR", 2, 0, 50, 0x8B6B4B, "LIGHT LEATHER ARMOR."), 0);
		equipment(armor, 3, 3, 3, 5, 50, 7, 1);
		Tpl shield = item(new Tpl(203, "WOODEN SHIELD", 2, 0, 40, 0x9B7B3B, "A ROUND WOODEN SHIELD."), 0);
		equipment(shield, 2, 5, 2, 4, 30, 8, 1);
		Tpl bag = item(new Tpl(204, "SMALL BAG", 2, 0, 30, 0x6B4B2B, "FIVE MORE BAG SLOTS."), 0);
		equipment(bag, 4, 10, 0, 0, 0, 0, 0);
		bag.bagBonus = 5;
		Tpl herb = item(new Tpl(301, "HERB", 3, 0, 3, 0x30A030, "A GREEN HERB."), 0);
		Tpl ore = item(new Tpl(302, "IRON ORE", 3, 0, 5, 0x707070, "A LUMP OF IRON ORE."), 0);
		Tpl letter = item(new Tpl(401, "OLD LETTER", 4, 0, 0, 0xE0D0B0, "A SEALED LETTER FOR THE ELDER."), 903);
		letter.stack = 1;

		skills.put(601, new Skill(601, "FIREBALL", 3, 1, 5, 20, 0xF06020, "HURLS A BALL OF FIRE."));
		skills.put(602, new Skill(602, "HEAL", 3, 1, 6, 25, 0x60F060, "HEALS A LITTLE."));
		skills.put(603, new Skill(603, "POWER STRIKE", 1, 2, 4, 30, 0xC0C0C0, "A HEAVY BLOW."));
		skills.put(604, new Skill(604, "IRON SKIN", 2, 1, 0, 15, 0x909090, "A PASSIVE GUARD."));

		recipes.put(801, new Recipe(801, ALCHEMY, "HERB TONIC", 0, 10, items.get(108), new int[][] {{301, 2}}));
		recipes.put(802, new Recipe(802, ALCHEMY, "HEALTH POTION", 0, 10, items.get(101), new int[][] {{301, 1}, {302, 1}}));
		recipes.put(803, new Recipe(803, ENCHANTING, "MEND", 0, 10, null, new int[][] {{302, 1}}));

		Quest q = new Quest(901, 3, 303, "SLIME HUNT", "THE SLIMES EAT OUR CROPS. DEFEAT 2 SLIMES.", "WELL DONE! THE FIELDS ARE SAFE.", 400, 2, 40, 100);
		q.reward = items.get(101);
		q.rewardCount = 2;
		quests.put(901, q);
		q = new Quest(902, 4, 303, "HERBS FOR THE ELDER", "BRING ME 2 HERBS FROM THE BUSH.", "THANK YOU FOR THE HERBS.", 301, 2, 30, 50);
		q.reward = items.get(102);
		q.rewardCount = 1;
		quests.put(902, q);
		quests.put(903, new Quest(903, 2, 303, "THE OLD LETTER", "TAKE THE OLD LETTER TO THE ELDER.", "AH, A LETTER FROM MY SON. THANK YOU.", 0, 0, 20, 80));

		MapDef town = new MapDef("TOWN", "STAND-IN TOWN", 60, 80, 0, 0x4C8C3C);
		town.npcs.add(new Npc(300, "MERCHANT", "", 4, 4, new Object[][] {{"SHOP", 124}, {"SELL", 125}, {"REPAIR", 123}, {"TALK", 117}}));
		town.npcs.add(new Npc(301, "TRAINER", "I TEACH SPELLS AND PROFESSIONS.", 4, 8, new Object[][] {{"SPELLS", 119}, {"PROFESSIONS", 122}, {"TALK", 127}}));
		town.npcs.add(new Npc(302, "BROKER", "", 4, 12, new Object[][] {{"MARKET", 121}, {"TRANSPORTER", 116}, {"TALK", 117}}));
		town.npcs.add(new Npc(303, "ELDER", "", 4, 16, new Object[][] {{"CREATE UNION", 118}, {"QUEST", 126}, {"TALK", 117}, {"NEWS", 120}}));
		town.npcs.add(new Npc(304, "ENCHANTER", "I TEACH ENCHANTING. IRON ORE RESTORES A WORN WEAPON.", 8, 2, new Object[][] {{"PROFESSIONS", 122}, {"TALK", 127}}));
		town.things.add(new Thing(500, 3, "HERB BUSH", null, null, 11, 4, 0x30B030, new Object[][] {{"GATHER", -59}}));
		town.things.add(new Thing(501, 3, "OLD CHEST", null, null, 11, 8, 0x8B5A2B, new Object[][] {{"OPEN", -58}}));
		town.things.add(new Thing(502, 2, "SIGN", "WELCOME TO THE STAND-IN TOWN. THE FIELD LIES EAST.", null, 14, 4, 0xC0C0A0, new Object[0][]));
		town.things.add(new Thing(503, 9, "FIELD", null, "FIELD", 14, 12, 0x4060F0, new Object[0][]));
		town.monsters.add(new Monster(400, "SLIME", 1, 11, 15, 20, herb));
		town.gates.add(new Object[] {Integer.valueOf(0), "THE FIELD", "FIELD", Integer.valueOf(19), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(19)});
		town.spawns.add(new int[] {-1, 0, 0, 8, 8});
		town.spawns.add(new int[] {4, 2, 0, 17, 8});
		town.spawns.add(new int[] {6, 0, 504, 12, 16});
		maps.put(town.tag, town);

		MapDef field = new MapDef("FIELD", "EAST FIELD", 150, 90, 1, 0x7C9C3C);
		field.things.add(new Thing(504, 9, "TOWN", null, "TOWN", 14, 4, 0x4060F0, new Object[0][]));
		field.things.add(new Thing(505, 3, "ORE VEIN", null, null, 6, 12, 0x808080, new Object[][] {{"MINE", -59}}));
		field.monsters.add(new Monster(401, "WOLF", 2, 10, 12, 35, ore));
		field.gates.add(new Object[] {Integer.valueOf(4), "THE TOWN", "TOWN", Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(19)});
		// a gate to a map the world does not have: 1010 answers 2 (the map is unavailable)
		field.gates.add(new Object[] {Integer.valueOf(0), "THE CAVE", "CAVE", Integer.valueOf(19), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(19)});
		field.spawns.add(new int[] {-1, 0, 0, 4, 8});
		field.spawns.add(new int[] {0, 2, 0, 2, 8});
		field.spawns.add(new int[] {6, 0, 503, 4, 16});
		maps.put(field.tag, field);
	}

	private Tpl item(Tpl t, int value) {
		t.value = value;
		items.put(t.id, t);
		return t;
	}

	private static void equipment(Tpl t, int category, int equipType, int min, int max, int dur, int attr, int attrValue) {
		t.category = category;
		t.equipType = equipType;
		t.min = min;
		t.max = max;
		t.dur = dur;
		t.attr = attr;
		t.attrValue = attrValue;
	}

	static byte[] resource(String path) {
		InputStream in = World.class.getResourceAsStream(path);
		if (in == null) {
			throw new IllegalStateException("missing resource " + path);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	int newId() {
		return ++nextId;
	}

	// ---- characters

	Chara newChara(Account a, String name, int race, int cls, int sex) {
		Chara c = new Chara();
		c.id = newId();
		c.account = a;
		c.name = name;
		c.race = race;
		c.cls = cls;
		c.sex = sex;
		c.maxHp = 100 + 10 * race;
		c.hp = c.maxHp;
		c.maxMp = cls == 1 ? 0 : 60;
		c.mp = c.maxMp;
		give(c, items.get(101), 3);
		give(c, items.get(102), 2);
		give(c, items.get(103), 1);
		give(c, items.get(104), 1);
		give(c, items.get(105), 1);
		give(c, items.get(106), 1);
		give(c, items.get(107), 1);
		give(c, items.get(202), 1);
		give(c, items.get(203), 1);
		give(c, items.get(204), 1);
		give(c, items.get(401), 1);
		c.equip[6] = new Item(newId(), items.get(201), 1);
		c.equip[6].dur = 30;
		c.spells.add(601);
		chars.put(c.id, c);
		a.chars.add(c);
		return c;
	}

	Chara byName(String name) {
		for (Chara c : chars.values()) {
			if (c.name.equalsIgnoreCase(name)) {
				return c;
			}
		}
		return null;
	}

	int heroColour(Chara c) {
		int[] colours = {0xC03030, 0x3060C0, 0x303030, 0x30A0A0, 0x40A040, 0xA040A0};
		return colours[(c.cls - 1 + colours.length) % colours.length];
	}

	static int raceColour(int race) {
		int[] colours = {0xF0C8A0, 0xF0E0C0, 0x9070B0, 0x70B060};
		return colours[(race - 1 + 4) % 4];
	}

	// ---- bag

	/** Adds count of t to c's bag, stacking first; false (and nothing added) when it does not fit. */
	boolean give(Chara c, Tpl t, int count) {
		if (!fits(c, t, count)) {
			return false;
		}
		int left = count;
		for (Item it : c.bag) {
			if (it.tpl == t && it.count < t.stack) {
				int n = Math.min(left, t.stack - it.count);
				it.count += n;
				left -= n;
			}
		}
		while (left > 0) {
			int n = Math.min(left, t.stack);
			c.bag.add(new Item(newId(), t, n));
			left -= n;
		}
		return true;
	}

	boolean fits(Chara c, Tpl t, int count) {
		int room = 0;
		for (Item it : c.bag) {
			if (it.tpl == t) {
				room += t.stack - it.count;
			}
		}
		room += (c.bagSlots - c.bag.size()) * t.stack;
		return room >= count;
	}

	int owned(Chara c, int tplId) {
		int n = 0;
		for (Item it : c.bag) {
			if (it.tpl.id == tplId) {
				n += it.count;
			}
		}
		return n;
	}

	/** Takes count of the item kind out of the bag; false (and nothing taken) when short. */
	boolean take(Chara c, int tplId, int count) {
		if (owned(c, tplId) < count) {
			return false;
		}
		int left = count;
		for (int i = c.bag.size() - 1; i >= 0 && left > 0; i--) {
			Item it = c.bag.get(i);
			if (it.tpl.id == tplId) {
				int n = Math.min(left, it.count);
				it.count -= n;
				left -= n;
				if (it.count == 0) {
					c.bag.remove(i);
				}
			}
		}
		return true;
	}

	Item bagItem(Chara c, int tplId) {
		for (Item it : c.bag) {
			if (it.tpl.id == tplId) {
				return it;
			}
		}
		return null;
	}

	Item bagKey(Chara c, int key) {
		for (Item it : c.bag) {
			if (it.key == key) {
				return it;
			}
		}
		return null;
	}

	/** Takes count from one stack (a trade, mail or sale needs the stack's own record). */
	Item split(Chara c, Item it, int count) {
		if (count >= it.count) {
			c.bag.remove(it);
			return it;
		}
		it.count -= count;
		Item part = new Item(newId(), it.tpl, count);
		part.dur = it.dur;
		return part;
	}

	// ---- quests

	/** Progress of a kill or collect quest, counted now. */
	int progress(Chara c, Quest q) {
		Integer p = c.quests.get(q.id);
		if (p == null) {
			return 0;
		}
		if (q.type == 4) {
			return Math.min(owned(c, q.target), q.needed);
		}
		return Math.min(p.intValue(), q.needed);
	}

	boolean questDone(Chara c, Quest q) {
		return c.quests.containsKey(q.id) && (q.type == 2 || progress(c, q) >= q.needed);
	}

	/** state of a quest on its giver's list for c: 1 offered, 2 taken, 3 ready; 0 not shown. */
	int questState(Chara c, Quest q) {
		if (c.finished.contains(q.id)) {
			return 0;
		}
		if (!c.quests.containsKey(q.id)) {
			return q.type == 2 ? 0 : 1;
		}
		return questDone(c, q) ? 3 : 2;
	}

	/** Adds exp; returns true on a level-up (level, max hp/mp/exp raised, hp/mp refilled). */
	boolean gain(Chara c, int exp) {
		c.exp += exp;
		boolean up = false;
		while (c.exp >= c.maxExp) {
			c.exp -= c.maxExp;
			c.level++;
			c.maxExp += 100;
			c.maxHp += 20;
			if (c.maxMp > 0) {
				c.maxMp += 10;
			}
			c.hp = c.maxHp;
			c.mp = c.maxMp;
			up = true;
		}
		return up;
	}

	// ---- people

	List<Chara> online(String map) {
		List<Chara> list = new ArrayList<Chara>();
		for (Chara c : chars.values()) {
			if (c.online() && (map == null || c.map.equals(map))) {
				list.add(c);
			}
		}
		return list;
	}

	void say(Chara to, int channel, Chara from, String text) {
		to.chat.add(new Object[] {Integer.valueOf(channel), Integer.valueOf(from.id), from.name, text});
	}

	int role(Chara c) {
		if (c.union == null) {
			return 0;
		}
		Integer r = c.union.roles.get(c.id);
		return r == null ? 0 : r.intValue();
	}

	void leaveTeam(Chara c) {
		Team t = c.team;
		if (t == null) {
			return;
		}
		t.members.remove(c);
		c.team = null;
		if (t.members.size() <= 1) {
			for (Chara m : t.members) {
				m.team = null;
			}
			t.members.clear();
		} else if (t.leader == c.id) {
			t.leader = t.members.get(0).id;
		}
	}

	void leaveUnion(Chara c) {
		Union u = c.union;
		if (u == null) {
			return;
		}
		u.roles.remove(c.id);
		c.union = null;
		if (u.master == c.id) {
			for (Integer id : u.roles.keySet()) {
				chars.get(id).union = null;
			}
			u.roles.clear();
			unions.remove(u.id);
		}
	}

	MapDef mapOf(Chara c) {
		MapDef m = maps.get(c.map);
		return m == null ? maps.get("TOWN") : m;
	}
}
