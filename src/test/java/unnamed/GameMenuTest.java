package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * CHARACTER (status, equip, bag, quests), spells, skills, hot keys, item mall, coin exchange
 * and looking at a character, one hero from the map
 * enterWorld reaches; then the rules those screens rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest extends GameHarness {

	@BeforeClass
	public static void start() throws Exception {
		startInWorld("menus");
	}

	/** STATUS (3008), then key 3 to EQUIP (3010): the stats the server sent, the sword worn. */
	@Test
	public void a1_status() throws Exception {
		gameMenu("CHARACTER", "STATUS");
		waitFor("the status screen", panelIs(BattleStatusScreen.class));
		int base = 5 + ((Integer) get(heroRecord(), "level")).intValue();
		int cls = ((Integer) get(heroRecord(), "cls")).intValue();
		// STRENGTH and STAMINA rows, as the stand-in's STATS put them
		assertEquals(base + (cls == 1 ? 4 : 0), GameState.currentScreen.stats.attackLow);
		assertEquals(base + 2, GameState.currentScreen.stats.accuracy);
		shot();
		press(DOWN, DOWN);
		assertTrue(((Integer) get(game.panel, "scrollOffset")).intValue() < 0);
		press('3');
		waitFor("the equipment", panelIs(EquipMenuScreen.class));
		assertEquals("BRONZE SWORD", GameState.currentScreen.getItemAt(6).name);
		shot();
	}

	/** EQUIP (3049): take the sword off, a full bag refused, put it back on; VIEW. */
	@Test
	public void a2_equip() throws Exception {
		press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		choose(FIRE, "VIEW");
		waitFor("the item view", overlayIs(ItemMakeScreen.class));
		assertEquals("BRONZE SWORD", GameState.selectedItem.name);
		shot();
		press(SOFT_RIGHT);
		// the mistake 3049 checks: no room in the bag for what comes off
		List<?> bag = (List<?>) get(heroRecord(), "bag");
		int slots = ((Integer) get(heroRecord(), "bagSlots")).intValue();
		set(heroRecord(), "bagSlots", Integer.valueOf(bag.size()));
		choose(FIRE, "UNEQUIP");
		waitFor("the refusal", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 69), boxText());
		dismissBox();
		set(heroRecord(), "bagSlots", Integer.valueOf(slots));
		assertNotNull(GameState.currentScreen.getItemAt(6));
		choose(FIRE, "UNEQUIP");
		waitFor("the sword off", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.currentScreen.getItemAt(6) == null;
			}
		});
		assertNull(((Object[]) get(heroRecord(), "equip"))[6]);
		choose(FIRE, "EQUIP");
		waitFor("the bag to pick from", overlayIs(InventoryMenu.class));
		bagSelect("BRONZE SWORD");
		choose(FIRE, "EQUIP");
		waitFor("the sword on", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.overlay == null && GameState.currentScreen.getItemAt(6) != null;
			}
		});
		assertEquals("BRONZE SWORD", get(get(((Object[]) get(heroRecord(), "equip"))[6], "tpl"), "name"));
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/**
	 * BAG (3001): a potion used (5004), a recipe whose profession is missing refused
	 * (5005 status 10), a spell book learned (5005), the pay-map scroll (5011), a box opened
	 * (5007), part of a stack given up (5002), a hot key set (3027, 3028), the quest item (5001).
	 */
	@Test
	public void a3_bag() throws Exception {
		openBag();
		shot();
		bagSelect("HEALTH POTION");
		choose(FIRE, "USE");
		waitFor("one potion used", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && bagItem("HEALTH POTION").rank == 2;
			}
		});
		assertEquals(2, count("HEALTH POTION"));

		bagSelect("RECIPE: HERB TONIC");
		choose(FIRE, "USE");
		waitFor("the refusal", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 95) + "ALCHEMY AT FIRST.", boxText());
		dismissBox();

		bagSelect("SPELLBOOK: HEAL");
		choose(FIRE, "USE");
		waitFor("the book used", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && bagItem("SPELLBOOK: HEAL") == null;
			}
		});
		assertTrue(((List<?>) get(heroRecord(), "spells")).contains(Integer.valueOf(602)));

		bagSelect("PAY-MAP SCROLL");
		choose(FIRE, "USE");
		waitFor("the pay maps", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 99), boxText());
		dismissBox();
		assertEquals(Boolean.TRUE, get(heroRecord(), "payMap"));

		// one of the two potions left given up: the count (the whole stack at first) lowered with LEFT
		bagSelect("HEALTH POTION");
		choose(FIRE, "GIVE UP");
		waitFor("the give-up screen", overlayIs(ItemMakeScreen.class));
		assertEquals(2, GameState.selectedItem.selectedCount);
		press(LEFT, LEFT);
		assertEquals(1, GameState.selectedItem.selectedCount);
		shot();
		press(FIRE);
		waitFor("one potion dropped", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.overlay == null && bagItem("HEALTH POTION").rank == 1;
			}
		});
		assertEquals(1, count("HEALTH POTION"));

		bagSelect("HEALTH POTION");
		choose(FIRE, "HOTKEY");
		waitFor("the hot-key grid", overlayIs(MainMenuScreen.class));
		press(FIRE);
		waitFor("the hot key set", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 42), boxText());
		dismissBox();
		Object potion = stack("HEALTH POTION");
		assertEquals(1, ((Integer) get(potion, "hotCol")).intValue());
		assertEquals(0, ((Integer) get(potion, "hotRow")).intValue());

		bagSelect("OLD LETTER");
		choose(FIRE, "USE");
		waitFor("the letter's quest", overlayIs(QuestDetailPanel.class));
		assertEquals("THE OLD LETTER", GameState.currentQuest.title);
		shot();
		press(SOFT_LEFT);
		waitFor("the quest taken", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return game.dialog == null && ((Map<?, ?>) get(heroRecord(), "quests")).containsKey(Integer.valueOf(903));
			}
		});

		bagSelect("TREASURE BOX");
		choose(FIRE, "OPEN");
		waitFor("the box's loot", panelIs(BagScreen.class));
		assertEquals(2, ((List<?>) get(heroRecord(), "loot")).size());
		assertNull(stack("TREASURE BOX"));
		shot();
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/** QUESTS (3002), INFORMATION (3004), ABANDON (3005). */
	@Test
	public void a4_quests() throws Exception {
		openBag();
		press('3');
		waitFor("the quest log", panelIs(QuestListScreen.class));
		assertEquals(1, GameState.currentScreen.getUnionCount());
		assertEquals("THE OLD LETTER", GameState.currentScreen.getUnion(0).title);
		shot();
		choose(FIRE, "INFORMATION");
		waitFor("the quest's text", overlayIs(QuestDetailPanel.class));
		assertEquals("TALK TO THE ELDER.", GameState.currentQuest.notice);
		shot();
		press(SOFT_RIGHT);
		choose(FIRE, "ABANDON");
		waitFor("the question", boxShown());
		press(SOFT_LEFT);
		waitFor("the quest dropped", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return game.dialog == null && GameState.currentScreen.getUnionCount() == 0
						&& ((Map<?, ?>) get(heroRecord(), "quests")).isEmpty();
			}
		});
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/** SPELL, the three tabs (3014) with keys 3 and 1, a spell's VIEW. */
	@Test
	public void a5_spells() throws Exception {
		gameMenu("SPELL", "INHERENT");
		waitFor("the spell list", panelIs(SpellListScreen.class));
		assertEquals(0, GameState.currentScreen.getSpriteCount());
		shot();
		press('3');
		waitFor("the passive tab", tab(1));
		press('3');
		waitFor("the active tab", tab(2));
		assertEquals(2, GameState.currentScreen.getSpriteCount());
		assertEquals("FIREBALL", GameState.currentScreen.getSprite(0).name);
		assertEquals("HEAL", GameState.currentScreen.getSprite(1).name);
		choose(FIRE, "VIEW");
		waitFor("the spell", overlayIs(MissionDetailScreen.class));
		assertEquals("FIREBALL", GameState.selectedArmor.name);
		shot();
		press(SOFT_RIGHT);
		press('1');
		waitFor("the passive tab", tab(1));
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/** HOT KEY (3027) shows the potion set from the bag; a spell set (3014, 3028); a key cleared (3029). */
	@Test
	public void a6_hotKeys() throws Exception {
		gameMenu("HOT KEY");
		waitFor("the hot-key grid", panelIs(MainMenuScreen.class));
		Graphic potion = (Graphic) GameState.itemList.elementAt(0);
		assertEquals("HEALTH POTION", potion.name);
		assertEquals(1, potion.effectHandle.quality);
		assertEquals(0, potion.effectHandle.type);
		shot();
		press(RIGHT);
		choose(FIRE, "SET SPELL");
		waitFor("the spells to pick from", overlayIs(SpellListScreen.class));
		press(FIRE);
		waitFor("the spell set", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.overlay == null && GameState.armors != null && GameState.armors.size() == 1;
			}
		});
		SpriteTemplate spell = (SpriteTemplate) GameState.armors.elementAt(0);
		assertEquals("FIREBALL", spell.name);
		assertEquals(2, spell.layer);
		int[] cell = (int[]) ((Map<?, ?>) get(heroRecord(), "spellKeys")).get(Integer.valueOf(601));
		assertEquals(2, cell[0]);
		assertEquals(0, cell[1]);
		press(LEFT);
		choose(FIRE, "REMOVE");
		waitFor("the question", boxShown());
		press(SOFT_LEFT);
		waitFor("the key cleared", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.itemList.isEmpty();
			}
		});
		assertEquals(-1, ((Integer) get(stack("HEALTH POTION"), "hotCol")).intValue());
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/** Key 1 (3060) shows the hero's worn items with their icons. */
	@Test
	public void a7_lookAt() throws Exception {
		press('1');
		waitFor("the look-at panel", panelIs(GuildMemberPanel.class));
		assertEquals(1, GameState.frames.size());
		Asset sword = (Asset) GameState.frames.elementAt(0);
		assertEquals("BRONZE SWORD", sword.label);
		assertNotNull(sword.image);
		// the icon (the stand-in's plain 16x16 box) is painted in the row's bag cell
		Image screen = shot();
		int x = 5 + (GameAssets.bgBagImage.getWidth() / 2 - sword.image.getWidth()) / 2;
		int y = ((Integer) get(game.panel, "listTop")).intValue() + (GameAssets.bgBagImage.getHeight() - sword.image.getHeight()) / 2;
		assertEquals(rgb(sword.image, 8, 8), rgb(screen, x + 8, y + 8));
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/** SHOP (2020) by category with keys 3/1; BUY (2021) refused: nothing is paid. */
	@Test
	public void a8_itemMall() throws Exception {
		gameMenu("SHOP", "MEDICAMENTS");
		waitFor("the item mall", panelIs(InventoryScreen.class));
		assertEquals(names(GameState.itemList), "HEALTH POTION", GameState.getItem(0).name);
		shot();
		press('3');
		waitFor("the scrolls", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.cardIndex == 3 && "TOWN SCROLL".equals(GameState.getItem(0).name);
			}
		});
		press(DOWN, DOWN);
		press(FIRE);
		waitFor("the buy screen", overlayIs(ItemMakeScreen.class));
		assertEquals("SPELLBOOK: HEAL", GameState.selectedItem.name);
		press(FIRE);
		waitFor("the refusal", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 15), boxText());
		dismissBox();
		assertEquals(0, GameState.currentScreen.stats.bloodCoin);
		assertNull(stack("SPELLBOOK: HEAL"));
		press(SOFT_RIGHT, SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/**
	 * CHARGE (9004) shows no Starleaf coins, so no Blood Coin can be asked for; with three
	 * Starleaf coins the exchange (9005) is refused by the server and its text shown.
	 */
	@Test
	public void a9_charge() throws Exception {
		gameMenu("CHARGE", "EXCHANGE");
		waitFor("the exchange", panelIs(CoinExchangeScreen.class));
		assertEquals(0, GameState.coinValues[0]);
		assertEquals(10, GameState.coinValues[1]);
		shot();
		hold(RIGHT);
		assertEquals(0, ((Integer) get(game.panel, "amount")).intValue());
		press(FIRE);
		waitFor("the check", boxShown());
		assertEquals("PLEASE INPUT BLOOD COIN.", boxText());
		dismissBox();
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
		// what a balance of three coins would allow: the server still refuses
		gameMenu("CHARGE", "EXCHANGE");
		waitFor("the exchange", panelIs(CoinExchangeScreen.class));
		GameState.coinValues[0] = 3;
		set(game.panel, "maxExchange", Integer.valueOf(30));
		hold(RIGHT);
		int amount = ((Integer) get(game.panel, "amount")).intValue();
		assertTrue(amount > 0 && amount <= 30 && amount % 10 == 0);
		press(FIRE);
		waitFor("the refusal", boxShown());
		assertEquals("YOU HAVE NO STARLEAF COINS TO EXCHANGE.", boxText());
		dismissBox();
		assertEquals(0, GameState.currentScreen.stats.bloodCoin);
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/**
	 * SKILL: none learned yet (P16); alchemy and enchanting learned from their NPCs; MAKE
	 * without the materials refused (E22), then made (3015, 3016); a worn sword enchanted (3001,
	 * 3017); after a map change (town scroll, 5008/5009) the professions are listed once.
	 */
	@Test
	public void b1_skills() throws Exception {
		gameMenu("SKILL");
		waitFor("the notice", boxShown());
		assertEquals(GameText.getPromptMessage((byte) 16), boxText());
		dismissBox();
		// the town scroll brings the hero to the town's return point, beside the trainers
		give(105, 1);
		useTownScroll();
		walk(UP, 3);
		talkTo(UP, "PROFESSIONS");
		waitFor("the trainer's list", panelIs(TraineeListScreen.class));
		press(FIRE);
		waitFor("alchemy learned", boxShown());
		dismissBox();
		choose(FIRE, "TRAIN");
		waitFor("the recipe learned", boxShown());
		dismissBox();
		assertTrue(((List<?>) get(heroRecord(), "recipes")).contains(Integer.valueOf(801)));
		press(SOFT_RIGHT);
		walk(DOWN, 3);
		walk(LEFT, 5);
		talkTo(LEFT, "PROFESSIONS");
		waitFor("the enchanter's list", panelIs(TraineeListScreen.class));
		press(FIRE);
		waitFor("enchanting learned", boxShown());
		dismissBox();
		choose(FIRE, "TRAIN");
		waitFor("the recipe learned", boxShown());
		dismissBox();
		press(SOFT_RIGHT);
		assertEquals(2, GameState.currentScreen.getSlotCount());

		gameMenu("SKILL", "ALCHEMY");
		waitFor("the recipes", panelIs(RecipeScreen.class));
		assertEquals("HERB TONIC", GameState.currentScreen.getEntry(0).description);
		shot();
		choose(FIRE, "MAKE");
		waitFor("the refusal", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 22), boxText());
		dismissBox();
		press(SOFT_RIGHT);
		give(301, 2);
		give(302, 1);
		Object sword = give(201, 1);
		set(sword, "dur", Integer.valueOf(10));
		gameMenu("SKILL", "ALCHEMY");
		waitFor("the recipes", panelIs(RecipeScreen.class));
		choose(FIRE, "MAKE");
		waitFor("the tonic made", overlayIs(ItemMakeScreen.class));
		assertEquals("HERB TONIC", GameState.selectedItem.name);
		assertEquals(1, count("HERB TONIC"));
		assertEquals(0, count("HERB"));
		assertEquals(1, GameState.currentScreen.findSlot(8)[1]);
		assertEquals(Integer.valueOf(1), ((Map<?, ?>) get(heroRecord(), "professions")).get(Integer.valueOf(8)));
		shot();
		press(SOFT_RIGHT);
		press('3');
		waitFor("the enchanting recipes", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.skillGradeId == 9 && GameState.currentScreen.getEntryCount() == 1;
			}
		});
		choose(FIRE, "ENCHANT");
		waitFor("the bag to pick from", overlayIs(InventoryMenu.class));
		bagSelect("BRONZE SWORD");
		press(SOFT_LEFT);
		waitFor("the enchanting done", boxShown());
		assertEquals(GameText.getPromptMessage((byte) 47) + "1.", boxText());
		dismissBox();
		assertEquals(40, ((Integer) get(sword, "dur")).intValue());
		assertEquals(0, count("IRON ORE"));
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());

		give(105, 1);
		useTownScroll();
		assertEquals(2, GameState.currentScreen.getSlotCount());
		assertTrue(GameState.currentScreen.stats.attackLow > 0);
	}

	/** Repair (3013, at the merchant's REPAIR): the worn sword, refused without the money, then mended. */
	@Test
	public void b2_repair() throws Exception {
		walk(UP, 3);
		walk(LEFT, 4);
		talkTo(UP, "REPAIR");
		waitFor("the equipment to repair", panelIs(EquipMenuScreen.class));
		Object sword = ((Object[]) get(heroRecord(), "equip"))[6];
		assertEquals(30, ((Integer) get(sword, "dur")).intValue());
		press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		Object gold = get(heroRecord(), "gold");
		set(heroRecord(), "gold", Integer.valueOf(0));
		choose(FIRE, "REPAIR");
		waitFor("the refusal", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 15), boxText());
		dismissBox();
		set(heroRecord(), "gold", gold);
		choose(FIRE, "REPAIR");
		waitFor("the sword mended", new Callable<Boolean>() {
			public Boolean call() {
				ItemDetails details = GameState.currentScreen.getItemAt(6).soundHandle;
				return game.dialog == null && details.weight == details.durability;
			}
		});
		assertEquals(40, ((Integer) get(sword, "dur")).intValue());
		assertEquals(((Integer) gold).intValue() - 10, ((Integer) get(heroRecord(), "gold")).intValue());
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/**
	 * The bag's item menus (InventoryMenu): USE by the item's use tier, HOTKEY only for an
	 * unassigned hot-key tier, OPEN for a box, GIVE UP for a droppable item, EQUIP only at the
	 * required level and not when broken, and in the equip-slot bag only for the chosen slot.
	 */
	@Test
	public void c1_bagMenuRules() throws Exception {
		Card hero = GameState.currentScreen;
		hero.refresh();
		hero.addItem(usable("POTION", 1, 3, true));
		hero.addItem(usable("SCROLL", 6, 1, false));
		Graphic keyed = usable("KEYED", 1, 2, false);
		keyed.effectHandle.quality = 1;
		keyed.effectHandle.type = 0;
		hero.addItem(keyed);
		hero.addItem(usable("BOX", 7, 1, false));
		hero.addItem(wearable("SWORD", 1, 4, 40));
		hero.addItem(wearable("HIGH SWORD", hero.level + 1, 4, 40));
		hero.addItem(wearable("BROKEN SWORD", 1, 4, 0));
		hero.addItem(wearable("SHIELD", 1, 5, 40));
		Graphic quest = new Graphic();
		quest.kind = 4;
		hero.addItem(quest);
		try {
			InventoryMenu bag = new InventoryMenu(game, (byte) 0);
			String[] menus = { "VIEW USE GIVE UP HOTKEY", "VIEW USE", "VIEW", "VIEW OPEN", "VIEW EQUIP", "VIEW", "VIEW",
					"VIEW EQUIP", "VIEW USE" };
			for (int i = 0; i < menus.length; i++) {
				assertEquals("item " + i, menus[i], labels(bag));
				bag.keyPressed(DOWN);
			}
			GameState.equipSlot = 6;
			InventoryMenu forSlot = new InventoryMenu(game, (byte) 8);
			for (int i = 0; i < 4; i++) {
				forSlot.keyPressed(DOWN);
			}
			assertEquals("VIEW EQUIP", labels(forSlot));
			forSlot.keyPressed(DOWN);
			forSlot.keyPressed(DOWN);
			forSlot.keyPressed(DOWN);
			assertEquals("SHIELD", GameState.currentScreen.getItem(((Byte) get(forSlot, "selected")).byteValue()).name);
			assertEquals("VIEW", labels(forSlot));
		} finally {
			GameState.equipSlot = -1;
			hero.refresh();
		}
	}

	/**
	 * Grid cursors: the item mall moves one cell with UP/DOWN and a row with LEFT/RIGHT; the
	 * hot-key grid keeps off its fixed first and last columns and wraps LEFT/RIGHT between rows.
	 */
	@Test
	public void c2_gridCursors() throws Exception {
		GameState.itemList = new Vector<Object>();
		for (int i = 0; i < 8; i++) {
			GameState.addItem(usable("GOOD " + i, 1, 1, false));
		}
		InventoryScreen mall = new InventoryScreen(game);
		int[] keys = { DOWN, RIGHT, RIGHT, LEFT, UP, LEFT };
		int[] cells = { 1, 6, 6, 1, 0, 0 };
		for (int i = 0; i < keys.length; i++) {
			mall.keyPressed(keys[i]);
			assertEquals("mall key " + i, cells[i], ((Byte) get(mall, "selectedIndex")).byteValue());
		}
		GameState.itemList.removeAllElements();

		MainMenuScreen grid = new MainMenuScreen(game, (byte) 1);
		int[] gridKeys = { LEFT, UP, RIGHT, RIGHT, RIGHT, RIGHT, LEFT, DOWN, DOWN, DOWN, RIGHT };
		String[] at = { "1,0", "1,0", "2,0", "3,0", "4,0", "1,1", "4,0", "4,1", "4,2", "4,2", "4,2" };
		for (int i = 0; i < gridKeys.length; i++) {
			grid.keyPressed(gridKeys[i]);
			assertEquals("grid key " + i, at[i], GameState.cursor[0] + "," + GameState.cursor[1]);
		}
		GameState.cursor = null;
	}

	/**
	 * The recipe list colours each recipe by the profession's points less the recipe's required
	 * points: below 0 red, then orange, yellow and green in steps of 25.
	 */
	@Test
	public void c3_recipeColours() throws Exception {
		short[] alchemy = GameState.currentScreen.findSlot(8);
		short points = alchemy[1];
		alchemy[1] = 50;
		GameState.skillGradeId = 8;
		Card hero = GameState.currentScreen;
		hero.clearEntries();
		int[] required = { 0, 60, 40, 20, 0 };
		TextFont[] fonts = { null, Fonts.red, Fonts.orange, Fonts.yellow, Fonts.green };
		for (int i = 0; i < required.length; i++) {
			Inventory recipe = new Inventory();
			recipe.description = "RECIPE";
			recipe.level = (short) required[i];
			hero.addEntry(recipe);
		}
		try {
			Image screen = Image.createImage(176, 208);
			new RecipeScreen(game).paint(screen.getGraphics());
			int rowHeight = Fonts.orange.ascent + 4;
			int y = GameAssets.bgLabelImage.getHeight() + 3 + GameAssets.bgBtnImage.getHeight() + 4;
			for (int i = 1; i < fonts.length; i++) {
				for (int f = 1; f < fonts.length; f++) {
					assertEquals("row " + i + ", font " + f, f == i, hasColour(screen, y + i * rowHeight, fonts[i].ascent, colour(fonts[f])));
				}
			}
		} finally {
			alchemy[1] = points;
			hero.clearEntries();
		}
	}

	// ---- helpers

	/** Gives the hero items in the stand-in's world (what gathering or buying would bring); returns the stack. */
	static Object give(int itemId, int count) throws Exception {
		Object world = get(server, "world");
		Object tpl = ((Map<?, ?>) get(world, "items")).get(Integer.valueOf(itemId));
		for (Method m : world.getClass().getDeclaredMethods()) {
			if (m.getName().equals("give") && m.getParameterTypes().length == 3) {
				m.setAccessible(true);
				m.invoke(world, heroRecord(), tpl, Integer.valueOf(count));
				List<?> bag = (List<?>) get(heroRecord(), "bag");
				return bag.get(bag.size() - 1);
			}
		}
		throw new AssertionError("no give");
	}

	/** The client's bag stack of that name (GameState.currentScreen's items), or null. */
	static Graphic bagItem(String name) {
		for (int i = 0; i < GameState.currentScreen.getItemCount(); i++) {
			if (name.equals(GameState.currentScreen.getItem(i).name)) {
				return GameState.currentScreen.getItem(i);
			}
		}
		return null;
	}

	/** Opens the left-soft-key game menu and picks the entries by their labels. */
	static void gameMenu(String... labels) throws Exception {
		waitFor("the map", onTheMap());
		press(SOFT_LEFT);
		for (String label : labels) {
			choose(label);
		}
	}

	/** Presses the key that opens a menu, then picks the entry by its label. */
	static void choose(int key, String label) throws Exception {
		waitFor("no dialog", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.selectList == null;
			}
		});
		press(key);
		choose(label);
	}

	/** Uses a town scroll from the bag (5008), picks the town (5009) and waits for the map. */
	static void useTownScroll() throws Exception {
		openBag();
		bagSelect("TOWN SCROLL");
		choose(FIRE, "USE");
		waitFor("the destinations", overlayIs(TransporterScreen.class));
		press(FIRE);
		waitFor("the town", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return GameState.getScreenId() == 2 && game.session.player != null && onTheMap().call().booleanValue();
			}
		});
	}

	/** Walks the hero tiles cells with an arrow key, a step at a time. */
	static void walk(int key, int tiles) throws Exception {
		for (int i = 0; i < tiles; i++) {
			step(key);
		}
	}

	/** Walks into the NPC beside the hero and picks an entry of its menu. */
	static void talkTo(int key, String entry) throws Exception {
		for (int i = 0; i < 5 && game.selectList == null; i++) {
			press(key);
			Thread.sleep(300);
		}
		choose(entry);
	}

	/** Opens the bag with key 0 from the map. */
	static void openBag() throws Exception {
		waitFor("the map", onTheMap());
		press('0');
		waitFor("the bag", panelIs(InventoryMenu.class));
	}

	/** Moves the cursor of the bag on top to the stack of that name. */
	static void bagSelect(String name) throws Exception {
		waitFor("the bag on top", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.selectList == null && top() instanceof InventoryMenu;
			}
		});
		int index = -1;
		for (int i = 0; i < GameState.currentScreen.getItemCount(); i++) {
			if (name.equals(GameState.currentScreen.getItem(i).name)) {
				index = i;
			}
		}
		assertTrue(name + " not in the bag", index >= 0);
		for (int b; (b = ((Byte) get(top(), "selected")).byteValue()) != index;) {
			press(b < index ? DOWN : UP);
		}
	}

	static BaseScreen top() {
		return game.secondaryOverlay != null ? game.secondaryOverlay : game.overlay != null ? game.overlay : game.panel;
	}

	/** Holds a key down for a few frames (the coin amount steps while it is held). */
	static void hold(int key) throws InterruptedException {
		display().keyPressed(key);
		Thread.sleep(300);
		display().keyReleased(key);
		Thread.sleep(100);
	}

	/** Paints the screen's layers into an image as the game does; a layer that throws fails the test. */
	static Image shot() {
		Image image = Image.createImage(176, 208);
		Graphics g = image.getGraphics();
		BaseScreen[] layers = { game.panel, game.overlay, game.secondaryOverlay };
		for (int i = 0; i < layers.length; i++) {
			if (layers[i] != null) {
				layers[i].paint(g);
			}
		}
		return image;
	}

	static Graphic usable(String name, int use, int tier, boolean droppable) {
		Graphic item = new Graphic();
		item.name = name;
		item.kind = 1;
		item.rank = 1;
		item.poisoned = droppable;
		item.effectHandle = new ItemData();
		item.effectHandle.kind = (byte) use;
		item.effectHandle.tier = (byte) tier;
		item.effectHandle.quality = -1;
		item.effectHandle.type = -1;
		return item;
	}

	static Graphic wearable(String name, int level, int equipType, int durability) {
		Graphic item = new Graphic();
		item.name = name;
		item.kind = 2;
		item.rank = 1;
		item.tier = (byte) level;
		item.soundHandle = new ItemDetails();
		item.soundHandle.level = 1;
		item.soundHandle.rarity = (byte) equipType;
		item.soundHandle.weight = (short) durability;
		item.soundHandle.durability = 40;
		return item;
	}

	static String labels(BaseScreen screen) throws Exception {
		StringBuffer b = new StringBuffer();
		Vector<?> items = (Vector<?>) get(screen, "items");
		for (int i = 0; i < items.size(); i++) {
			b.append(i == 0 ? "" : " ").append(((MenuItem) items.elementAt(i)).label);
		}
		return b.toString();
	}

	/** The colour a font draws most of its pixels in. */
	static int colour(TextFont font) {
		Image image = Image.createImage(60, 20);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 60, 20);
		font.drawString(g, "RECIPE", 0, 0, Graphics.LEFT | Graphics.TOP);
		Map<Integer, Integer> counts = new java.util.HashMap<Integer, Integer>();
		int best = 0, most = 0;
		for (int x = 0; x < 60; x++) {
			for (int y = 0; y < 20; y++) {
				int c = rgb(image, x, y);
				if (c != 0) {
					Integer n = counts.get(Integer.valueOf(c));
					int k = n == null ? 1 : n.intValue() + 1;
					counts.put(Integer.valueOf(c), Integer.valueOf(k));
					if (k > most) {
						most = k;
						best = c;
					}
				}
			}
		}
		return best;
	}

	static boolean hasColour(Image image, int top, int height, int colour) {
		for (int y = top; y < top + height; y++) {
			for (int x = 5; x < 100; x++) {
				if (rgb(image, x, y) == colour) {
					return true;
				}
			}
		}
		return false;
	}

	static String names(Vector<?> items) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			b.append(((Graphic) items.elementAt(i)).name).append(';');
		}
		return b.toString();
	}

	static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}

	static Callable<Boolean> tab(final int page) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.skillPage == page && game.panel instanceof SpellListScreen;
			}
		};
	}

}
