package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The stand-in's TOWN and FIELD: walking with the heartbeat, talking to an NPC,
 * gathering and looting (also into a full bag), a monster fight with hot keys, escape and loot,
 * changing map through the gate and the portal, and dying with both ways back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest extends GameHarness {

	@BeforeClass
	public static void start() throws Exception {
		startInWorld("walker");
	}

	/** A job that failed half way leaves its screens, so the next one starts on the map. */
	@After
	public void backToMap() throws Exception {
		for (int i = 0; i < 6 && !onTheMap().call().booleanValue(); i++) {
			if (myTurn().call().booleanValue()) {
				press('#');
			}
			press(game.dialog != null ? SOFT_LEFT : SOFT_RIGHT);
			Thread.sleep(1500);
		}
	}

	/** The map entry loads the battle stats (1011), the heartbeat (1012) carries each step. */
	@Test
	public void a_walk() throws Exception {
		assertEquals("TOWN", game.session.mapInfo.tag);
		assertEquals(9000, GameState.currentScreen.stats.wisdom);
		walkTo(10, 10);
		waitFor("the heartbeat with the new cell", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Integer) get(heroRecord(), "row")).intValue() == 10 && ((Integer) get(heroRecord(), "col")).intValue() == 10;
			}
		});
		// a held key walks on, its release stops the hero on the next cell
		display().keyPressed(LEFT);
		waitFor("two steps", at(10, 8));
		display().keyReleased(LEFT);
		Thread.sleep(600);
		assertEquals(8, game.session.player.getPosition().col);
	}

	/** The MERCHANT's option list; its TALK text is not in the map, so 2017 fetches it. */
	@Test
	public void b_talk() throws Exception {
		walkTo(5, 4);
		bump(UP);
		assertEquals("MERCHANT", get(game.selectList, "title"));
		Vector<?> items = (Vector<?>) get(game.selectList, "items");
		assertEquals("SHOP", ((MenuItem) items.elementAt(0)).label);
		assertEquals("TALK", ((MenuItem) items.elementAt(3)).label);
		assertEquals("", game.session.getCharacter().info.text);
		choose("TALK");
		waitFor("the talk", panelIs(HelpScreen.class));
		assertTrue(game.session.getCharacter().info.text.startsWith("GOOD DAY, WALKER."));
		press(FIRE);
		waitFor("the map", onTheMap());
	}

	/** Gather the HERB BUSH into a full bag, then with room; open the OLD CHEST. */
	@Test
	public void c_gather() throws Exception {
		Object hero = heroRecord();
		int slots = ((Integer) get(hero, "bagSlots")).intValue();
		set(hero, "bagSlots", Integer.valueOf(((List<?>) get(hero, "bag")).size()));
		walkTo(10, 4);
		bump(DOWN);
		choose("GATHER");
		waitFor("the loot", panelIs(BagScreen.class));
		assertEquals("HERB", GameState.getItem(0).name);
		press(FIRE);
		choose("PICK UP");
		waitFor("the bag is full", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return game.dialog == null && ((Boolean) get(game.panel, "confirmed")).booleanValue();
			}
		});
		assertEquals(1, GameState.getItemCount());
		assertEquals(0, count("HERB"));
		press(FIRE);
		assertFalse(((Boolean) get(game.panel, "confirmed")).booleanValue());
		set(hero, "bagSlots", Integer.valueOf(slots));
		press(FIRE);
		choose("PICK UP");
		waitFor("the map", onTheMap());
		assertEquals(1, count("HERB"));

		walkTo(10, 8);
		bump(DOWN);
		choose("OPEN");
		waitFor("the chest's loot", panelIs(BagScreen.class));
		assertEquals(3, GameState.getItemCount());
		press(FIRE);
		choose("PICK UP ALL");
		waitFor("the map", onTheMap());
		assertEquals(0, GameState.getItemCount());
		assertEquals(1, count("RELIVE MEDICAMENT"));
	}

	/**
	 * The SLIME with a HEALTH POTION and FIREBALL on hot keys. A rage class has no rage for
	 * the spell, the potion heals, the slime hits back; ESCAPE leaves; a second fight is won and
	 * its loot picked up, and the beaten slime leaves the map.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void d_fight() throws Exception {
		Object potion = stack("HEALTH POTION");
		set(potion, "hotCol", Integer.valueOf(1));
		set(potion, "hotRow", Integer.valueOf(0));
		((Map<Integer, int[]>) get(heroRecord(), "spellKeys")).put(Integer.valueOf(601), new int[] { 2, 0 });
		setHp(60);
		fightSlime();
		final Card me = game.session.player.info;
		assertEquals("HEALTH POTION", me.findItemAt((byte) 1, (byte) 0).name);
		final int potions = count("HEALTH POTION");
		assertEquals(potions, me.findItemAt((byte) 1, (byte) 0).rank);
		assertEquals(601, me.findSpriteAt((byte) 2, (byte) 0).width);
		assertEquals("FIREBALL", game.session.findTemplate(601).name);
		assertEquals(8000, game.session.getCharacter().info.stats.wisdom);

		press('7');
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog instanceof MessageBox;
			}
		});
		assertEquals(GameText.getBattleStatus((byte) (me.classId == 1 ? 6 : me.classId == 3 ? 7 : 5)), get(game.dialog, "text"));
		press(FIRE);
		// the potion heals 50, then the slime hits for its attack less a tenth of the armour
		press('3');
		waitFor("the next turn", myTurn());
		int hit = game.session.getCharacter().info.attack - me.stats.timer / 10;
		assertEquals(60 + 50 - Math.max(1, hit) + BattleFormula.hpRegen(me), me.stats.hp);
		assertEquals(potions - 1, me.findItemAt((byte) 1, (byte) 0).rank);

		press('#');
		waitFor("the escape question", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog instanceof MessageBox;
			}
		});
		press(SOFT_LEFT);
		waitFor("the map", onTheMap());
		assertEquals("8,8", pos());
		assertEquals(potions - 1, count("HEALTH POTION"));

		fightSlime();
		while (game.panel instanceof MonsterBattleScreen) {
			press('1');
			waitFor("the turn or the end", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return !(game.panel instanceof MonsterBattleScreen) || myTurn().call().booleanValue();
				}
			});
		}
		waitFor("the loot", panelIs(BagScreen.class));
		assertEquals("HERB", GameState.getItem(0).name);
		press(FIRE);
		choose("PICK UP");
		waitFor("the map", onTheMap());
		assertEquals(2, count("HERB"));
		assertEquals(0, MapRenderer.getMapGrid().getValue(11, 15, 0));
	}

	/**
	 * The gate on TOWN's right edge (NO steps back, YES goes to FIELD), FIELD's gate to a
	 * map that is not there, and FIELD's portal back. The walking key is still held when the
	 * prompt opens; the hero stands still on arrival.
	 */
	@Test
	public void e_changeMap() throws Exception {
		walkTo(8, 18);
		hold(RIGHT);
		assertEquals(1, game.nextAction);
		press(SOFT_RIGHT);
		Thread.sleep(500);
		assertNull(game.dialog);
		assertEquals("8,18", pos());

		hold(RIGHT);
		press(SOFT_LEFT);
		arrive("FIELD");

		// FIELD's right edge leads to a map the world does not have: after the refusal the hero
		// plays on, still on the gate, so the question comes again
		walkTo(8, 18);
		hold(RIGHT);
		press(SOFT_LEFT);
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return game.dialog instanceof MessageBox && GameText.getErrorMessage((byte) 5).equals(get(game.dialog, "text"));
			}
		});
		press(FIRE);
		waitFor("the question again", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog instanceof MessageBox && game.nextAction == 1 && game.phase == 2;
			}
		});
		press(SOFT_RIGHT);
		waitFor("the hero off the gate", at(8, 18));

		walkTo(14, 5);
		hold(LEFT);
		assertEquals(2, game.nextAction);
		press(SOFT_LEFT);
		arrive("TOWN");
		assertEquals("16,12", pos());
	}

	/**
	 * Killed by the slime; RELIVE HERE uses the RELIVE MEDICAMENT from the chest, the next
	 * time there is none (the box offers the shop), and RELIVE goes back to town.
	 */
	@Test
	public void f_die() throws Exception {
		final int max = GameState.currentScreen.stats.maxHp;
		setHp(1);
		fightSlime();
		press('1');
		waitFor("the countdown", dead());
		final String place = pos();
		press(SOFT_LEFT);
		waitFor("the revival", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return GameState.currentScreen.stats.hp == max && game.dialog == null;
			}
		});
		assertEquals(place, pos());
		assertEquals(0, count("RELIVE MEDICAMENT"));

		setHp(1);
		fightSlime();
		press('1');
		waitFor("the countdown", dead());
		press(SOFT_LEFT);
		waitFor("no medicament", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return game.dialog instanceof MessageBox && GameText.getErrorMessage((byte) 98).equals(get(game.dialog, "text"));
			}
		});
		press(SOFT_RIGHT);
		arrive("TOWN");
		assertEquals("8,8", pos());
		assertEquals(max, GameState.currentScreen.stats.hp);
	}

	/** A new player in the heartbeat stands on the cell the reply carries; gone, it leaves the grid. */
	@Test
	public void g_otherPlayerStandsWhereTheServerSays() throws Exception {
		Object world = get(server, "world");
		Method make = null;
		for (Method m : world.getClass().getDeclaredMethods()) {
			if (m.getName().equals("newChara")) {
				make = m;
			}
		}
		make.setAccessible(true);
		Object other = make.invoke(world, get(heroRecord(), "account"), "visitor", Integer.valueOf(2), Integer.valueOf(2), Integer.valueOf(1));
		set(other, "map", "TOWN");
		set(other, "row", Integer.valueOf(6));
		set(other, "col", Integer.valueOf(10));
		set(other, "session", "visitor");
		set(other, "seen", Long.valueOf(System.currentTimeMillis() + 600000L));
		final int id = ((Integer) get(other, "id")).intValue();
		waitFor("the visitor", new Callable<Boolean>() {
			public Boolean call() {
				return game.session.getMember(id) != null;
			}
		});
		GameCharacter visitor = game.session.getMember(id);
		assertEquals(6, visitor.getPosition().row);
		assertEquals(10, visitor.getPosition().col);
		assertEquals(visitor.getWeight(), (short) MapRenderer.getMapGrid().getValue(6, 10, 2));
		set(other, "session", null);
		waitFor("the visitor to leave", new Callable<Boolean>() {
			public Boolean call() {
				return game.session.getMember(id) == null;
			}
		});
		assertEquals(0, MapRenderer.getMapGrid().getValue(6, 10, 0));
	}

	// ---- walking

	static Callable<Boolean> at(final int row, final int col) {
		return new Callable<Boolean>() {
			public Boolean call() {
				TilePos p = game.session.player.getPosition();
				return p.row == row && p.col == col;
			}
		};
	}

	/** Walks into what stands beside the hero: the key is released once something opened. */
	static void bump(int key) throws Exception {
		display().keyPressed(key);
		waitFor("what the hero met", new Callable<Boolean>() {
			public Boolean call() {
				return game.selectList != null || game.dialog != null || game.panel != null;
			}
		});
		display().keyReleased(key);
	}

	/** Walks on with the key held until a prompt opens, then lets it go (the prompt swallows it). */
	static void hold(int key) throws Exception {
		display().keyPressed(key);
		waitFor("the prompt", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog instanceof MessageBox;
			}
		});
		Thread.sleep(200);
		display().keyReleased(key);
	}

	/** After a YES on a map change: the new map is up and the hero stands where it arrived. */
	static void arrive(final String map) throws Exception {
		waitFor(map, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return map.equals(game.session.mapInfo.tag) && onTheMap().call().booleanValue();
			}
		});
		String arrival = pos();
		Thread.sleep(800);
		assertEquals(arrival, pos());
	}

	// ---- fighting

	/** Walks up to the SLIME and into it; the battle dice always roll 500 of 0..999. */
	static void fightSlime() throws Exception {
		walkTo(10, 15);
		bump(DOWN);
		waitFor("the battle", myTurn());
		set(game.panel, "random", new Random() {
			public int nextInt() {
				return 500;
			}
		});
	}

	static Callable<Boolean> myTurn() {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return game.dialog == null && game.panel instanceof MonsterBattleScreen && ((Byte) get(game.panel, "phase")).byteValue() == 2
						&& ((Byte) get(game.panel, "steps")).byteValue() == 0 && ((Byte) get(game.panel, "waitingForResult")).byteValue() == 0;
			}
		};
	}

	static Callable<Boolean> dead() {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return game.panel == null && ((Byte) get(game, "dialogState")).byteValue() == 4 && GameState.currentScreen.stats.hp == 0;
			}
		};
	}

	/** Sets the hero's hp in the stand-in and waits for the heartbeat to bring it. */
	static void setHp(final int hp) throws Exception {
		set(heroRecord(), "hp", Integer.valueOf(hp));
		waitFor("hp " + hp, new Callable<Boolean>() {
			public Boolean call() {
				return GameState.currentScreen.stats.hp == hp;
			}
		});
	}

}
