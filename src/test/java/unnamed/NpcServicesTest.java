/*
 * Drives one hero through the town NPCs' services: the MERCHANT's shop, selling and repair, the
 * TRAINER's spells and professions, the ENCHANTER, the BROKER's market and transporter, and the
 * ELDER's quests. Every test checks the client's screens (game.panel, overlay, dialog and
 * GameState) and also the server's hero record and world, read and written by reflection through
 * hero, setHero, get and set. The tests run in name order and share the hero, so gold, bag and
 * sales carry over: b_ expects 505 gold only because a_ leaves 500. Failures are forced by writing
 * fields such as gold, bagSlots, reqLevel and rewardCount, and the test restores each one before
 * it goes on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The services of the town's NPCs (MERCHANT, TRAINER, BROKER, ELDER, ENCHANTER),
 * each reached by walking the hero into the NPC; one hero, the services chained. Each also tries
 * the mistakes its code checks (money, a full bag, the level, a quest not done yet...).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcServicesTest extends GameHarness {

	/**
	 * Runs once for the whole class, so every test acts on the same hero, "trader", in the same
	 * world.
	 */
	@BeforeClass
	public static void start() throws Exception {
		startInWorld("trader");
	}

	/** Each job starts from the map: whatever an earlier failure left open is closed. */
	@Before
	public void backToTheMap() throws Exception {
		// Resets only the screens, so leftover menus cannot swallow this test's key presses; gold,
		// bag and sales keep whatever the last test left.
		closeToTheMap();
	}

	/** The MERCHANT's SHOP lists its goods (2001) and BUY (2006) takes the money. */
	@Test
	public void a_buyFromTheShop() throws Exception {
		talkTo(4, 4, "SHOP");
		waitFor("the shop", panelIs(ShopScreen.class));
		// The shop's 12 goods fit on one page, as the next assertion checks.
		assertEquals(12, game.session.getInventory().size());
		assertEquals("1/1", GameState.currentPage + "/" + GameState.pageCount);
		press(FIRE);
		assertTrue(game.overlay instanceof ItemMakeScreen);
		assertEquals("HEALTH POTION", GameState.selectedItem.name);
		// The item form's count must end at 2 after LEFT then RIGHT; the purchase below adds those
		// 2 potions.
		press(LEFT, RIGHT);
		assertEquals(2, GameState.selectedItem.selectedCount);
		press(FIRE);
		waitFor("the bought message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 32), boxText());
		dismissBox();
		// The client's shown gold and the server's record must agree after the purchase.
		assertEquals(480, GameState.currentScreen.stats.gold);
		assertEquals(480, hero("gold"));
		// The hero ends with 5 of item 101, so it held 3 before this buy.
		assertEquals(5, owned(heroRecord(), 101));

		// not enough money: 2006 answers 4
		setHero("gold", Integer.valueOf(5));
		press(FIRE, FIRE);
		waitFor("the money message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 15), boxText());
		dismissBox();
		// a full bag: 2006 answers 3
		setHero("gold", Integer.valueOf(500));
		// Setting bagSlots to the current bag size leaves no free slot, so buying the sword must
		// fail with message 10.
		setHero("bagSlots", Integer.valueOf(((List<?>) hero("bag")).size()));
		// SOFT_RIGHT leaves the item form; the seven RIGHTs then walk the shop list to the BRONZE
		// SWORD.
		press(SOFT_RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
		assertEquals("BRONZE SWORD", GameState.selectedItem.name);
		press(FIRE);
		waitFor("the bag message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 10), boxText());
		dismissBox();
		// The bag size is restored for later tests; the refused buy took no gold, so gold is still
		// 500.
		setHero("bagSlots", Integer.valueOf(20));
		assertEquals(500, hero("gold"));
		press(SOFT_RIGHT, SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/** SELL (5003) lists the bag (3001); the quest letter cannot be sold. */
	@Test
	public void b_sellToTheMerchant() throws Exception {
		talkTo(4, 4, "SELL");
		waitFor("the bag", panelIs(InventoryMenu.class));
		press(FIRE);
		waitFor("the item menu", menuShown());
		assertEquals("HEALTH POTION", GameState.selectedItem.name);
		choose("SELL");
		assertTrue(game.overlay instanceof ItemMakeScreen);
		// The SELL form starts at the whole stack, 5 potions.
		assertEquals(5, GameState.selectedItem.selectedCount);
		// The count stops at 1: four LEFTs take it from 5 to 1 and the fifth leaves it there, so
		// one potion is sold.
		press(LEFT, LEFT, LEFT, LEFT, LEFT, FIRE);
		// The sale is done once both the dialog and the overlay are gone.
		waitFor("the sale", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.overlay == null;
			}
		});
		assertEquals(4, GameState.currentScreen.getItem(0).rank);
		assertEquals(4, owned(heroRecord(), 101));
		// One potion sells for 5: 500 + 5 = 505.
		assertEquals(505, hero("gold"));

		// the quest letter (slot 10) offers no SELL
		press(RIGHT, RIGHT, FIRE);
		waitFor("the item menu", menuShown());
		assertEquals("OLD LETTER", GameState.selectedItem.name);
		// indexOf is -1 because SELL is missing from the comma-joined labels.
		assertEquals(-1, menuLabels().indexOf("SELL"));
		choose("CANCEL");
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/** REPAIR (3010, then 3013) mends the worn sword for money; nothing worn, no money. */
	@Test
	public void c_repairAtTheMerchant() throws Exception {
		talkTo(4, 4, "REPAIR");
		waitFor("the equipment", panelIs(EquipMenuScreen.class));
		// The keys pick equipment slot 6, the same index that the sword is read from in the
		// record's equip array and from getItemAt below.
		press(RIGHT, DOWN, DOWN, FIRE);
		waitFor("the repair menu", menuShown());
		// REPAIR is offered only while the selected item is worn.
		assertEquals("REPAIR,REPAIR ALL,CANCEL", menuLabels());
		choose("REPAIR");
		final Object sword = ((Object[]) hero("equip"))[6];
		waitFor("the repair", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The repair is done once the server's durability is back to 40. This is the same
				// value restored at the end of the test.
				return game.dialog == null && ((Integer) get(sword, "dur")).intValue() == 40;
			}
		});
		ItemDetails details = GameState.currentScreen.getItemAt(6).soundHandle;
		assertEquals(details.durability, details.weight);
		// The repair cost 10: 505 - 495.
		assertEquals(495, hero("gold"));

		// nothing worn any more: 3013 answers 3
		press(FIRE);
		waitFor("the repair menu", menuShown());
		// With the sword mended, REPAIR drops out of the menu; REPAIR ALL stays but is refused
		// with message 79.
		assertEquals("REPAIR ALL,CANCEL", menuLabels());
		choose("REPAIR ALL");
		waitFor("the message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 79), boxText());
		dismissBox();
		// worn again but no money: 3013 answers 4
		set(sword, "dur", Integer.valueOf(20));
		setHero("gold", Integer.valueOf(0));
		press(FIRE);
		waitFor("the repair menu", menuShown());
		choose("REPAIR ALL");
		waitFor("the message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 15), boxText());
		dismissBox();
		// The refused repair left the durability at 20.
		assertEquals(20, get(sword, "dur"));
		set(sword, "dur", Integer.valueOf(40));
		setHero("gold", Integer.valueOf(500));
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/** The TRAINER's SPELLS (2002) shows the fee; LEARN (2013); a level too low, no money. */
	@Test
	public void d_learnSpells() throws Exception {
		talkTo(4, 8, "SPELLS");
		waitFor("the spells", panelIs(ItemListScreen.class));
		// The trainer's Card holds the spell list, read through getSprite and getSpriteCount.
		final Card trainer = game.session.getCharacter().info;
		assertEquals("HEAL", trainer.getSprite(0).name);
		// Three spells are offered; learning HEAL removes it from the list, leaving 2.
		assertEquals(3, trainer.getSpriteCount());
		press(FIRE);
		waitFor("the spell menu", menuShown());
		assertEquals("VIEW,LEARN,CANCEL", menuLabels());
		choose("VIEW");
		assertTrue(game.overlay instanceof MissionDetailScreen);
		// hitX is the fee shown for HEAL: 500 - 25 leaves the 475 checked after LEARN.
		assertEquals(25, GameState.selectedArmor.hitX);
		press(SOFT_RIGHT, FIRE);
		waitFor("the spell menu", menuShown());
		choose("LEARN");
		waitFor("HEAL learned", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && trainer.getSpriteCount() == 2;
			}
		});
		// HEAL is stored in the record's spell list as id 602.
		assertTrue(((List<?>) hero("spells")).contains(Integer.valueOf(602)));
		assertEquals(475, hero("gold"));

		// POWER STRIKE needs level 2: no LEARN
		assertEquals("POWER STRIKE", trainer.getSprite(0).name);
		press(FIRE);
		waitFor("the spell menu", menuShown());
		// POWER STRIKE's menu has no LEARN because the hero is below its level.
		assertEquals("VIEW,CANCEL", menuLabels());
		choose("CANCEL");
		// IRON SKIN without money: 2013 answers 4
		setHero("gold", Integer.valueOf(0));
		// DOWN moves to IRON SKIN; with 0 gold LEARN must fail with message 15, and the list stays
		// at 2.
		press(DOWN, FIRE);
		waitFor("the spell menu", menuShown());
		choose("LEARN");
		waitFor("the message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 15), boxText());
		dismissBox();
		setHero("gold", Integer.valueOf(500));
		assertEquals(2, trainer.getSpriteCount());
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/** PROFESSIONS (2003): learn alchemy (2015), then a recipe (2016); no money; enchanting. */
	@Test
	public void e_learnProfessionsAndRecipes() throws Exception {
		talkTo(4, 8, "PROFESSIONS");
		waitFor("the profession", panelIs(TraineeListScreen.class));
		// selectedUnit is 8 for this trainer's profession, the same key looked for in the record's
		// professions map; the ENCHANTER's is 9.
		assertEquals(8, GameState.selectedUnit);
		// The panel opens on the profession itself; the recipe list shows only once the profession
		// is learned.
		assertFalse(((Boolean) get(game.panel, "showingList")).booleanValue());
		press(FIRE);
		waitFor("the message", boxShown());
		// Message 21 follows a successful learn here and after TRAIN below.
		assertEquals(GameText.getErrorMessage((byte) 21), boxText());
		dismissBox();
		assertTrue(((Map<?, ?>) hero("professions")).containsKey(Integer.valueOf(8)));
		assertTrue(((Boolean) get(game.panel, "showingList")).booleanValue());
		final Card trainer = game.session.getCharacter().info;
		assertEquals("HERB TONIC", trainer.getEntry(0).description);
		press(FIRE);
		waitFor("the recipe menu", menuShown());
		assertEquals("VIEW,TRAIN,CANCEL", menuLabels());
		choose("TRAIN");
		waitFor("the message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 21), boxText());
		dismissBox();
		assertTrue(((List<?>) hero("recipes")).contains(Integer.valueOf(801)));
		// The recipe cost 10: 500 - 10 = 490.
		assertEquals(490, hero("gold"));
		// The learned recipe leaves the trainer's list, so one entry remains.
		assertEquals(1, trainer.getEntryCount());

		// no money for the HEALTH POTION recipe: 2016 answers 4
		setHero("gold", Integer.valueOf(0));
		press(FIRE);
		waitFor("the recipe menu", menuShown());
		choose("TRAIN");
		waitFor("the message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 15), boxText());
		dismissBox();
		setHero("gold", Integer.valueOf(500));
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());

		// the ENCHANTER teaches the second profession
		talkTo(8, 2, "PROFESSIONS");
		waitFor("the profession", panelIs(TraineeListScreen.class));
		assertEquals(9, GameState.selectedUnit);
		press(FIRE);
		waitFor("the message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 21), boxText());
		dismissBox();
		assertEquals(2, ((Map<?, ?>) hero("professions")).size());
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/** The BROKER's MARKET: my sales (3047), consign from the bag (3044), take back (3048). */
	@Test
	public void f_consignAndTakeBack() throws Exception {
		talkTo(4, 12, "MARKET");
		waitFor("the market", panelIs(MarketScreen.class));
		// The panel is kept in a final local so the wait conditions can poll its private mode: '#'
		// sets mode 1 (my sales) and '*' sets mode 0 (browse).
		final BaseScreen market = game.panel;
		press('#');
		waitFor("my sales", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return game.dialog == null && ((Byte) get(market, "mode")).byteValue() == 1;
			}
		});
		// The hero has no sales yet.
		assertEquals(0, GameState.itemEntries.size());
		press(FIRE);
		waitFor("the bag", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.overlay instanceof InventoryMenu;
			}
		});
		press(FIRE);
		assertTrue(game.secondaryOverlay instanceof ConsignScreen);
		assertEquals("HEALTH POTION", GameState.selectedItem.name);
		assertEquals(4, GameState.selectedItem.selectedCount);
		// The form's cost starts at 40, the stack of 4 at 10 each.
		assertEquals(40, GameState.selectedItem.cost);
		// a price of nothing: the form's own check (prompt 48)
		press(DOWN, DOWN, RIGHT, RIGHT, -8, -8);
		assertEquals(0, GameState.selectedItem.cost);
		press(FIRE);
		waitFor("the message", boxShown());
		assertEquals(GameText.getPromptMessage((byte) 48), boxText());
		dismissBox();
		// Typing 2 and 5 sets the price to 25, the value found in the server's sale.
		press('2', '5', FIRE);
		waitFor("the message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 62), boxText());
		dismissBox();
		// The whole stack of 4 went on sale, so none is left in the bag.
		assertEquals(0, owned(heroRecord(), 101));
		assertFalse("the whole stack left the bag", "HEALTH POTION".equals(GameState.currentScreen.getItem(0).name));
		// This is the server's live sales list, so the removal later in the test shows in the same
		// object.
		List<?> sales = (List<?>) get(get(server, "world"), "sales");
		assertEquals(1, sales.size());
		assertEquals(25, get(sales.get(0), "price"));
		// The consign fee is price / 20 in integer division: 25 / 20 = 1, so 500 - 1 = 499.
		assertEquals(499, hero("gold"));

		// back in the market, my sales again (3047)
		press(SOFT_RIGHT, '*');
		waitFor("browse", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return game.dialog == null && ((Byte) get(market, "mode")).byteValue() == 0;
			}
		});
		press('#');
		waitFor("my sales", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return game.dialog == null && ((Byte) get(market, "mode")).byteValue() == 1;
			}
		});
		assertEquals(1, GameState.itemEntries.size());
		// The sale entry carries the item name in path, the count in columns and the price in
		// flags.
		SpriteInfo sale = (SpriteInfo) GameState.itemEntries.elementAt(0);
		assertEquals("HEALTH POTION", sale.path);
		assertEquals(4, sale.columns);
		assertEquals(25, sale.flags);
		press(FIRE);
		waitFor("the sale menu", menuShown());
		assertEquals("PUT ITEM,VIEW,REMOVE,CANCEL", menuLabels());
		choose("REMOVE");
		waitFor("the question", boxShown());
		// Prompt 32 asks for confirmation, and FIRE agrees.
		assertEquals(GameText.getPromptMessage((byte) 32), boxText());
		press(FIRE);
		waitFor("taken back", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.itemEntries.isEmpty();
			}
		});
		assertEquals(0, sales.size());
		// The taken-back stack returns whole: 4 potions.
		assertEquals(4, owned(heroRecord(), 101));
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/** Browse (3045) shows another seller's goods, SEARCH filters them, BUY (3046). */
	@Test
	public void g_browseSearchAndBuy() throws Exception {
		// Both sales come from the same SELLER character; the first call creates it and the second
		// reuses it.
		final Object seller = sell(203, 40);
		sell(302, 30);
		talkTo(4, 12, "MARKET");
		waitFor("the market", panelIs(MarketScreen.class));
		// Browse lists both sales, and the shield comes first.
		assertEquals(2, GameState.itemEntries.size());
		SpriteInfo shield = (SpriteInfo) GameState.itemEntries.elementAt(0);
		assertEquals("WOODEN SHIELD", shield.path);
		assertEquals("SELLER", shield.name);
		press(FIRE);
		waitFor("the sale menu", menuShown());
		assertEquals("SEARCH,VIEW,BUY,CANCEL", menuLabels());
		choose("SEARCH");
		assertTrue(game.overlay instanceof SearchItemScreen);
		// The text "ore" leaves only the IRON ORE.
		type("ore");
		press(FIRE);
		waitFor("the search result", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.overlay == null && GameState.itemEntries.size() == 1;
			}
		});
		assertEquals("IRON ORE", ((SpriteInfo) GameState.itemEntries.elementAt(0)).path);
		press(FIRE);
		waitFor("the sale menu", menuShown());
		choose("VIEW");
		waitFor("the item", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.overlay instanceof ItemMakeScreen;
			}
		});
		assertEquals("IRON ORE", GameState.selectedItem.name);
		press(SOFT_RIGHT);
		// the ore is sold meanwhile: 3046 answers 5
		((List<?>) get(get(server, "world"), "sales")).remove(1);
		press(FIRE);
		waitFor("the sale menu", menuShown());
		choose("BUY");
		waitFor("the message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 63), boxText());
		dismissBox();

		// every category again: the shield
		press(FIRE);
		waitFor("the sale menu", menuShown());
		choose("SEARCH");
		// After the three -8 keys only the shield is found, since the ore sale no longer exists.
		press(-8, -8, -8, FIRE);
		waitFor("the search result", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.overlay == null && GameState.itemEntries.size() == 1
						&& "WOODEN SHIELD".equals(((SpriteInfo) GameState.itemEntries.elementAt(0)).path);
			}
		});
		// no money: 3046 answers 4; a full bag: 3
		setHero("gold", Integer.valueOf(10));
		press(FIRE);
		waitFor("the sale menu", menuShown());
		choose("BUY");
		waitFor("the message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 15), boxText());
		dismissBox();
		setHero("gold", Integer.valueOf(500));
		setHero("bagSlots", Integer.valueOf(((List<?>) hero("bag")).size()));
		press(FIRE);
		waitFor("the sale menu", menuShown());
		choose("BUY");
		waitFor("the message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 10), boxText());
		dismissBox();
		setHero("bagSlots", Integer.valueOf(20));
		press(FIRE);
		waitFor("the sale menu", menuShown());
		choose("BUY");
		waitFor("bought", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.itemEntries.isEmpty();
			}
		});
		assertEquals(2, owned(heroRecord(), 203));
		// The shield cost 40: 500 - 40 = 460.
		assertEquals(460, hero("gold"));
		// The seller gets one mail for the sale.
		assertEquals(1, ((List<?>) get(seller, "mail")).size());
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/** The ELDER's QUEST list: take (3004, 3006), hand in too early, bag full, then done (3007). */
	@Test
	public void h_questsFromTheElder() throws Exception {
		talkTo(4, 16, "QUEST");
		waitFor("the quest list", panelIs(NpcQuestListScreen.class));
		final Card elder = game.session.getCharacter().info;
		// The ELDER offers 2 quests, and index 1 is the herbs quest that DOWN selects.
		assertEquals(2, elder.getUnionCount());
		assertEquals("HERBS FOR THE ELDER", elder.getUnion(1).title);
		press(DOWN, FIRE);
		waitFor("the quest", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.overlay instanceof QuestDetailPanel;
			}
		});
		assertEquals("BRING 2 HERB TO THE ELDER.", GameState.currentQuest.notice);
		// level holds the quest's gold reward: 460 + 50 gives the 510 checked after hand-in.
		assertEquals(50, GameState.currentQuest.level);
		assertEquals("MANA POTION", GameState.currentQuest.owner.name);
		press(FIRE);
		waitFor("the quest taken", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.overlay == null;
			}
		});
		assertTrue(((Map<?, ?>) hero("quests")).containsKey(Integer.valueOf(902)));
		// The taken quest's entry in the ELDER's list moves to state 2.
		assertEquals(2, elder.getUnion(elder.getUnionCount() - 1).state);

		// handed in without the herbs: 3007 answers 3
		press(FIRE);
		waitFor("the message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 9), boxText());
		dismissBox();
		// with the herbs, but a full bag for the reward: 3007 answers 4
		Object world = get(server, "world");
		// The world's private give method puts 2 of template 301 (the herbs) into the hero's bag.
		java.lang.reflect.Method give = world.getClass().getDeclaredMethod("give", heroRecord().getClass(),
				Class.forName("standin.World$Tpl"), int.class);
		give.setAccessible(true);
		give.invoke(world, heroRecord(), ((Map<?, ?>) get(world, "items")).get(Integer.valueOf(301)), Integer.valueOf(2));
		Object quest = ((Map<?, ?>) get(world, "quests")).get(Integer.valueOf(902));
		set(quest, "rewardCount", Integer.valueOf(50));
		setHero("bagSlots", Integer.valueOf(((List<?>) hero("bag")).size()));
		press(FIRE);
		waitFor("the message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 10), boxText());
		dismissBox();
		set(quest, "rewardCount", Integer.valueOf(1));
		setHero("bagSlots", Integer.valueOf(20));
		press(FIRE);
		waitFor("the reward", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.overlay instanceof QuestDetailPanel;
			}
		});
		assertEquals("THANK YOU FOR THE HERBS.", GameState.currentQuest.motto);
		assertEquals(0, owned(heroRecord(), 301));
		assertEquals(3, owned(heroRecord(), 102));
		assertEquals(510, hero("gold"));
		assertTrue(((List<?>) hero("finished")).contains(Integer.valueOf(902)));
		press(FIRE);
		waitFor("the quest list", panelIs(NpcQuestListScreen.class));
		assertNull(game.overlay);
		// The finished quest leaves the ELDER's list: 2 becomes 1.
		assertEquals(1, elder.getUnionCount());
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/** The BROKER's TRANSPORTER (2018) checks the level and the money, then goes (2019). */
	@Test
	public void i_transporter() throws Exception {
		// The FIELD map's level requirement is raised to 5, which the destination shows as kind
		// and which the transport refuses with message 14.
		Object field = ((Map<?, ?>) get(get(server, "world"), "maps")).get("FIELD");
		set(field, "reqLevel", Integer.valueOf(5));
		talkTo(4, 12, "TRANSPORTER");
		waitFor("the destinations", panelIs(TransporterScreen.class));
		assertEquals(1, GameState.transporters.size());
		ListEntry2 dest = (ListEntry2) GameState.transporters.elementAt(0);
		assertEquals("EAST FIELD", dest.label);
		assertEquals(5, dest.kind);
		press(FIRE);
		waitFor("the message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 14), boxText());
		dismissBox();
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());

		set(field, "reqLevel", Integer.valueOf(1));
		setHero("gold", Integer.valueOf(20));
		// Gold is set in both the server record and the client's stats so both sides see 20, below
		// the fare of 30.
		GameState.currentScreen.stats.gold = 20;
		talkTo(4, 12, "TRANSPORTER");
		waitFor("the destinations", panelIs(TransporterScreen.class));
		assertEquals(30, ((ListEntry2) GameState.transporters.elementAt(0)).count);
		press(FIRE);
		waitFor("the message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 15), boxText());
		dismissBox();
		setHero("gold", Integer.valueOf(500));
		GameState.currentScreen.stats.gold = 500;
		press(FIRE);
		waitFor("the field", new Callable<Boolean>() {
			public Boolean call() {
				// Arrival is when the panel is closed, the session's map tag is FIELD and
				// game.phase is 2.
				return game.dialog == null && game.panel == null && "FIELD".equals(game.session.mapInfo.tag) && game.phase == 2;
			}
		});
		assertEquals("FIELD", hero("map"));
		// The fare was 30: 500 - 30 = 470.
		assertEquals(470, hero("gold"));
	}

	/** The consign form: the count stays within the stack, the days wrap, the price is typed in three parts. */
	@Test
	public void j_consignFormFillsThe3044Request() throws Exception {
		// 1000 gold covers the consign fee of 510 below.
		setHero("gold", Integer.valueOf(1000));
		// Key '0' opens the bag straight from the map, without an NPC.
		press('0');
		waitFor("the bag", panelIs(InventoryMenu.class));
		Graphic potion = null;
		for (int i = 0; i < GameState.currentScreen.getItemCount(); i++)
			if ("HEALTH POTION".equals(GameState.currentScreen.getItem(i).name))
				potion = GameState.currentScreen.getItem(i);
		// The 4 potions taken back in f_ are still there.
		assertEquals(4, potion.rank);
		// Sets the selection and cost that the market's flow would set, then opens the consign
		// form directly: cost = minValue * rank.
		GameState.selectedItem = potion;
		potion.selectedCount = potion.rank;
		potion.cost = potion.minValue * potion.rank;
		game.overlay = new ConsignScreen(game);
		// The count stays within the stack: RIGHT at 4 stays at 4, and three LEFTs take it to 1.
		press(RIGHT);
		assertEquals(4, potion.selectedCount);
		press(LEFT, LEFT, LEFT);
		assertEquals(1, potion.selectedCount);
		// RIGHT makes the count 2, LEFT on the days row wraps them to 3, and the three price parts
		// end as 1, 02 and 03, read together as 10203.
		press(RIGHT, DOWN, LEFT, DOWN, '1', RIGHT, '2', RIGHT, -8, -8, '3');
		assertEquals(2, potion.selectedCount);
		assertEquals(10203, potion.cost);
		press(FIRE);
		waitFor("the message", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 62), boxText());
		dismissBox();
		List<?> sales = (List<?>) get(get(server, "world"), "sales");
		Object sale = sales.get(sales.size() - 1);
		assertEquals(10203, get(sale, "price"));
		assertEquals(3, get(sale, "days"));
		assertEquals(2, get(get(sale, "item"), "count"));
		assertEquals(2, owned(heroRecord(), 101));
		// Two of the four potions went on sale, leaving 2 in the stack.
		assertEquals(2, potion.rank);
		// The fee is 10203 / 20 = 510 in integer division, leaving 490.
		assertEquals(1000 - 10203 / 20, hero("gold"));
		assertNull(game.overlay);
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/** The market search form: category OTHER is sent as -1 (mall goods only), EQUIPMENT as 2. */
	@Test
	public void k_marketSearchByCategory() throws Exception {
		sell(203, 40);
		sell(302, 30);
		// Clearing stringArr makes the new search form build its fields afresh.
		GameState.stringArr = null;
		// The market and its search form are opened directly, without the BROKER.
		game.panel = new MarketScreen(game);
		game.overlay = new SearchItemScreen(game);
		// On the category field, UP selects OTHER, which the form holds as "-1".
		press(RIGHT, RIGHT, UP);
		assertEquals("-1", GameState.stringArr[3]);
		press(FIRE);
		waitFor("the search result", new Callable<Boolean>() {
			public Boolean call() {
				// Neither sale matches OTHER, so the result is empty.
				return game.dialog == null && game.overlay == null && GameState.itemEntries.isEmpty();
			}
		});
		game.overlay = new SearchItemScreen(game);
		// Three DOWNs select EQUIPMENT, which matches only the shield.
		press(RIGHT, RIGHT, DOWN, DOWN, DOWN, FIRE);
		waitFor("the search result", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.overlay == null && GameState.itemEntries.size() == 1;
			}
		});
		assertEquals("WOODEN SHIELD", ((SpriteInfo) GameState.itemEntries.elementAt(0)).path);
		// stringArr is cleared again so a later search form does not reuse these fields.
		GameState.stringArr = null;
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	// ---- helpers

	/** Walks into the NPC standing at (row, col) from below and picks the entry of its menu. */
	static void talkTo(int row, int col, String entry) throws Exception {
		// The hero stands one row below the NPC, and UP is held until the NPC's menu opens, so the
		// walk and the bump happen within one press.
		walkTo(row + 1, col);
		display().keyPressed(UP);
		waitFor("the NPC menu", menuShown());
		display().keyReleased(UP);
		choose(entry);
	}

	/** The labels of the open menu. */
	static String menuLabels() throws Exception {
		// Reads the open menu's private items and joins their labels with commas, the form the
		// tests compare against.
		Vector<?> items = (Vector<?>) get(game.selectList, "items");
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < items.size(); i++)
			s.append(i == 0 ? "" : ",").append(((MenuItem) items.elementAt(i)).label);
		return s.toString();
	}

	/** Another character of the stand-in puts one of the item kind on the market; returns the seller. */
	@SuppressWarnings("unchecked")
	static Object sell(int itemId, int price) throws Exception {
		// Reuses the character named SELLER if one exists, else builds an account and creates it
		// through the world's private newChara.
		Object world = get(server, "world");
		Object seller = null;
		for (Object c : ((Map<?, ?>) get(world, "chars")).values())
			if ("SELLER".equals(get(c, "name")))
				seller = c;
		if (seller == null) {
			Class<?> account = Class.forName("standin.World$Account");
			java.lang.reflect.Constructor<?> make = account.getDeclaredConstructor();
			make.setAccessible(true);
			java.lang.reflect.Method newChara = world.getClass().getDeclaredMethod("newChara", account, String.class, int.class, int.class,
					int.class);
			newChara.setAccessible(true);
			seller = newChara.invoke(world, make.newInstance(), "SELLER", Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(1));
		}
		// newId is called twice, giving the sale and its item separate ids.
		java.lang.reflect.Method newId = world.getClass().getDeclaredMethod("newId");
		newId.setAccessible(true);
		java.lang.reflect.Constructor<?> item = Class.forName("standin.World$Item").getDeclaredConstructor(int.class,
				Class.forName("standin.World$Tpl"), int.class);
		item.setAccessible(true);
		java.lang.reflect.Constructor<?> sale = Class.forName("standin.World$Sale").getDeclaredConstructor();
		sale.setAccessible(true);
		// The sale is filled field by field: one item of the template, the given price and 2 days.
		// It is then added to the world's live sales list.
		Object s = sale.newInstance();
		set(s, "id", newId.invoke(world));
		set(s, "seller", seller);
		set(s, "item", item.newInstance(newId.invoke(world), ((Map<?, ?>) get(world, "items")).get(Integer.valueOf(itemId)), Integer.valueOf(1)));
		set(s, "price", Integer.valueOf(price));
		set(s, "days", Integer.valueOf(2));
		((List<Object>) get(world, "sales")).add(s);
		// The seller is returned so a test can read its mail after a purchase.
		return seller;
	}

	/**
	 * Reads a field of the server's hero record; setHero writes one the same way.
	 */
	static Object hero(String field) throws Exception {
		return get(heroRecord(), field);
	}

	static void setHero(String field, Object value) throws Exception {
		set(heroRecord(), field, value);
	}

}
