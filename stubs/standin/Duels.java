/*
 * Stand-in for the game's server, which cannot be had: the duel (4003-4008) between two
 * characters on line. The client works out each blow itself; the stand-in pairs the two sides,
 * hands each side the other's last action through the 4007 poll and says whose turn it is
 * (7 = act, 6 = wait, 11/12 = the other side's final action, then won/lost; 2 refused, 9 gone or
 * escaped).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;

import standin.GameServer.Out;
import standin.World.Chara;
import standin.World.Duel;
import standin.World.Invite;
import standin.World.Item;
import standin.World.Skill;

final class Duels {
	private final World w;
	private final Handlers handlers;

	Duels(World w, Handlers handlers) {
		this.w = w;
		this.handlers = handlers;
	}

	private static Chara other(Duel d, Chara c) {
		return d.a == c ? d.b : d.a;
	}

	int challenge(DataInputStream in) throws IOException {
		Chara c = handlers.h(in);
		int target = in.readInt();
		int flag = in.readByte();
		if (flag == 0) {
			Duel d = c.duel;
			if (d != null && d.state == 0) {
				d.b.invites.remove(findInvite(d.b, c));
				d.b.duel = null;
				c.duel = null;
				w.duels.remove(d.id);
			}
			return 1;
		}
		Chara p = w.chars.get(target);
		if (p == null || !p.online() || p == c) {
			return 3;
		}
		if (!p.map.equals(c.map)) {
			return 4;
		}
		if (p.duel != null || c.duel != null || p.trade != null && p.trade.open) {
			return 3;
		}
		Duel d = new Duel();
		d.id = w.newId();
		d.a = c;
		d.b = p;
		c.duel = d;
		w.duels.put(d.id, d);
		p.invites.add(new Invite(4, c, null));
		return 1;
	}

	private static Invite findInvite(Chara to, Chara from) {
		for (Invite v : to.invites) {
			if (v.type == 4 && v.from == from) {
				return v;
			}
		}
		return null;
	}

	int answer(DataInputStream in) throws IOException {
		Chara c = handlers.h(in);
		Chara p = w.chars.get(in.readInt());
		int answer = in.readByte();
		c.answering = null;
		Duel d = p == null ? null : p.duel;
		if (d == null || d.b != c || d.state != 0) {
			return 3;
		}
		if (answer != 1) {
			d.state = answer == 2 ? 1 : 2;
			return 1;
		}
		d.state = 7;
		c.duel = d;
		d.side.put(c.id, Integer.valueOf(7));
		d.side.put(p.id, Integer.valueOf(6));
		return 1;
	}

	/** 4005: the arena, the own battle sprite and stats, spells, potions and the opponent. */
	int start(DataInputStream in, Out o) throws IOException {
		Chara c = handlers.h(in);
		in.readInt();
		in.readBoolean();
		in.readByte();
		Duel d = c.duel;
		if (d == null || d.state != 7) {
			return 3;
		}
		Chara p = other(d, c);
		o.data(Png.box(176, 96, 0x705030)).b(1);
		o.data(w.spriteData).data(Png.sheet(w.heroColour(c), World.raceColour(c.race)));
		int[] f = handlers.combat(c);
		o.b(0).s(f[0]).s(f[1]).s(f[2]).s(f[3]).s(f[4]).i(f[5]);
		o.s(f[8]).s(Handlers.REDUCTION).s(Handlers.DODGE).s(f[6]).s(f[7]).s(Handlers.HIT).s(Handlers.STRIKE).s(f[2]).s(f[4]);
		// no hp regeneration in a duel: the opponent's block has no field for it, so the other phone
		// could not follow it and the two phones' hp bars would drift apart
		o.s(10).s(Handlers.SPELL_HIT).s(0).s(0).s(0).s(0).s(1).s(0).s(0);
		o.i(0).s(0).s(0).b(0).s(0).s(0).b(1).s(0).s(0);
		handlers.spellKeys(c, o);
		int potions = 0;
		for (Item it : c.bag) {
			potions += it.tpl.kind == 1 && it.tpl.sub <= 3 ? 1 : 0;
		}
		o.i(potions);
		int col = 0;
		for (Item it : c.bag) {
			if (it.tpl.kind == 1 && it.tpl.sub <= 3) {
				o.i(it.key).i(it.tpl.id).data(it.tpl.icon).u(it.tpl.name).b(3).b(it.tpl.quality).b(it.count)
					.b(it.tpl.sub).b(0).s(it.tpl.value).b(1).b(0).b(it.tpl.stack).s(0).b(col++).b(1).i(it.tpl.price);
			}
		}
		o.data(w.spriteData).data(Png.sheet(w.heroColour(p), World.raceColour(p.race))).i(0);
		int[] g = handlers.combat(p);
		o.u(p.name).b(p.cls).b(p.level).b(0).i(p.hp).i(p.maxHp).i(p.mp).i(p.maxMp).b(0).b(0).i(g[5]);
		o.s(Handlers.REDUCTION).s(Handlers.DODGE).s(g[2]).s(g[4]).s(0).s(0).i(0);
		handlers.battleSpells(c, o);
		o.i(0);
		return 1;
	}

	/** ACTION of 4006/4008 as the 4007 reader wants it (mode 4 = none gets zero fields). */
	private static byte[] action(DataInputStream in) throws IOException {
		Out a = new Out();
		int mode = in.readByte();
		a.b(mode).b(in.readByte()).b(in.readByte());
		if (mode == 4) {
			a.i(0).i(0).i(0).i(0).i(0).i(0);
			return a.toBytes();
		}
		a.i(in.readInt()).i(in.readInt());
		switch (mode) {
		case 1:
			a.i(in.readInt());
			break;
		case 2:
			a.i(in.readInt()).i(in.readInt()).i(in.readInt()).i(in.readInt()).b(in.readByte());
			break;
		case 3:
			a.i(in.readInt()).b(in.readByte());
			break;
		default:
			break;
		}
		a.i(in.readInt()).i(in.readInt());
		int buffs = in.readInt();
		a.i(buffs);
		for (int k = 0; k < buffs; k++) {
			a.i(in.readInt());
		}
		for (int n = in.readInt(); n > 0; n--) {
			in.readInt();
		}
		a.i(0);
		return a.toBytes();
	}

	int turn(DataInputStream in) throws IOException {
		Chara c = handlers.h(in);
		in.readInt();
		in.readBoolean();
		Duel d = c.duel;
		if (d == null || d.state != 7) {
			return 4;
		}
		Chara p = other(d, c);
		if (!p.online() || p.duel != d) {
			return 4;
		}
		d.pending.put(p.id, action(in));
		d.side.put(p.id, Integer.valueOf(7));
		d.side.put(c.id, Integer.valueOf(6));
		return 1;
	}

	int result(DataInputStream in) throws IOException {
		Chara c = handlers.h(in);
		in.readInt();
		in.readBoolean();
		int result = in.readByte();
		in.readShort();
		in.readInt();
		in.readInt();
		for (int n = in.readInt(); n > 0; n--) {
			in.readInt();
		}
		for (int n = in.readInt(); n > 0; n--) {
			in.readInt();
			in.readByte();
		}
		Duel d = c.duel;
		c.duel = null;
		if (d == null) {
			return 1;
		}
		Chara p = other(d, c);
		if (p.duel == d) {
			// result 3 is an escape (BattleScreen's ESCAPE): the other side reads 9, "YOUR ENEMY ESCAPED"
			d.pending.put(p.id, action(in));
			d.side.put(p.id, Integer.valueOf(result == 1 ? 12 : result == 3 ? 9 : 11));
			d.over = true;
		} else {
			w.duels.remove(d.id);
		}
		return 1;
	}

	/** 4007: INVITE, then the state for this side and the other side's action once. */
	int poll(DataInputStream in, Out o) throws IOException {
		Chara c = handlers.h(in);
		in.readInt();
		in.readBoolean();
		handlers.invite(o, c);
		Duel d = c.duel;
		if (d == null) {
			o.b(9).z(false);
			return 1;
		}
		if (d.state != 7) {
			if (d.state == 0) {
				o.b(0).z(false);
			} else {
				o.b(d.state).z(false);
				c.duel = null;
				w.duels.remove(d.id);
			}
			return 1;
		}
		Chara p = other(d, c);
		if (p.duel != d && !d.over) {
			c.duel = null;
			w.duels.remove(d.id);
			o.b(9).z(false);
			return 1;
		}
		int s = d.side.get(c.id).intValue();
		byte[] act = d.pending.remove(c.id);
		o.b(s).z(act != null);
		if (act != null) {
			o.raw(act);
			if (s == 9 || s == 11 || s == 12) {
				c.duel = null;
				w.duels.remove(d.id);
			}
		}
		return 1;
	}

	void leave(Chara c) {
		Duel d = c.duel;
		c.duel = null;
		if (d != null) {
			Chara p = other(d, c);
			if (p.duel == d && !d.over) {
				p.duel = null;
			}
			w.duels.remove(d.id);
		}
	}
}
