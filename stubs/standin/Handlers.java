/*
 * Stand-in for the game's server, which cannot be had: the answer to each protocol id. Each
 * method reads the fields the id's packet class write()s, changes the World, and writes the
 * fields that class read()s, in that order; the int it returns is the status byte.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import standin.GameServer.Out;
import standin.GameServer.Refused;
import standin.World.Account;
import standin.World.Chara;
import standin.World.Invite;
import standin.World.Item;
import standin.World.Mail;
import standin.World.MapDef;
import standin.World.Monster;
import standin.World.Npc;
import standin.World.Quest;
import standin.World.Recipe;
import standin.World.Sale;
import standin.World.Skill;
import standin.World.Team;
import standin.World.Thing;
import standin.World.Tpl;
import standin.World.Trade;
import standin.World.Union;

final class Handlers {
	private final World w;
	private final Random random = new Random();
	private final Duels duels;

	Handlers(World w) {
		this.w = w;
		this.duels = new Duels(w, this);
	}

	byte[] answer(byte[] body) {
		DataInputStream in = GameServer.input(body);
		short id;
		try {
			id = in.readShort();
		} catch (IOException e) {
			return new byte[0];
		}
		Out o = new Out();
		int status;
		int replyId = id;
		synchronized (w) {
			push = 0;
			try {
				status = handle(id, in, o);
				replyId = push == 0 ? id : push;
			} catch (Refused r) {
				status = r.status;
				o = refusal(id);
			} catch (IOException e) {
				status = 2;
				o = refusal(id);
			} catch (RuntimeException e) {
				e.printStackTrace();
				status = 2;
				o = refusal(id);
			}
		}
		if (LOG) {
			System.out.println("standin: " + id + " -> " + (replyId != id ? replyId + " " : "") + "status " + status + ", " + o.bytes.size() + " bytes");
		}
		return new Out().s(replyId).b(status).raw(o.toBytes()).toBytes();
	}

	/** Set by a handler that answers with another id (a server push the client reads by that id). */
	private int push;

	/** -Dstandin.log=true prints one line per answered request. */
	private static final boolean LOG = Boolean.getBoolean("standin.log");

	/** The body of a refused reply: the three map replies read the session string whatever the status. */
	private static Out refusal(int id) {
		Out o = new Out();
		if (id == 1010 || id == 2019 || id == 5009) {
			o.u("");
		}
		return o;
	}

	/** H = UTF session, int character id: the character, or status 2 when they do not match. */
	Chara h(DataInputStream in) throws IOException {
		String session = in.readUTF();
		Chara c = w.chars.get(in.readInt());
		if (c == null || c.session == null || !c.session.equals(session)) {
			throw new Refused(2);
		}
		c.seen = System.currentTimeMillis();
		return c;
	}

	private int handle(int id, DataInputStream in, Out o) throws IOException {
		switch (id) {
		case 1001: return register(in, o);
		case 1002: return login(in, o);
		case 1005: return characters(in, o);
		case 1006: return preview(in, o);
		case 1007: return create(in, o);
		case 1008: return delete(in);
		case 1010: return enter(in, o);
		case 1011: return mapAssets(in, o);
		case 1012: return heartbeat(in, o);
		case 1013: servers(o); return 1;
		case 2001: return shop(in, o);
		case 2002: return skillsToLearn(in, o);
		case 2003: return trainer(in, o);
		case 2005: return gather(in, o);
		case 2006: return buy(in);
		case 2007: return openObject(in, o);
		case 2008: return createUnion(in, o);
		case 2009: return worldMap(in, o);
		case 2010: return areaMap(in, o);
		case 2011: return detailMap(in, o);
		case 2013: return learnSkill(in, o);
		case 2014: return viewItem(in, o);
		case 2015: return learnProfession(in);
		case 2016: return learnRecipe(in);
		case 2017: return talk(in, o);
		case 2018: return transporter(in, o);
		case 2019: return transport(in, o);
		case 2020: return mall(in, o);
		case 2021: return mallBuy(in);
		case 3001: return bag(in, o);
		case 3002: return questLog(in, o);
		case 3004: return questInfo(in, o);
		case 3005: return abandon(in, o);
		case 3006: return accept(in, o);
		case 3007: return finish(in, o);
		case 3008: return status(in, o);
		case 3009: return statsPush(in, o);
		case 3010: return equipment(in, o);
		case 3011: return pickUp(in);
		case 3012: return pickUpAll(in, o);
		case 3013: return repair(in);
		case 3014: return spells(in, o);
		case 3015: return recipes(in, o);
		case 3016: return craft(in, o);
		case 3017: return enchant(in, o);
		case 3018: return mailPage(in, o);
		case 3019: return readMail(in, o);
		case 3020: return takeAttachment(in);
		case 3021: return deleteMail(in);
		case 3022: return sendMail(in);
		case 3023: return friends(in, o);
		case 3024: return addFriend(in);
		case 3025: return removeFriend(in);
		case 3026: return search(in, o);
		case 3027: return hotKeys(in, o);
		case 3028: return setHotKey(in);
		case 3029: return clearHotKey(in);
		case 3030: return askTrade(in);
		case 3031: return answerTrade(in);
		case 3032: return tradePoll(in, o);
		case 3033: return tradeItem(in);
		case 3034: return tradeMoney(in);
		case 3036: return tradeLock(in);
		case 3037: return tradeCancel(in);
		case 3038: return tradeChat(in);
		case 3039: return teamInvite(in);
		case 3040: return teamAnswer(in);
		case 3041: return teamRemove(in);
		case 3042: return teamList(in, o);
		case 3043: return teamLeave(in);
		case 3044: return consign(in);
		case 3045: return market(in, o);
		case 3046: return marketBuy(in);
		case 3047: return mySales(in, o);
		case 3048: return takeBack(in);
		case 3049: return equip(in, o);
		case 3050: return chat(in);
		case 3051: return unionInfo(in, o);
		case 3052: return unionMembers(in, o);
		case 3053: return unionBulletin(in);
		case 3054: return unionInvite(in);
		case 3055: return unionOfficer(in);
		case 3056: return unionLeave(in);
		case 3057: return unionAnswer(in, o);
		case 3058: return energy(in, o);
		case 3059: h(in); return 1;
		case 3060: return lookAt(in, o);
		case 4001: return fight(in, o);
		case 4002: return battleReport(in, o);
		case 4003: return duels.challenge(in);
		case 4004: return duels.answer(in);
		case 4005: return duels.start(in, o);
		case 4006: return duels.turn(in);
		case 4007: return duels.poll(in, o);
		case 4008: return duels.result(in);
		case 5001: return questItem(in, o);
		case 5002: return giveUp(in);
		case 5003: return sell(in, o);
		case 5004: return potion(in, o);
		case 5005: return book(in, o);
		case 5007: return openBox(in, o);
		case 5008: return townScroll(in, o);
		case 5009: return scrollTravel(in, o);
		case 5010: return revive(in);
		case 5011: return payMap(in);
		case 9000: h(in); return 1;
		case 9001: return accountPush(in, o);
		case 9002: return logout(in);
		case 9003: return changeCharacter(in);
		case 9004: return coins(in, o);
		case 9005: return exchange(in, o);
		case 9006: return recover(in, o);
		default: return 2;
		}
	}

	// ==== account ====

	private String url() {
		return "http://127.0.0.1:" + w.port + "/GameServer/servlet";
	}

	private void servers(Out o) {
		o.b(1).i(1).u("STAND-IN").u(url()).b(2);
	}

	private void account(Out o, Account a) {
		o.i(a.id).u("WELCOME, " + a.login.toUpperCase() + ". THIS WORLD IS A STAND-IN FOR THE GAME'S SERVER.");
		servers(o);
	}

	private int register(DataInputStream in, Out o) throws IOException {
		String login = in.readUTF();
		String password = in.readUTF();
		String phone = in.readUTF();
		String email = in.readUTF();
		if (!login.matches("[A-Za-z0-9._-]{1,20}") || password.length() == 0) {
			return 5;
		}
		if (w.accounts.containsKey(login.toLowerCase())) {
			return 3;
		}
		for (Account a : w.accounts.values()) {
			if (phone.length() > 0 && phone.equals(a.phone)) {
				return 4;
			}
		}
		if (email.indexOf('@') < 0) {
			o.u("THE E-MAIL ADDRESS IS NOT VALID.");
			return 6;
		}
		Account a = new Account();
		a.id = w.newId();
		a.login = login;
		a.password = password;
		a.phone = phone;
		a.email = email;
		w.accounts.put(login.toLowerCase(), a);
		account(o, a);
		return 1;
	}

	private int login(DataInputStream in, Out o) throws IOException {
		Account a = w.accounts.get(in.readUTF().toLowerCase());
		String password = in.readUTF();
		if (a == null || !a.password.equals(password)) {
			return 3;
		}
		account(o, a);
		return 1;
	}

	private int recover(DataInputStream in, Out o) throws IOException {
		return w.accounts.containsKey(in.readUTF().toLowerCase()) ? 1 : 3;
	}

	private Account accountById(int id) {
		for (Account a : w.accounts.values()) {
			if (a.id == id) {
				return a;
			}
		}
		throw new Refused(2);
	}

	private int characters(DataInputStream in, Out o) throws IOException {
		Account a = accountById(in.readInt());
		if (in.readInt() != 1) {
			return 2;
		}
		o.b(a.chars.size());
		for (Chara c : a.chars) {
			o.i(c.id).u(c.name).b(c.level).b(c.race).b(c.cls).b(c.sex).data(portrait(c));
		}
		return 1;
	}

	private byte[] portrait(Chara c) {
		return Png.box(24, 24, w.heroColour(c));
	}

	private byte[] sheet(Chara c) {
		return Png.sheet(w.heroColour(c), World.raceColour(c.race));
	}

	private int preview(DataInputStream in, Out o) throws IOException {
		int race = in.readByte();
		if (race < 1 || race > 4) {
			return 2;
		}
		o.data(Png.sheet(0x808080, World.raceColour(race))).data(w.spriteData);
		return 1;
	}

	private int create(DataInputStream in, Out o) throws IOException {
		Account a = accountById(in.readInt());
		in.readInt();
		String name = in.readUTF().trim();
		int race = in.readByte();
		int cls = in.readByte();
		int sex = in.readByte();
		if (name.length() == 0 || race < 1 || race > 4 || cls < 1 || cls > 6 || sex < 1 || sex > 2 || a.chars.size() >= 3) {
			return 2;
		}
		if (w.byName(name) != null || w.maps.containsKey(name.toUpperCase())) {
			return 3;
		}
		Chara c = w.newChara(a, name, race, cls, sex);
		o.i(c.id).data(portrait(c));
		return 1;
	}

	private int delete(DataInputStream in) throws IOException {
		Chara c = w.chars.get(in.readInt());
		if (c == null) {
			return 2;
		}
		w.leaveTeam(c);
		w.leaveUnion(c);
		c.account.chars.remove(c);
		w.chars.remove(c.id);
		for (Chara other : w.chars.values()) {
			other.friends.remove(Integer.valueOf(c.id));
		}
		return 1;
	}

	private int accountPush(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Account a = c.account;
		o.u(a.login).u(a.email).u(a.phone).u(a.password);
		return 1;
	}

	private int logout(DataInputStream in) throws IOException {
		Chara c = h(in);
		in.readByte();
		offline(c);
		return 1;
	}

	private int changeCharacter(DataInputStream in) throws IOException {
		offline(h(in));
		return 1;
	}

	private void offline(Chara c) {
		if (c.trade != null) {
			endTrade(c, 5);
		}
		duels.leave(c);
		w.leaveTeam(c);
		c.session = null;
		c.loot.clear();
	}

	// ==== entering the world, maps ====

	/** 1010: first entry (target = the character's name) or a transfer (target = a map tag). */
	private int enter(DataInputStream in, Out o) throws IOException {
		String session = in.readUTF();
		Chara c = w.chars.get(in.readInt());
		String target = in.readUTF();
		int transferType = in.readByte();
		if (c == null) {
			throw new Refused(2);
		}
		MapDef m;
		if (target.equals(c.name)) {
			c.session = "S" + c.id + "-" + Integer.toHexString(random.nextInt());
			m = w.mapOf(c);
			if (c.hp <= 0) {
				c.hp = c.maxHp;
			}
		} else {
			if (c.session == null || !c.session.equals(session)) {
				throw new Refused(2);
			}
			m = w.maps.get(target);
			if (m == null) {
				o.u(c.session);
				return 2;
			}
			if (c.level < m.reqLevel) {
				o.u(c.session);
				return 3;
			}
			if (transferType == 1 || c.hp <= 0) {
				c.hp = c.maxHp;
				c.mp = c.maxMp;
			}
		}
		c.seen = System.currentTimeMillis();
		c.map = m.tag;
		o.u(c.session);
		state(o, c, m, target.equals(c.name));
		return 1;
	}

	/**
	 * GameStateReader.readState: hero block (screen type 0) on the first entry, only the stats
	 * (screen type 1, into the hero the client keeps) on a transfer, then map header, map blocks,
	 * actors. The client adds a type 0's skill slots to the ones it holds, so a transfer must not
	 * send them again.
	 */
	void state(Out o, Chara c, MapDef m, boolean first) {
		if (!first) {
			o.b(1).i(c.hp).i(c.maxHp).i(c.mp).i(c.maxMp).i(c.exp).i(c.maxExp).i(c.gold);
		} else {
		o.b(0).data(w.spriteData).data(sheet(c)).i(0);
		o.i(c.hp).i(c.maxHp).i(c.mp).i(c.maxMp).i(c.exp).i(c.maxExp).i(c.gold);
		o.i(c.professions.size());
		for (Integer p : c.professions.keySet()) {
			o.b(p.intValue()).s(c.professions.get(p).intValue()).s(375);
		}
		o.i(c.union == null ? 0 : c.union.id).u(c.union == null ? "" : c.union.name).b(w.role(c));
		}
		o.b(m.tag.equals("TOWN") ? 1 : 2).b(m.reqLevel).u(m.label).u(m.label).u(m.tag).s(m.x).s(m.y);
		int rows = 20;
		int cols = 20;
		List<int[]> objects = new ArrayList<int[]>();
		List<Short> fixities = new ArrayList<Short>();
		for (Npc n : m.npcs) {
			objects.add(new int[] {n.row, n.col, n.id, 1});
			fixities.add(n.id);
		}
		for (Monster n : m.monsters) {
			objects.add(new int[] {n.row, n.col, n.id, 1});
			fixities.add(n.id);
		}
		for (Thing n : m.things) {
			objects.add(new int[] {n.row, n.col, n.id, 2});
			fixities.add(n.id);
		}
		Out grid = new Out();
		grid.i(7 + 1 + objects.size() * 2);
		grid.i(0).i(rows).i(cols).i(0).i(0).i(1).i(0);
		grid.i(objects.size() * 2);
		for (int[] ob : objects) {
			grid.i((ob[0] * (cols + 1) + ob[1]) * 40000 + ob[2]).i(ob[3]);
		}
		o.data(grid.toBytes());
		Out fix = new Out();
		fix.i(2 + fixities.size());
		fix.s(1).b(1).b(1).s(20001).b(1).b(1);
		for (Short f : fixities) {
			fix.s(f.shortValue()).b(1).b(1);
		}
		o.data(fix.toBytes());
		o.data(new Out().i(0).toBytes());
		o.i(0);
		o.i(1).s(1).data(Png.tile(m.colour));
		o.i(m.gates.size());
		for (Object[] g : m.gates) {
			o.b(((Integer) g[0]).intValue()).u((String) g[1]).u((String) g[2]).b(((Integer) g[3]).intValue())
				.b(((Integer) g[4]).intValue()).b(((Integer) g[5]).intValue()).b(((Integer) g[6]).intValue());
		}
		o.i(m.spawns.size());
		for (int[] s : m.spawns) {
			o.b(s[0]).b(s[1]).s(s[2]).b(s[3]).b(s[4]);
		}
		o.i(0);
		o.i(m.things.size());
		for (Thing t : m.things) {
			o.s(t.id).b(t.level).z(false).u(t.title).data(w.spriteData).data(Png.sheet(t.colour, t.colour));
			if (t.level == 2) {
				o.u(t.label);
			} else if (t.level == 9) {
				o.u(t.title).u(t.target);
			}
			o.i(t.options.length);
			for (Object[] e : t.options) {
				o.u((String) e[0]).b(((Integer) e[1]).intValue()).z(true);
			}
		}
		o.i(0);
		o.i(m.npcs.size());
		for (Npc n : m.npcs) {
			o.s(n.id).b(0).b(0).u(n.name).u(n.text);
			o.i(n.actions.length);
			for (Object[] e : n.actions) {
				o.u((String) e[0]).b(((Integer) e[1]).intValue()).z(true);
			}
			List<Quest> offered = new ArrayList<Quest>();
			for (Quest q : w.quests.values()) {
				if (q.giver == n.id && w.questState(c, q) != 0) {
					offered.add(q);
				}
			}
			o.i(offered.size());
			for (Quest q : offered) {
				o.i(q.id).u(q.title).b(1).b(w.questState(c, q));
			}
		}
		o.i(m.monsters.size());
		for (Monster n : m.monsters) {
			o.s(n.id).b(5 + n.level * 2).b(2 + n.level).b(80).u("A " + n.name + " OF LEVEL " + n.level + ".").u(n.name)
				.b(30 + 10 * n.level).b(3).b(1).i(n.exp);
		}
		o.i(0);
		o.i(0);
		o.u("");
	}

	/**
	 * 1011 comes right after a map is entered and the client drops its answer, so the stand-in
	 * answers it with the 3009 push (PlayerStatsRecord): max hp/mp and the full STATS block, which
	 * the 1010 reply does not carry and the battle screens read (hit, damage, armour...).
	 */
	private int mapAssets(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		String map = in.readUTF();
		if (!map.equals(w.mapOf(c).label) && !w.maps.containsKey(map)) {
			return 2;
		}
		push = 3009;
		o.i(c.maxHp).i(c.maxMp);
		stats(o, c);
		return 1;
	}

	private int transporter(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		in.readShort();
		List<MapDef> dests = destinations(c);
		o.i(dests.size());
		for (MapDef m : dests) {
			o.i(destId(m)).u(m.label).b(m.reqLevel).i(cost(m));
		}
		return 1;
	}

	private List<MapDef> destinations(Chara c) {
		List<MapDef> list = new ArrayList<MapDef>();
		for (MapDef m : w.maps.values()) {
			if (!m.tag.equals(c.map)) {
				list.add(m);
			}
		}
		return list;
	}

	private static int destId(MapDef m) {
		return m.tag.equals("TOWN") ? 1 : 2;
	}

	private static int cost(MapDef m) {
		return 20 + 10 * m.reqLevel;
	}

	private MapDef dest(int id) {
		for (MapDef m : w.maps.values()) {
			if (destId(m) == id) {
				return m;
			}
		}
		return null;
	}

	private int transport(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		MapDef m = dest(in.readInt());
		o.u(c.session);
		if (m == null) {
			return 2;
		}
		if (c.level < m.reqLevel) {
			return 3;
		}
		if (c.gold < cost(m)) {
			return 4;
		}
		c.gold -= cost(m);
		c.map = m.tag;
		state(o, c, m, false);
		return 1;
	}

	private int townScroll(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Item it = w.bagItem(c, in.readInt());
		if (it == null || it.tpl.sub != 6) {
			return 3;
		}
		c.scroll = it.tpl.id;
		MapDef town = w.maps.get("TOWN");
		o.i(1).i(destId(town)).u(town.label);
		return 1;
	}

	private int scrollTravel(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		MapDef m = dest(in.readInt());
		o.u(c.session);
		if (m == null || c.scroll == 0 || !w.take(c, c.scroll, 1)) {
			return 3;
		}
		c.scroll = 0;
		c.map = m.tag;
		state(o, c, m, false);
		return 1;
	}

	private int worldMap(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		MapDef m = w.mapOf(c);
		o.u(m.label).s(m.x).s(m.y);
		return 1;
	}

	private int areaMap(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		int width = in.readInt();
		int height = in.readInt();
		if (width <= 0 || height <= 0 || width > 480 || height > 480) {
			return 2;
		}
		MapDef m = w.mapOf(c);
		o.s(c.col * width / 20).s(c.row * height / 20).data(Png.box(width, height, m.colour));
		return 1;
	}

	private int detailMap(DataInputStream in, Out o) throws IOException {
		h(in);
		MapDef town = w.maps.get("TOWN");
		MapDef field = w.maps.get("FIELD");
		o.i(2);
		o.u(town.label).b(1).s(town.x).s(town.y).i(1).s(field.x).s(field.y);
		o.u(field.label).b(2).s(field.x).s(field.y).i(1).s(town.x).s(town.y);
		return 1;
	}

	// ==== heartbeat and chat ====

	private int heartbeat(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		c.row = in.readByte();
		c.col = in.readByte();
		if (LOG) {
			System.out.println("standin: " + c.name + " at row " + c.row + ", col " + c.col + " of " + c.map);
		}
		boolean withPlayers = in.readBoolean();
		List<Integer> known = new ArrayList<Integer>();
		if (withPlayers) {
			for (int n = in.readInt(); n > 0; n--) {
				known.add(in.readInt());
			}
		}
		o.i(c.union == null ? 0 : c.union.id);
		if (c.union != null) {
			o.u(c.union.name).b(w.role(c));
		}
		o.i(c.hp).i(c.maxHp).i(c.mp).i(c.maxMp).i(c.exp).i(c.maxExp).b(c.level).i(c.gold);
		invite(o, c);
		Team t = c.team;
		if (t == null) {
			o.i(0);
		} else {
			o.i(t.members.size());
			for (Chara m : t.members) {
				o.i(m.id).u(m.name).b(m.level).z(m.id == t.leader);
			}
		}
		o.i(c.chat.size());
		for (Object[] line : c.chat) {
			o.b(((Integer) line[0]).intValue()).i(((Integer) line[1]).intValue()).u((String) line[2]).u((String) line[3]);
		}
		c.chat.clear();
		List<Chara> others = new ArrayList<Chara>();
		if (withPlayers) {
			for (Chara p : w.online(c.map)) {
				if (p != c) {
					others.add(p);
				}
			}
		}
		o.i(others.size());
		for (Chara p : others) {
			boolean k = known.contains(Integer.valueOf(p.id));
			o.z(k).i(p.id).b(p.level).b(p.cls).u(p.name).u(p.union == null ? "" : p.union.name);
			if (!k) {
				// a new player's row carries its cell (the client's Card hp, mp) and a skipped byte
				o.b(p.row).b(p.col).b(0).u(p.name).b(3).data(w.spriteData).data(sheet(p));
			}
		}
		boolean newMail = false;
		for (Mail m : c.mail) {
			newMail |= !m.read;
		}
		o.z(newMail).s(0);
		return 1;
	}

	/** The INVITE block of 1012, 3032 and 4007: the oldest waiting invite, handed over once. */
	void invite(Out o, Chara c) {
		if (c.invites.isEmpty()) {
			o.b(0);
			return;
		}
		Invite v = c.invites.remove(0);
		c.answering = v;
		o.b(v.type);
		if (v.type == 3) {
			o.u(v.from.name).u(v.guild);
		} else {
			o.i(v.from.id).u(v.from.name);
		}
	}

	/** 3050: relayed to the others through their 1012 replies; the sender's client shows its own line. */
	private int chat(DataInputStream in) throws IOException {
		Chara c = h(in);
		in.readUTF();
		int channel = in.readByte();
		int receiver = in.readInt();
		String text = in.readUTF();
		List<Chara> to = new ArrayList<Chara>();
		switch (channel) {
		case 0:
			to.addAll(w.online(null));
			break;
		case 1:
			Chara p = w.chars.get(receiver);
			if (p == null || !p.online()) {
				return 2;
			}
			to.add(p);
			break;
		case 2:
			if (c.team == null) {
				return 2;
			}
			to.addAll(c.team.members);
			break;
		case 3:
			if (c.union == null) {
				return 2;
			}
			for (Integer id : c.union.roles.keySet()) {
				to.add(w.chars.get(id));
			}
			break;
		default:
			return 2;
		}
		for (Chara p : to) {
			if (p != c) {
				w.say(p, channel, c, text);
			}
		}
		return 1;
	}

	// ==== NPC services ====

	private Npc npc(Chara c, int id) {
		for (Npc n : w.mapOf(c).npcs) {
			if (n.id == id) {
				return n;
			}
		}
		throw new Refused(2);
	}

	private int talk(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Npc n = npc(c, in.readShort());
		String text;
		if (n.id == 300) {
			text = "GOOD DAY, " + c.name.toUpperCase() + ". YOU CARRY " + c.gold + " COPPER. TAKE A LOOK AT MY GOODS.";
		} else if (n.id == 303) {
			text = "WELCOME, " + c.name.toUpperCase() + ". " + (c.union == null ? "YOU MAY FOUND A UNION HERE." : "GREETINGS TO THE " + c.union.name + " UNION.");
		} else {
			text = "THE MARKET HOLDS " + w.sales.size() + " OFFERS TODAY.";
		}
		o.u(text);
		return 1;
	}

	private static final int[] SHOP = {101, 102, 103, 104, 105, 106, 107, 201, 202, 203, 204, 301};

	private int shop(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		npc(c, in.readShort());
		int page = Math.max(1, in.readByte());
		int size = Math.max(1, in.readByte());
		int pages = (SHOP.length + size - 1) / size;
		o.b(pages);
		int from = (page - 1) * size;
		int to = Math.min(SHOP.length, from + size);
		o.i(Math.max(0, to - from));
		for (int i = from; i < to; i++) {
			Tpl t = w.items.get(SHOP[i]);
			o.i(t.id).data(t.icon);
			// the count is the stock: ItemMakeScreen lets the buyer pick 1 up to it
			body(o, t, t.stack, t.dur, true, false);
		}
		return 1;
	}

	private int buy(DataInputStream in) throws IOException {
		Chara c = h(in);
		npc(c, in.readShort());
		Tpl t = w.items.get(in.readInt());
		int count = Math.max(1, in.readByte());
		boolean sold = false;
		for (int id : SHOP) {
			sold |= t != null && id == t.id;
		}
		if (!sold) {
			return 2;
		}
		if (c.gold < t.price * count) {
			return 4;
		}
		if (!w.give(c, t, count)) {
			return 3;
		}
		c.gold -= t.price * count;
		return 1;
	}

	private int sell(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Item it = w.bagItem(c, in.readInt());
		int count = Math.max(1, in.readByte());
		if (it == null || it.tpl.kind == 4) {
			return 3;
		}
		if (!w.take(c, it.tpl.id, count)) {
			return 3;
		}
		int gold = it.tpl.price / 2 * count;
		c.gold += gold;
		o.i(gold);
		return 1;
	}

	private int repair(DataInputStream in) throws IOException {
		Chara c = h(in);
		int id = in.readInt();
		in.readByte();
		List<Item> worn = new ArrayList<Item>();
		for (Item it : c.equip) {
			if (it != null && it.dur < it.tpl.dur && (id == -1 || it.tpl.id == id)) {
				worn.add(it);
			}
		}
		for (Item it : c.bag) {
			if (it.tpl.kind == 2 && it.dur < it.tpl.dur && (id == -1 || it.tpl.id == id)) {
				worn.add(it);
			}
		}
		if (worn.isEmpty()) {
			return 3;
		}
		int cost = 0;
		for (Item it : worn) {
			cost += it.tpl.dur - it.dur;
		}
		if (c.gold < cost) {
			return 4;
		}
		c.gold -= cost;
		for (Item it : worn) {
			it.dur = it.tpl.dur;
		}
		return 1;
	}

	private void skill(Out o, Skill s, Chara c) {
		o.i(s.id).i(0).u(s.name).b(0).b(s.reqLevel).b(s.resource).b(s.cooldown).s(s.cost).b(s.fee).u(s.desc).i(s.fee)
			.b(c.level >= s.reqLevel ? 2 : 1).data(s.icon);
	}

	private List<Skill> learnable(Chara c) {
		List<Skill> list = new ArrayList<Skill>();
		for (Skill s : w.skills.values()) {
			if (!c.spells.contains(s.id)) {
				list.add(s);
			}
		}
		return list;
	}

	private int skillsToLearn(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		npc(c, in.readShort());
		in.readByte();
		in.readByte();
		List<Skill> list = learnable(c);
		o.b(1).i(list.size());
		for (Skill s : list) {
			skill(o, s, c);
		}
		return 1;
	}

	private int learnSkill(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Skill s = w.skills.get(in.readInt());
		npc(c, in.readShort());
		in.readByte();
		in.readByte();
		if (s == null) {
			return 2;
		}
		if (c.spells.contains(s.id)) {
			return 6;
		}
		if (c.level < s.reqLevel) {
			return 3;
		}
		if (c.gold < s.fee) {
			return 4;
		}
		c.gold -= s.fee;
		c.spells.add(s.id);
		o.i(0);
		return 1;
	}

	private int trainer(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Npc n = npc(c, in.readShort());
		in.readByte();
		in.readByte();
		int profession = n.id == 304 ? World.ENCHANTING : World.ALCHEMY;
		o.b(profession).b(1);
		List<Recipe> list = new ArrayList<Recipe>();
		for (Recipe r : w.recipes.values()) {
			if (r.profession == profession) {
				list.add(r);
			}
		}
		o.i(list.size());
		for (Recipe r : list) {
			boolean known = c.recipes.contains(r.id);
			o.i(r.fee).u(r.name).u(r.text()).s(r.reqPoints).i(known && r.makes != null ? r.makes.id : 0).i(r.id).z(!known);
		}
		return 1;
	}

	private int learnProfession(DataInputStream in) throws IOException {
		Chara c = h(in);
		int p = in.readByte();
		if (p < 1 || p > 10) {
			return 2;
		}
		if (c.professions.containsKey(p)) {
			return 3;
		}
		if (c.professions.size() >= 2) {
			return 4;
		}
		c.professions.put(p, 0);
		return 1;
	}

	private int learnRecipe(DataInputStream in) throws IOException {
		Chara c = h(in);
		Recipe r = w.recipes.get(in.readInt());
		if (r == null) {
			return 7;
		}
		if (c.recipes.contains(r.id)) {
			return 6;
		}
		if (!c.professions.containsKey(r.profession)) {
			return 5;
		}
		if (c.gold < r.fee) {
			return 4;
		}
		c.gold -= r.fee;
		c.recipes.add(r.id);
		return 1;
	}

	// ==== items ====

	/**
	 * ITEM-BODY: the common item record, then (tail) the part chosen by kind; trailer = the three
	 * fields 3001/2014 read after the equipment details.
	 */
	void body(Out o, Tpl t, int count, int dur, boolean tail, boolean trailer) {
		o.u(t.name).u(t.desc).u(t.kind == 1 ? t.desc : "").b(t.kind).b(0).b(t.reqLevel).b(t.reqLevel).b(t.stack).b(t.quality).i(t.price);
		o.z(t.kind != 4).z(t.kind != 4).z(true).z(true).z(true).z(true).z(true).z(true).z(false).b(count);
		if (!tail) {
			return;
		}
		switch (t.kind) {
		case -1:
			o.b(t.sub).s(0);
			break;
		case 1:
			int tier = t.sub <= 3 ? 3 : 1;
			o.b(t.sub).b(tier).s(0).b(0).s(t.sub <= 3 ? t.value : 0).b(t.reqLevel).z(false).b(0).b(0).b(0).b(t.stack).b(0);
			if (t.sub == 4) {
				Recipe r = w.recipes.get(t.value);
				o.i(r.id).b(0).s(r.reqPoints).u(r.name);
			} else if (t.sub == 5) {
				Skill s = w.skills.get(t.value);
				o.i(s.id).b(0).b(0).u(s.name);
			}
			break;
		case 2:
			details(o, t, dur);
			if (trailer) {
				o.b(0).b(0).s(0);
			}
			break;
		case 3:
			o.z(false).z(false).z(false).z(false).z(t.id == 301).z(false);
			break;
		case 4:
			o.z(false);
			break;
		default:
			break;
		}
	}

	private static void details(Out o, Tpl t, int dur) {
		o.b(t.category).b(0).b(t.grade).b(t.equipType).s(dur).s(t.dur).s(t.min).s(t.max).i(t.price / 4).b(t.bagBonus);
		for (int k = 0; k < 7; k++) {
			o.s(0);
		}
		if (t.attr > 0) {
			o.i(1).b(t.attr).s(t.attrValue);
		} else {
			o.i(0);
		}
	}

	private int bag(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		in.readByte();
		in.readByte();
		o.b(1).s(c.bagSlots).i(c.bag.size());
		for (Item it : c.bag) {
			o.i(it.key).i(it.tpl.id).b(it.hotCol).b(it.hotRow).data(it.tpl.icon);
			body(o, it.tpl, it.count, it.dur, true, true);
		}
		return 1;
	}

	private int equipment(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		int n = 0;
		for (Item it : c.equip) {
			n += it == null ? 0 : 1;
		}
		o.i(n);
		for (int slot = 0; slot < c.equip.length; slot++) {
			Item it = c.equip[slot];
			if (it == null) {
				continue;
			}
			o.i(it.key).i(it.tpl.id).data(it.tpl.icon);
			body(o, it.tpl, 1, it.dur, false, false);
			o.b(slot);
			details(o, it.tpl, it.dur);
			o.b(0).b(0).s(0);
		}
		return 1;
	}

	private static int slotFor(int equipType, int slot) {
		int[] slots = {-1, 0, 7, 1, 6, 5, 2, 3, 4};
		if (equipType == 9) {
			return slot == 8 || slot == 9 ? slot : -1;
		}
		if (equipType == 10) {
			return slot == 10 || slot == 11 ? slot : -1;
		}
		return equipType > 0 && equipType < slots.length ? slots[equipType] : -1;
	}

	private int equip(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		int slot = in.readByte();
		int putOn = in.readInt();
		int takeOff = in.readInt();
		if (slot < 0 || slot >= c.equip.length) {
			return 2;
		}
		Item worn = c.equip[slot];
		if (takeOff != 0 && (worn == null || worn.tpl.id != takeOff)) {
			return 3;
		}
		Item item = null;
		if (putOn != 0) {
			item = w.bagItem(c, putOn);
			if (item == null || item.tpl.kind != 2) {
				return 3;
			}
			if (slotFor(item.tpl.equipType, slot) != slot) {
				return 5;
			}
			if (item.tpl.reqLevel > c.level) {
				return 7;
			}
		}
		if (item == null && worn != null && c.bag.size() >= c.bagSlots) {
			return 8;
		}
		if (item != null) {
			c.bag.remove(item);
		}
		c.equip[slot] = item;
		if (worn != null && takeOff != 0) {
			c.bag.add(worn);
			if (worn.tpl.bagBonus > 0) {
				c.bagSlots -= worn.tpl.bagBonus;
			}
		} else if (worn != null) {
			c.bag.add(worn);
		}
		if (item != null && item.tpl.bagBonus > 0) {
			c.bagSlots += item.tpl.bagBonus;
		}
		o.z(false);
		return 1;
	}

	private int status(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		stats(o, c);
		return 1;
	}

	private int statsPush(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		o.i(c.maxHp).i(c.maxMp);
		stats(o, c);
		return 1;
	}

	/**
	 * The hero's combat figures: strength, agility, intellect, stamina, spirit, armour, damage
	 * low and high, attack power (weapon and armour worn add to damage and armour).
	 */
	int[] combat(Chara c) {
		int dmgLow = 2 + c.level;
		int dmgHigh = 4 + c.level * 2;
		int armour = c.level * 2;
		for (Item it : c.equip) {
			if (it != null && it.tpl.category == 1) {
				dmgLow += it.tpl.min;
				dmgHigh += it.tpl.max;
			} else if (it != null) {
				armour += it.tpl.max;
			}
		}
		int base = 5 + c.level;
		return new int[] {base + (c.cls == 1 ? 4 : 0), base + (c.cls == 3 ? 4 : 0), base + (c.cls == 2 ? 4 : 0), base + 2,
			base + (c.cls == 4 ? 4 : 0), armour, dmgLow, dmgHigh, base * 2};
	}

	/** Hit, strike, dodge and damage reduction in hundredths of a percent, as BattleFormula reads them. */
	static final int HIT = 9000;
	static final int STRIKE = 500;
	static final int DODGE = 500;
	static final int REDUCTION = 200;
	static final int SPELL_HIT = 8500;

	/**
	 * STATS (3008, 3009) in BattleStatusScreen's order: strength, agility, intellect, stamina,
	 * spirit, five bytes, a short, armour, damage low/high, attack power, strike, hit, damage
	 * reduction, dodge, spell, healing, spell strike, resistance, spell hit, a skipped short, hp
	 * regeneration, then mp regeneration in combat and on the map.
	 */
	private void stats(Out o, Chara c) {
		int[] f = combat(c);
		o.s(f[0]).s(f[1]).s(f[2]).s(f[3]).s(f[4]);
		o.b(0).b(0).b(0).b(0).b(0).s(0).i(f[5]);
		o.s(f[6]).s(f[7]).s(f[8]).s(STRIKE).s(HIT).s(REDUCTION).s(DODGE).s(f[2]).s(f[4]);
		o.s(STRIKE).s(10).s(SPELL_HIT).s(0).s(1);
		// the tail depends on the hero's class: classes 1 and 3 read one short, the others two
		if (c.cls == 1 || c.cls == 3) {
			o.s(1);
		} else {
			o.s(1).s(2);
		}
	}

	private int potion(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Item it = w.bagItem(c, in.readInt());
		if (it == null || it.tpl.kind != 1 || it.tpl.sub > 3) {
			return 3;
		}
		w.take(c, it.tpl.id, 1);
		int stat = it.tpl.sub == 2 ? 16 : 15;
		if (stat == 15) {
			c.hp = Math.min(c.maxHp, c.hp + it.tpl.value);
		} else {
			c.mp = Math.min(c.maxMp, c.mp + it.tpl.value);
		}
		o.i(it.tpl.value).b(stat).i(c.maxHp).i(c.maxMp);
		return 1;
	}

	private int book(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Item it = w.bagItem(c, in.readInt());
		if (it == null || it.tpl.kind != 1 || (it.tpl.sub != 4 && it.tpl.sub != 5)) {
			return 3;
		}
		if (it.tpl.sub == 4) {
			Recipe r = w.recipes.get(it.tpl.value);
			if (c.recipes.contains(r.id)) {
				return 7;
			}
			if (!c.professions.containsKey(r.profession)) {
				o.b(r.profession);
				return 10;
			}
			c.recipes.add(r.id);
		} else {
			Skill s = w.skills.get(it.tpl.value);
			if (c.spells.contains(s.id)) {
				return 7;
			}
			if (c.level < s.reqLevel) {
				return 8;
			}
			c.spells.add(s.id);
		}
		w.take(c, it.tpl.id, 1);
		o.u("LEARNED.");
		return 1;
	}

	private int payMap(DataInputStream in) throws IOException {
		Chara c = h(in);
		Item it = w.bagItem(c, in.readInt());
		if (it == null || it.tpl.sub != 8) {
			return 3;
		}
		w.take(c, it.tpl.id, 1);
		c.payMap = true;
		return 1;
	}

	private int giveUp(DataInputStream in) throws IOException {
		Chara c = h(in);
		Item it = w.bagItem(c, in.readInt());
		int count = Math.max(1, in.readByte());
		if (it == null || !w.take(c, it.tpl.id, count)) {
			return 3;
		}
		return 1;
	}

	private void loot(Out o, List<Item> items) {
		o.i(items.size());
		for (Item it : items) {
			o.i(it.tpl.id).data(it.tpl.icon).u(it.tpl.name).b(it.tpl.quality).b(it.count);
		}
	}

	private int openBox(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Item it = w.bagItem(c, in.readInt());
		if (it == null || it.tpl.sub != 7) {
			return 3;
		}
		w.take(c, it.tpl.id, 1);
		c.loot.clear();
		c.loot.add(new Item(w.newId(), w.items.get(101), 2));
		c.loot.add(new Item(w.newId(), w.items.get(302), 1));
		loot(o, c.loot);
		return 1;
	}

	private Thing thing(Chara c, int id) {
		for (Thing t : w.mapOf(c).things) {
			if (t.id == id) {
				return t;
			}
		}
		throw new Refused(2);
	}

	private int gather(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Thing t = thing(c, in.readShort());
		in.readByte();
		in.readByte();
		Tpl got = w.items.get(t.id == 505 ? 302 : 301);
		c.loot.clear();
		Item it = new Item(w.newId(), got, 1);
		c.loot.add(it);
		o.i(got.id).u(got.name).b(1).data(got.icon);
		return 1;
	}

	private int openObject(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		thing(c, in.readShort());
		in.readByte();
		in.readByte();
		c.loot.clear();
		c.loot.add(new Item(w.newId(), w.items.get(105), 1));
		c.loot.add(new Item(w.newId(), w.items.get(101), 1));
		c.loot.add(new Item(w.newId(), w.items.get(110), 1));
		o.z(false).i(c.loot.size());
		for (Item it : c.loot) {
			o.i(it.tpl.id).u(it.tpl.name).b(it.count).data(it.tpl.icon);
		}
		return 1;
	}

	private int pickUp(DataInputStream in) throws IOException {
		Chara c = h(in);
		int id = in.readInt();
		for (Iterator<Item> i = c.loot.iterator(); i.hasNext();) {
			Item it = i.next();
			if (it.tpl.id == id) {
				if (!w.give(c, it.tpl, it.count)) {
					return 3;
				}
				i.remove();
				return 1;
			}
		}
		return 2;
	}

	private int pickUpAll(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		List<Integer> picked = new ArrayList<Integer>();
		for (int n = in.readInt(); n > 0; n--) {
			int id = in.readInt();
			in.readByte();
			for (Iterator<Item> i = c.loot.iterator(); i.hasNext();) {
				Item it = i.next();
				if (it.tpl.id == id && w.give(c, it.tpl, it.count)) {
					i.remove();
					picked.add(id);
					break;
				}
			}
		}
		boolean reached = false;
		for (Integer q : c.quests.keySet()) {
			Quest quest = w.quests.get(q);
			reached |= quest.type == 4 && w.questDone(c, quest);
		}
		o.z(reached).i(0).i(picked.size());
		for (Integer id : picked) {
			o.i(id.intValue());
		}
		return picked.isEmpty() && !c.loot.isEmpty() ? 3 : 1;
	}

	private int viewItem(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		int id = in.readInt();
		in.readInt();
		Tpl t = w.items.get(id);
		if (t == null) {
			Item it = w.bagKey(c, id);
			if (it == null) {
				return 2;
			}
			t = it.tpl;
		}
		Item own = w.bagItem(c, t.id);
		o.i(t.id).data(t.icon);
		body(o, t, own == null ? 1 : own.count, own == null ? t.dur : own.dur, true, true);
		return 1;
	}

	private int hotKeys(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		List<Item> keyed = new ArrayList<Item>();
		for (Item it : c.bag) {
			if (it.hotCol >= 0) {
				keyed.add(it);
			}
		}
		o.i(keyed.size());
		for (Item it : keyed) {
			o.i(it.key).i(it.tpl.id).b(it.hotCol).b(it.hotRow).data(it.tpl.icon);
			body(o, it.tpl, it.count, it.dur, true, false);
		}
		o.i(c.spellKeys.size());
		for (Integer id : c.spellKeys.keySet()) {
			Skill s = w.skills.get(id);
			int[] at = c.spellKeys.get(id);
			o.i(s.id).b(at[0]).b(at[1]).u(s.name).data(s.icon).b(s.resource).b(s.cooldown).s(s.cost).b(s.price).u(s.desc);
		}
		return 1;
	}

	private void clearCell(Chara c, int col, int row) {
		for (Item it : c.bag) {
			if (it.hotCol == col && it.hotRow == row) {
				it.hotCol = -1;
				it.hotRow = -1;
			}
		}
		for (Iterator<int[]> i = c.spellKeys.values().iterator(); i.hasNext();) {
			int[] at = i.next();
			if (at[0] == col && at[1] == row) {
				i.remove();
			}
		}
	}

	private int setHotKey(DataInputStream in) throws IOException {
		Chara c = h(in);
		int what = in.readByte();
		int id = in.readInt();
		int col = in.readByte();
		int row = in.readByte();
		if (what == 2) {
			if (!c.spells.contains(id)) {
				return 2;
			}
			clearCell(c, col, row);
			c.spellKeys.remove(id);
			c.spellKeys.put(id, new int[] {col, row});
		} else if (what == 1) {
			Item it = w.bagItem(c, id);
			if (it == null) {
				return 2;
			}
			clearCell(c, col, row);
			for (Item other : c.bag) {
				if (other.tpl == it.tpl) {
					other.hotCol = col;
					other.hotRow = row;
				}
			}
		} else {
			return 2;
		}
		return 1;
	}

	private int clearHotKey(DataInputStream in) throws IOException {
		Chara c = h(in);
		in.readByte();
		clearCell(c, in.readByte(), in.readByte());
		return 1;
	}

	private int spells(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		int tab = in.readByte();
		List<Skill> list = new ArrayList<Skill>();
		for (Integer id : c.spells) {
			Skill s = w.skills.get(id);
			if (s.tab == tab) {
				list.add(s);
			}
		}
		o.i(list.size());
		for (Skill s : list) {
			int[] at = c.spellKeys.get(s.id);
			o.i(s.id).b(at == null ? -1 : at[0]).b(at == null ? -1 : at[1]).u(s.name).b(0).data(s.icon)
				.b(s.reqLevel).b(s.resource).b(s.cooldown).s(s.cost).b(s.price).u(s.desc);
		}
		return 1;
	}

	// ==== professions: recipes, crafting ====

	private int recipes(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		int profession = in.readByte();
		in.readByte();
		in.readByte();
		if (!c.professions.containsKey(profession)) {
			return 3;
		}
		List<Recipe> list = new ArrayList<Recipe>();
		List<Tpl> used = new ArrayList<Tpl>();
		for (Integer id : c.recipes) {
			Recipe r = w.recipes.get(id);
			if (r.profession == profession) {
				list.add(r);
				for (int[] m : r.materials) {
					Tpl t = w.items.get(m[0]);
					if (!used.contains(t)) {
						used.add(t);
					}
				}
			}
		}
		o.b(1).i(list.size());
		for (Recipe r : list) {
			o.i(r.id).u(r.name).s(r.reqPoints).u(r.text()).i(r.makes == null ? 0 : r.makes.id).i(r.materials.length);
			for (int[] m : r.materials) {
				Tpl t = w.items.get(m[0]);
				o.i(t.id).i(t.id).u(t.name).b(t.quality).b(m[1]);
			}
		}
		o.i(used.size());
		for (Tpl t : used) {
			o.i(t.id).data(t.icon);
		}
		o.i(used.size());
		for (Tpl t : used) {
			o.i(t.id).s(w.owned(c, t.id));
		}
		return 1;
	}

	private int craft(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Recipe r = w.recipes.get(in.readInt());
		if (r == null || r.makes == null || !c.recipes.contains(r.id)) {
			return 2;
		}
		for (int[] m : r.materials) {
			if (w.owned(c, m[0]) < m[1]) {
				return 3;
			}
		}
		if (!w.fits(c, r.makes, 1)) {
			return 4;
		}
		for (int[] m : r.materials) {
			w.take(c, m[0], m[1]);
		}
		w.give(c, r.makes, 1);
		int points = c.professions.get(r.profession).intValue() + 1;
		c.professions.put(r.profession, points);
		// the client adds the short to the profession's points: it is the gain, not the total
		o.z(true).s(1).i(r.makes.id).data(r.makes.icon);
		body(o, r.makes, 1, r.makes.dur, true, false);
		return 1;
	}

	/** 3017: an enchanting recipe's materials (count times) restore an equipment piece. */
	private int enchant(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		int count = Math.max(1, in.readInt());
		Item it = w.bagKey(c, in.readInt());
		if (it == null || it.tpl.kind != 2) {
			return 4;
		}
		Recipe r = null;
		for (Integer id : c.recipes) {
			Recipe k = w.recipes.get(id);
			r = k.profession == World.ENCHANTING ? k : r;
		}
		if (r == null || !c.professions.containsKey(World.ENCHANTING)) {
			return 5;
		}
		if (it.tpl.category != 1 && it.tpl.category != 2) {
			return 6;
		}
		for (int[] m : r.materials) {
			if (w.owned(c, m[0]) < m[1] * count) {
				return 3;
			}
		}
		for (int[] m : r.materials) {
			w.take(c, m[0], m[1] * count);
		}
		it.dur = it.tpl.dur;
		int points = c.professions.get(World.ENCHANTING).intValue() + 1;
		c.professions.put(World.ENCHANTING, points);
		o.z(true).s(points);
		return 1;
	}

	// ==== quests ====

	private Quest quest(int id) {
		Quest q = w.quests.get(id);
		if (q == null) {
			throw new Refused(2);
		}
		return q;
	}

	private void reward(Out o, Quest q) {
		if (q.reward == null) {
			o.i(0);
			return;
		}
		o.i(q.reward.id).u(q.reward.name).b(q.reward.quality).b(q.rewardCount).data(q.reward.icon);
	}

	private int questLog(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		o.i(c.quests.size());
		for (Integer id : c.quests.keySet()) {
			Quest q = w.quests.get(id);
			o.i(q.id).b(q.type).b(1).z(w.questDone(c, q)).u(q.title).u(q.text).i(0);
			if (q.type == 2) {
				// the one detail row QuestDetailPanel draws as "<text>(OK)": whom to talk to
				o.u("THE ELDER");
			} else {
				String name = q.type == 3 ? monsterName(q.target) : w.items.get(q.target).name;
				o.i(1).u(name).b(w.progress(c, q)).b(q.needed);
			}
		}
		return 1;
	}

	private String monsterName(int id) {
		for (MapDef m : w.maps.values()) {
			for (Monster n : m.monsters) {
				if (n.id == id) {
					return n.name;
				}
			}
		}
		return "?";
	}

	private int questInfo(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Quest q = quest(in.readInt());
		if (c.finished.contains(q.id)) {
			return 2;
		}
		if (!c.quests.containsKey(q.id) && c.quests.size() >= 10) {
			return 3;
		}
		o.u(q.text).u(objective(q)).i(q.exp).i(q.money);
		reward(o, q);
		return 1;
	}

	private String objective(Quest q) {
		if (q.type == 3) {
			return "DEFEAT " + q.needed + " " + monsterName(q.target) + ".";
		}
		if (q.type == 4) {
			return "BRING " + q.needed + " " + w.items.get(q.target).name + " TO THE ELDER.";
		}
		return "TALK TO THE ELDER.";
	}

	private int abandon(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Quest q = quest(in.readInt());
		if (c.quests.remove(q.id) == null) {
			return 2;
		}
		o.s(q.type == 2 ? 0 : q.giver);
		return 1;
	}

	private int accept(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Quest q = quest(in.readInt());
		if (c.quests.containsKey(q.id) || c.finished.contains(q.id)) {
			return 6;
		}
		if (c.quests.size() >= 10) {
			return 3;
		}
		c.quests.put(q.id, 0);
		if (q.type == 2) {
			w.take(c, 401, 1);
		}
		o.s(q.giver).z(w.questDone(c, q));
		return 1;
	}

	private int finish(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Quest q = quest(in.readInt());
		if (!c.quests.containsKey(q.id)) {
			return 2;
		}
		if (!w.questDone(c, q)) {
			return 3;
		}
		if (q.reward != null && !w.fits(c, q.reward, q.rewardCount)) {
			return 4;
		}
		if (q.type == 4) {
			w.take(c, q.target, q.needed);
		}
		c.quests.remove(q.id);
		c.finished.add(q.id);
		if (q.reward != null) {
			w.give(c, q.reward, q.rewardCount);
		}
		c.gold += q.money;
		o.u(q.done).i(q.exp).i(q.money);
		reward(o, q);
		boolean up = w.gain(c, q.exp);
		levelBlock(o, c, up);
		o.i(0);
		return 1;
	}

	private void levelBlock(Out o, Chara c, boolean up) {
		o.i(c.exp).z(up);
		if (up) {
			o.i(c.maxHp).i(c.maxMp).i(c.maxExp).i(0);
		}
	}

	private int questItem(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Item it = w.bagItem(c, in.readInt());
		if (it == null || it.tpl.kind != 4) {
			return 2;
		}
		Quest q = quest(it.tpl.value);
		o.i(q.id).b(1).u(q.title).u(q.text).u(objective(q)).i(q.exp).i(q.money);
		reward(o, q);
		return 1;
	}

	private int energy(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		in.readInt();
		in.readInt();
		o.i(c.maxMp - c.mp);
		c.mp = c.maxMp;
		return 1;
	}

	// ==== battle ====

	private Monster monster(Chara c, int id) {
		for (Monster n : w.mapOf(c).monsters) {
			if (n.id == id) {
				return n;
			}
		}
		throw new Refused(2);
	}

	/**
	 * 4001: the short is the client's own key for the monster actor, so only the map is checked.
	 * The reply is laid out as 4005's (SyncPacket): the arena, no own battle sprite, the STATS2,
	 * the spells and potions on their hot keys, an empty opponent (the client fights the map's
	 * monster template), the hero's spells and no effects.
	 */
	private int fight(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		in.readShort();
		if (c.hp <= 0 || w.mapOf(c).monsters.isEmpty()) {
			return 2;
		}
		o.data(Png.box(176, 96, 0x305030)).b(2).data(null).data(null);
		int[] f = combat(c);
		o.b(0).s(f[0]).s(f[1]).s(f[2]).s(f[3]).s(f[4]).i(f[5]);
		o.s(f[8]).s(REDUCTION).s(DODGE).s(f[6]).s(f[7]).s(HIT).s(STRIKE).s(f[2]).s(f[4]);
		o.s(10).s(SPELL_HIT).s(0).s(0).s(1).s(0).s(1).s(0).s(0);
		o.i(0).s(0).s(0).b(0).s(0).s(0).b(1).s(0).s(0);
		spellKeys(c, o);
		List<Item> potions = new ArrayList<Item>();
		for (Item it : c.bag) {
			if (it.hotCol >= 0 && it.tpl.kind == 1 && (it.tpl.sub == 1 || it.tpl.sub == 2)) {
				potions.add(it);
			}
		}
		o.i(potions.size());
		for (Item it : potions) {
			// kind 1 with 11 (hp) or 12 (mp), a flat amount (level 1), a cooldown of 2 turns
			o.i(it.key).i(it.tpl.id).data(it.tpl.icon).u(it.tpl.name).b(3).b(it.tpl.quality).b(it.count)
				.b(1).b(it.tpl.sub == 1 ? 11 : 12).s(it.tpl.value).b(1).b(0).b(2).s(0).b(it.hotCol).b(it.hotRow).i(0);
		}
		o.data(null).data(null).i(0).u("").b(1).b(0).b(0).i(0).i(0).i(0).i(0).b(0).b(0).i(0);
		o.s(0).s(0).s(0).s(0).s(0).s(0).i(0);
		battleSpells(c, o);
		o.i(0);
		return 1;
	}

	/** The spells on the hot keys (column, row) where the battle screens put them (4001, 4005). */
	void spellKeys(Chara c, Out o) throws IOException {
		o.i(c.spellKeys.size());
		for (Integer id : c.spellKeys.keySet()) {
			int[] at = c.spellKeys.get(id);
			o.i(id.intValue()).b(0).b(at[0]).b(at[1]);
		}
	}

	/** The character's spells as the battle screens read them (4001, 4005). */
	void battleSpells(Chara c, Out o) throws IOException {
		o.i(c.spells.size());
		for (Integer id : c.spells) {
			Skill s = w.skills.get(id);
			o.i(s.id).data(null).data(null).u(s.name).z(true).data(s.icon).b(0).b(s.resource).b(s.cooldown).s(s.cost).b(s.price)
				.b(s.reqLevel).b(1).b(0).b(0).u(s.desc).b(0).s(0).s(0).b(0).b(0).b(0).i(0);
		}
	}

	private int battleReport(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		int monsterId = in.readShort();
		in.readByte();
		in.readByte();
		int result = in.readByte();
		in.readShort();
		if (result >= 1 && result <= 3) {
			int hp = in.readInt();
			int mp = in.readInt();
			c.hp = Math.max(0, Math.min(c.maxHp, hp));
			c.mp = Math.max(0, Math.min(c.maxMp, mp));
		}
		for (int n = in.readInt(); n > 0; n--) {
			in.readInt();
			in.readInt();
			in.readInt();
		}
		for (int n = in.readInt(); n > 0; n--) {
			in.readInt();
		}
		for (int n = in.readInt(); n > 0; n--) {
			Item it = w.bagKey(c, in.readInt());
			int count = in.readByte();
			in.readByte();
			if (it != null && count >= 0 && count < it.count) {
				it.count = count;
				if (count == 0) {
					c.bag.remove(it);
				}
			}
		}
		for (int n = in.readInt(); n > 0; n--) {
			in.readInt();
			in.readByte();
		}
		boolean repair = false;
		for (Item it : c.equip) {
			if (it != null && it.tpl.dur > 0) {
				if (result == 1 || result == 2) {
					it.dur = Math.max(0, it.dur - 1);
				}
				repair |= it.dur < it.tpl.dur / 4;
			}
		}
		o.z(repair);
		if (result == 2) {
			c.hp = 0;
		}
		if (result != 1) {
			return 1;
		}
		Monster m = monster(c, monsterId);
		boolean up = w.gain(c, m.exp);
		levelBlock(o, c, up);
		boolean reached = false;
		for (Integer id : c.quests.keySet()) {
			Quest q = w.quests.get(id);
			if (q.type == 3 && q.target == m.id) {
				boolean before = w.questDone(c, q);
				c.quests.put(q.id, c.quests.get(q.id).intValue() + 1);
				reached |= !before && w.questDone(c, q);
			}
		}
		int money = 5 * m.level;
		c.gold += money;
		o.z(reached).i(m.exp).i(money).i(0);
		c.loot.clear();
		c.loot.add(new Item(w.newId(), m.drop, 1));
		loot(o, c.loot);
		o.i(0);
		return 1;
	}

	private int revive(DataInputStream in) throws IOException {
		Chara c = h(in);
		// reviving in place uses up a relive medicament; without one the client offers the shop
		if (!w.take(c, 110, 1)) {
			return 3;
		}
		c.hp = c.maxHp;
		c.mp = c.maxMp;
		return 1;
	}

	// ==== mail, friends, search, look ====

	private int mailPage(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		int page = Math.max(1, in.readByte());
		int size = Math.max(1, in.readByte());
		int from = (page - 1) * size;
		int to = Math.min(c.mail.size(), from + size);
		o.b(Math.max(1, (c.mail.size() + size - 1) / size)).i(Math.max(0, to - from));
		for (int i = from; i < to; i++) {
			Mail m = c.mail.get(i);
			o.i(m.id).i(m.senderId).u(m.sender).b(m.senderType).u(m.title).u(m.date).b(30).b(1).b(m.read ? 2 : 1).z(m.item != null || m.money > 0);
		}
		return 1;
	}

	private Mail mail(Chara c, int id) {
		for (Mail m : c.mail) {
			if (m.id == id) {
				return m;
			}
		}
		throw new Refused(2);
	}

	private int readMail(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		Mail m = mail(c, in.readInt());
		m.read = true;
		o.i(m.money).u(m.body).z(m.item != null);
		if (m.item != null) {
			o.i(m.item.key).i(m.item.tpl.id).data(m.item.tpl.icon).u(m.item.tpl.name).b(m.item.tpl.quality).b(m.item.count);
		}
		return 1;
	}

	private int takeAttachment(DataInputStream in) throws IOException {
		Chara c = h(in);
		Mail m = mail(c, in.readInt());
		if (m.item == null && m.money == 0) {
			return 3;
		}
		if (m.item != null) {
			if (!w.fits(c, m.item.tpl, m.item.count)) {
				return 4;
			}
			w.give(c, m.item.tpl, m.item.count);
			m.item = null;
		}
		c.gold += m.money;
		m.money = 0;
		return 1;
	}

	private int deleteMail(DataInputStream in) throws IOException {
		Chara c = h(in);
		c.mail.remove(mail(c, in.readInt()));
		return 1;
	}

	private int sendMail(DataInputStream in) throws IOException {
		Chara c = h(in);
		int toId = in.readInt();
		String toName = in.readUTF();
		String title = in.readUTF();
		String body = in.readUTF();
		int money = in.readInt();
		int itemId = in.readInt();
		int count = in.readInt();
		in.readByte();
		Chara to = w.byName(toName);
		if (to == null) {
			to = w.chars.get(toId);
		}
		if (to == null) {
			return 5;
		}
		if (to == c) {
			return 7;
		}
		if (title.trim().length() == 0) {
			return 6;
		}
		if (money < 0 || c.gold < money) {
			return 3;
		}
		Item attach = null;
		if (itemId != 0) {
			Item it = w.bagItem(c, itemId);
			if (it == null || count <= 0 || w.owned(c, itemId) < count) {
				return 2;
			}
			if (it.tpl.kind == 4) {
				return 4;
			}
			attach = w.split(c, it, count);
		}
		c.gold -= money;
		deliver(to, c, 1, title, body, money, attach);
		return 1;
	}

	void deliver(Chara to, Chara from, int senderType, String title, String body, int money, Item attach) {
		Mail m = new Mail();
		m.id = w.newId();
		m.senderId = from == null ? 0 : from.id;
		m.sender = from == null ? "SYSTEM" : from.name;
		m.senderType = senderType;
		m.title = title;
		m.body = body;
		m.money = money;
		m.item = attach;
		m.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		to.mail.add(0, m);
	}

	private int friends(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		int page = Math.max(1, in.readByte());
		int size = Math.max(1, in.readByte());
		int from = (page - 1) * size;
		int to = Math.min(c.friends.size(), from + size);
		o.b(Math.max(1, (c.friends.size() + size - 1) / size)).i(Math.max(0, to - from));
		for (int i = from; i < to; i++) {
			Chara f = w.chars.get(c.friends.get(i));
			o.i(f.id).u(f.name).b(f.cls).b(0).b(f.level).z(f.online()).u(f.online() ? w.mapOf(f).label : "OFFLINE");
		}
		return 1;
	}

	private int addFriend(DataInputStream in) throws IOException {
		Chara c = h(in);
		int id = in.readInt();
		String name = in.readUTF();
		Chara f = w.chars.get(id);
		if (f == null) {
			f = w.byName(name);
		}
		if (f == null) {
			return 4;
		}
		if (f == c) {
			return 5;
		}
		if (c.friends.contains(f.id)) {
			return 3;
		}
		c.friends.add(f.id);
		return 1;
	}

	private int removeFriend(DataInputStream in) throws IOException {
		Chara c = h(in);
		return c.friends.remove(Integer.valueOf(in.readInt())) ? 1 : 2;
	}

	private int search(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		String name = in.readUTF().trim().toUpperCase();
		String area = in.readUTF();
		in.readByte();
		int page = Math.max(1, in.readByte());
		int size = Math.max(1, in.readByte());
		List<Chara> found = new ArrayList<Chara>();
		for (Chara p : w.online(null)) {
			if (p != c && p.name.toUpperCase().indexOf(name) >= 0 && (!"Near".equals(area) || p.map.equals(c.map) || name.length() > 0)) {
				found.add(p);
			}
		}
		int from = (page - 1) * size;
		int to = Math.min(found.size(), from + size);
		o.b(Math.max(1, (found.size() + size - 1) / size)).i(Math.max(0, to - from));
		for (int i = from; i < to; i++) {
			Chara p = found.get(i);
			o.i(p.id).u(p.name).b(p.level).b(0).b(p.cls).u(w.mapOf(p).label);
		}
		return 1;
	}

	private int lookAt(DataInputStream in, Out o) throws IOException {
		h(in);
		Chara p = w.chars.get(in.readInt());
		if (p == null) {
			return 2;
		}
		o.data(portrait(p));
		int n = 0;
		for (Item it : p.equip) {
			n += it == null ? 0 : 1;
		}
		o.i(n);
		for (int slot = 0; slot < p.equip.length; slot++) {
			Item it = p.equip[slot];
			if (it != null) {
				o.i(it.tpl.id).data(it.tpl.icon).b(slot).i(slot).u(it.tpl.name);
			}
		}
		return 1;
	}

	// ==== team ====

	private Chara online(int id) {
		Chara p = w.chars.get(id);
		return p != null && p.online() ? p : null;
	}

	private int teamInvite(DataInputStream in) throws IOException {
		Chara c = h(in);
		Chara p = online(in.readInt());
		if (p == null) {
			return 3;
		}
		if (p == c) {
			return 8;
		}
		if (p.team != null) {
			return 4;
		}
		if (c.team != null && c.team.leader != c.id) {
			return 7;
		}
		if (c.team != null && c.team.members.size() >= 5) {
			return 6;
		}
		p.invites.add(new Invite(1, c, null));
		return 1;
	}

	private int teamAnswer(DataInputStream in) throws IOException {
		Chara c = h(in);
		int answer = in.readByte();
		Invite v = c.answering;
		if (v == null || v.type != 1) {
			return 1;
		}
		c.answering = null;
		Chara leader = v.from;
		if (answer != 1) {
			return 1;
		}
		if (!leader.online()) {
			return 3;
		}
		if (c.team != null) {
			return 4;
		}
		if (leader.team == null) {
			leader.team = new Team();
			leader.team.leader = leader.id;
			leader.team.members.add(leader);
		}
		if (leader.team.members.size() >= 5) {
			return 5;
		}
		leader.team.members.add(c);
		c.team = leader.team;
		return 1;
	}

	private int teamRemove(DataInputStream in) throws IOException {
		Chara c = h(in);
		Chara p = w.chars.get(in.readInt());
		if (c.team == null) {
			return 4;
		}
		if (c.team.leader != c.id) {
			return 3;
		}
		if (p == null || p.team != c.team || p == c) {
			return 2;
		}
		w.leaveTeam(p);
		return 1;
	}

	private int teamList(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		if (c.team == null) {
			o.i(0);
			return 1;
		}
		o.i(c.team.members.size());
		for (Chara m : c.team.members) {
			o.i(m.id).u(m.name).b(m.cls).b(m.level).u("").u(w.mapOf(m).label).i(m.hp).i(m.maxHp).i(m.mp).i(m.maxMp).z(m.id == c.team.leader).i(0);
		}
		return 1;
	}

	private int teamLeave(DataInputStream in) throws IOException {
		Chara c = h(in);
		if (c.team == null) {
			return 3;
		}
		if (c.team.leader == c.id) {
			Team t = c.team;
			for (Chara m : new ArrayList<Chara>(t.members)) {
				m.team = null;
			}
			t.members.clear();
		} else {
			w.leaveTeam(c);
		}
		return 1;
	}

	// ==== union ====

	private int createUnion(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		String name = in.readUTF().trim().toUpperCase();
		if (name.length() < 3 || name.length() > 15) {
			return 7;
		}
		if (c.union != null) {
			return 4;
		}
		for (Union u : w.unions.values()) {
			if (u.name.equals(name)) {
				return 5;
			}
		}
		if (c.gold < 100) {
			return 3;
		}
		c.gold -= 100;
		Union u = new Union();
		u.id = w.newId();
		u.name = name;
		u.master = c.id;
		u.roles.put(c.id, 1);
		w.unions.put(u.id, u);
		c.union = u;
		o.i(u.id);
		return 1;
	}

	private int unionInfo(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		in.readInt();
		Union u = c.union;
		if (u == null) {
			return 3;
		}
		o.i(u.id).u(u.name).i(u.master).u(w.chars.get(u.master).name).s(u.roles.size()).s(50).u(u.bulletin);
		return 1;
	}

	private int unionMembers(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		in.readInt();
		int page = Math.max(1, in.readByte());
		int size = Math.max(1, in.readByte());
		Union u = c.union;
		if (u == null) {
			return 3;
		}
		List<Integer> ids = new ArrayList<Integer>(u.roles.keySet());
		int from = (page - 1) * size;
		int to = Math.min(ids.size(), from + size);
		o.b(Math.max(1, (ids.size() + size - 1) / size)).i(Math.max(0, to - from));
		for (int i = from; i < to; i++) {
			Chara m = w.chars.get(ids.get(i));
			o.i(m.id).u(m.name).b(m.cls).b(0).b(m.level).u(m.online() ? w.mapOf(m).label : "OFFLINE").b(u.roles.get(m.id).intValue()).z(m.online());
		}
		return 1;
	}

	private int unionBulletin(DataInputStream in) throws IOException {
		Chara c = h(in);
		String text = in.readUTF();
		if (c.union == null) {
			return 3;
		}
		if (w.role(c) > 2) {
			return 4;
		}
		c.union.bulletin = text;
		return 1;
	}

	private int unionInvite(DataInputStream in) throws IOException {
		Chara c = h(in);
		Chara p = w.chars.get(in.readInt());
		int flag = in.readByte();
		if (c.union == null) {
			return 3;
		}
		if (w.role(c) > 2) {
			return 4;
		}
		if (p == null || p == c) {
			return 2;
		}
		if (flag == 1) {
			if (p.union != null) {
				return 5;
			}
			if (!p.online()) {
				return 6;
			}
			p.invites.add(new Invite(3, c, c.union.name));
			return 1;
		}
		if (p.union != c.union || w.role(p) == 1) {
			return 5;
		}
		w.leaveUnion(p);
		return 1;
	}

	private int unionOfficer(DataInputStream in) throws IOException {
		Chara c = h(in);
		Chara p = w.chars.get(in.readInt());
		int flag = in.readByte();
		if (c.union == null) {
			return 3;
		}
		if (w.role(c) != 1) {
			return 4;
		}
		if (p == null || p.union != c.union || p == c) {
			return 5;
		}
		c.union.roles.put(p.id, flag == 1 ? 2 : 3);
		return 1;
	}

	private int unionLeave(DataInputStream in) throws IOException {
		Chara c = h(in);
		if (c.union == null) {
			return 3;
		}
		w.leaveUnion(c);
		return 1;
	}

	private int unionAnswer(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		int answer = in.readByte();
		Invite v = c.answering;
		c.answering = null;
		if (answer != 1) {
			return 1;
		}
		if (v == null || v.type != 3 || v.from.union == null || c.union != null) {
			return 2;
		}
		c.union = v.from.union;
		c.union.roles.put(c.id, 3);
		o.i(c.union.id);
		return 1;
	}

	// ==== market ====

	private int consign(DataInputStream in) throws IOException {
		Chara c = h(in);
		Item it = w.bagItem(c, in.readInt());
		int count = in.readInt();
		in.readByte();
		int price = in.readInt();
		int days = in.readByte();
		if (it == null || count <= 0 || w.owned(c, it.tpl.id) < count) {
			return 4;
		}
		if (it.tpl.kind == 4) {
			return 5;
		}
		if (price <= 0) {
			return 2;
		}
		int fee = Math.max(1, price / 20);
		if (c.gold < fee) {
			return 3;
		}
		c.gold -= fee;
		Sale s = new Sale();
		s.id = w.newId();
		s.seller = c;
		s.item = w.split(c, it, count);
		s.price = price;
		s.days = days;
		w.sales.add(s);
		return 1;
	}

	private void sale(Out o, Sale s) {
		o.i(s.id).i(s.item.tpl.id).i(0).data(s.item.tpl.icon).u(s.item.tpl.name).b(s.item.count).b(s.item.tpl.quality).b(0).i(s.price)
			.b(Math.max(1, s.days)).b(1);
	}

	private int market(DataInputStream in, Out o) throws IOException {
		h(in);
		int page = Math.max(1, in.readByte());
		int size = Math.max(1, in.readByte());
		String name = in.readUTF().trim().toUpperCase();
		int minLevel = in.readByte();
		int maxLevel = in.readByte();
		int kind = in.readByte();
		int quality = in.readByte();
		List<Sale> found = new ArrayList<Sale>();
		for (Sale s : w.sales) {
			Tpl t = s.item.tpl;
			if (t.name.indexOf(name) >= 0 && (minLevel <= 0 || t.reqLevel >= minLevel) && (maxLevel <= 0 || t.reqLevel <= maxLevel)
				&& (kind == 0 || t.kind == kind) && (quality <= 0 || t.quality == quality - 1)) {
				found.add(s);
			}
		}
		int from = (page - 1) * size;
		int to = Math.min(found.size(), from + size);
		o.b(Math.max(1, (found.size() + size - 1) / size)).i(Math.max(0, to - from));
		for (int i = from; i < to; i++) {
			Sale s = found.get(i);
			o.i(s.seller.id).u(s.seller.name);
			sale(o, s);
		}
		return 1;
	}

	/** The sale, or status `missing` (3046 and 3048 number "already bought" differently). */
	private Sale findSale(int id, int missing) {
		for (Sale s : w.sales) {
			if (s.id == id) {
				return s;
			}
		}
		throw new Refused(missing);
	}

	private int marketBuy(DataInputStream in) throws IOException {
		Chara c = h(in);
		Sale s = findSale(in.readInt(), 5);
		if (s.seller == c) {
			return 5;
		}
		if (!w.fits(c, s.item.tpl, s.item.count)) {
			return 3;
		}
		if (c.gold < s.price) {
			return 4;
		}
		c.gold -= s.price;
		w.give(c, s.item.tpl, s.item.count);
		w.sales.remove(s);
		deliver(s.seller, null, 0, "SOLD: " + s.item.tpl.name, "YOUR " + s.item.tpl.name + " SOLD TO " + c.name.toUpperCase() + ".", s.price, null);
		return 1;
	}

	private int mySales(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		int page = Math.max(1, in.readByte());
		int size = Math.max(1, in.readByte());
		List<Sale> mine = new ArrayList<Sale>();
		for (Sale s : w.sales) {
			if (s.seller == c) {
				mine.add(s);
			}
		}
		int from = (page - 1) * size;
		int to = Math.min(mine.size(), from + size);
		o.b(Math.max(1, (mine.size() + size - 1) / size)).i(Math.max(0, to - from));
		for (int i = from; i < to; i++) {
			sale(o, mine.get(i));
		}
		return 1;
	}

	private int takeBack(DataInputStream in) throws IOException {
		Chara c = h(in);
		Sale s = findSale(in.readInt(), 4);
		if (s.seller != c) {
			return 5;
		}
		if (!w.give(c, s.item.tpl, s.item.count)) {
			return 3;
		}
		w.sales.remove(s);
		return 1;
	}

	// ==== trade ====

	private int askTrade(DataInputStream in) throws IOException {
		Chara c = h(in);
		int partner = in.readInt();
		// asked again while unanswered (state 0): the asker withdrew (WaitingAlert CANCEL)
		if (c.trade != null && !c.trade.open && c.trade.state == 0 && c.trade.partner.id == partner) {
			for (Iterator<Invite> i = c.trade.partner.invites.iterator(); i.hasNext();) {
				Invite v = i.next();
				if (v.type == 2 && v.from == c) {
					i.remove();
				}
			}
			c.trade = null;
			return 1;
		}
		Chara p = online(partner);
		if (p == null || p == c) {
			return 3;
		}
		if (busy(p.trade) || busy(c.trade)) {
			return 3;
		}
		c.trade = new Trade();
		c.trade.partner = p;
		c.trade.state = 0;
		p.invites.add(new Invite(2, c, null));
		return 1;
	}

	private int answerTrade(DataInputStream in) throws IOException {
		Chara c = h(in);
		Chara p = w.chars.get(in.readInt());
		int answer = in.readByte();
		c.answering = null;
		if (p == null || p.trade == null || p.trade.partner != c) {
			return 3;
		}
		if (answer != 1) {
			p.trade.state = answer == 2 ? 1 : 2;
			return 1;
		}
		if (busy(c.trade)) {
			return 3;
		}
		c.trade = new Trade();
		c.trade.partner = p;
		c.trade.open = true;
		p.trade.open = true;
		p.trade.state = 4;
		return 1;
	}

	/** A trade asked or under way (a finished one only waits for its screen to close). */
	private static boolean busy(Trade t) {
		return t != null && (t.open || t.state == 0);
	}

	/** Ends c's trade: c's partner reads `notice` (5 stopped, 7 done, 8 refused) at its next poll. */
	private void endTrade(Chara c, int notice) {
		Trade t = c.trade;
		c.trade = null;
		if (t != null && t.partner.trade != null && t.partner.trade.partner == c) {
			t.partner.trade.state = notice;
			t.partner.trade.open = false;
		}
	}

	private Trade trade(Chara c, int partner) {
		if (c.trade == null || c.trade.partner.id != partner) {
			throw new Refused(3);
		}
		return c.trade;
	}

	private int tradePoll(DataInputStream in, Out o) throws IOException {
		Chara c = h(in);
		int partner = in.readInt();
		in.readByte();
		in.readBoolean();
		in.readBoolean();
		invite(o, c);
		Trade t = c.trade;
		if (t == null || t.partner.id != partner) {
			o.b(5).z(false);
			return 1;
		}
		if (!t.open) {
			// 1-3 end the client's poll at once; 5 (stopped) and 7 (done) stay until its screen closes
			o.b(t.state).z(false);
			if (t.state >= 1 && t.state <= 3) {
				c.trade = null;
			}
			return 1;
		}
		Trade other = t.partner.trade;
		if (other == null) {
			c.trade = null;
			o.b(5).z(false);
			return 1;
		}
		int state = t.state;
		if (state == 8) {
			t.state = 4;
		} else if (state == 4 && other.state == 6) {
			state = 6;
		}
		o.b(state).z(true).u(t.partner.name).i(other.money).i(other.items.size());
		for (Item it : other.items) {
			o.i(it.key).i(it.tpl.id).data(it.tpl.icon).u(it.tpl.name).b(it.tpl.quality).b(it.count);
		}
		o.i(t.chat.size());
		for (String[] line : t.chat) {
			o.u(line[0]).u(line[1]);
		}
		t.chat.clear();
		return 1;
	}

	private int tradeItem(DataInputStream in) throws IOException {
		Chara c = h(in);
		Trade t = trade(c, in.readInt());
		in.readBoolean();
		int id = in.readInt();
		int count = in.readByte();
		int action = in.readByte();
		if (t.partner.trade == null) {
			return 3;
		}
		if (t.state == 6 || t.partner.trade.state == 6) {
			return 4;
		}
		if (action == 0) {
			for (Iterator<Item> i = t.items.iterator(); i.hasNext();) {
				if (i.next().tpl.id == id) {
					i.remove();
					return 1;
				}
			}
			return 2;
		}
		Item it = w.bagItem(c, id);
		if (it == null || count <= 0) {
			return 7;
		}
		if (it.tpl.kind == 4) {
			return 6;
		}
		int offered = count;
		for (Item o : t.items) {
			offered += o.tpl == it.tpl ? o.count : 0;
		}
		if (w.owned(c, id) < offered) {
			return 7;
		}
		if (t.items.size() >= 6) {
			return 7;
		}
		t.items.add(new Item(it.key, it.tpl, count));
		return 1;
	}

	private int tradeMoney(DataInputStream in) throws IOException {
		Chara c = h(in);
		Trade t = trade(c, in.readInt());
		in.readBoolean();
		int money = in.readInt();
		if (t.partner.trade == null) {
			return 3;
		}
		if (t.state == 6 || t.partner.trade.state == 6) {
			return 4;
		}
		if (money < 0 || money > c.gold) {
			return 5;
		}
		t.money = money;
		return 1;
	}

	private int tradeLock(DataInputStream in) throws IOException {
		Chara c = h(in);
		Trade t = trade(c, in.readInt());
		in.readBoolean();
		int action = in.readByte();
		Trade other = t.partner.trade;
		if (other == null) {
			return 8;
		}
		if (action == 1) {
			t.state = 6;
			return 1;
		}
		if (action == 0) {
			if (t.state == 6) {
				t.state = 4;
			} else if (other.state == 6) {
				other.state = 8;
			}
			return 1;
		}
		if (other.state != 6) {
			return 3;
		}
		Chara p = t.partner;
		if (c.gold < t.money || p.gold < other.money) {
			return 3;
		}
		for (Item it : t.items) {
			if (w.owned(c, it.tpl.id) < it.count) {
				return 3;
			}
		}
		for (Item it : other.items) {
			if (w.owned(p, it.tpl.id) < it.count) {
				return 3;
			}
		}
		if (c.bag.size() + other.items.size() > c.bagSlots) {
			return 6;
		}
		if (p.bag.size() + t.items.size() > p.bagSlots) {
			return 7;
		}
		for (Item it : t.items) {
			w.take(c, it.tpl.id, it.count);
			w.give(p, it.tpl, it.count);
		}
		for (Item it : other.items) {
			w.take(p, it.tpl.id, it.count);
			w.give(c, it.tpl, it.count);
		}
		c.gold += other.money - t.money;
		p.gold += t.money - other.money;
		endTrade(c, 7);
		return 1;
	}

	private int tradeCancel(DataInputStream in) throws IOException {
		Chara c = h(in);
		trade(c, in.readInt());
		in.readBoolean();
		endTrade(c, 5);
		return 1;
	}

	private int tradeChat(DataInputStream in) throws IOException {
		Chara c = h(in);
		Trade t = trade(c, in.readInt());
		in.readBoolean();
		String text = in.readUTF();
		Trade other = t.partner.trade;
		if (other == null) {
			return 3;
		}
		other.chat.add(new String[] {c.name, text});
		return 1;
	}

	// ==== billing: an account that has bought nothing ====

	private int mall(DataInputStream in, Out o) throws IOException {
		h(in);
		int category = in.readByte();
		int[][] shelves = {{109, 107}, {301, 302}, {101, 102, 108, 110}, {105, 103, 104}, {204, 201}};
		if (category < 1 || category > shelves.length) {
			return 2;
		}
		o.i(0).i(shelves[category - 1].length);
		for (int id : shelves[category - 1]) {
			Tpl t = w.items.get(id);
			o.i(t.id).data(t.icon);
			body(o, t, 1, t.dur, true, false);
		}
		return 1;
	}

	private int mallBuy(DataInputStream in) throws IOException {
		h(in);
		in.readInt();
		in.readByte();
		return 4;
	}

	private int coins(DataInputStream in, Out o) throws IOException {
		h(in);
		o.i(0).i(10);
		return 1;
	}

	private int exchange(DataInputStream in, Out o) throws IOException {
		h(in);
		in.readInt();
		int amount = in.readInt();
		o.u(amount > 0 ? "YOU HAVE NO STARLEAF COINS TO EXCHANGE." : "PLEASE ENTER AN AMOUNT.");
		return 3;
	}
}
