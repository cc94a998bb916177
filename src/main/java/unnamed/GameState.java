package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Global game state held in static fields and shared by every screen and save record.
 */
public final class GameState {

	private static byte screenId = 0;

	public static void setScreenId(byte id) {
		screenId = id;
	}

	public static byte getScreenId() {
		return screenId;
	}

	public static ServerRequest currentRequest, pendingRequest, retryRequest;
	public static String serverUrl;
	public static long lastTime = 0;
	public static Long lastTimeObj;

	public static byte gameMode = 1, difficulty = 1;

	public static Random random = new Random();

	public static Card currentScreen;
	public static byte menuState = 0;
	public static String playerName;

	/**
	 * Only activeGames starts out as an empty Vector; the other lists stay null until assigned.
	 */
	public static Vector queue, listB, itemList, listD, listE, activeGames = new Vector(), listG, mapNodes, listI, listJ;

	public static byte[] saveBuffer;

	public static Image stateImage;

	/**
	 * Null items are ignored. The list is created on the first add.
	 */
	public static void addItem(Graphic item) {
		if (item == null) return;

		if (itemList == null) itemList = new Vector();

		itemList.addElement(item);
	}

	/**
	 * An index past the end returns null. A negative index is not checked and reaches elementAt,
	 * which throws.
	 */
	public static Graphic getItem(int index) {
		if (itemList == null || itemList.isEmpty()) return null;

		if (index >= itemList.size()) return null;

		return (Graphic) itemList.elementAt(index);
	}

	/**
	 * Matches on the item id and removes only the first match.
	 */
	public static void removeItem(int itemId, boolean consume) {
		if (itemList == null || itemList.isEmpty()) return;

		for (int i = 0; i < itemList.size(); i++) {
			Graphic it = (Graphic) itemList.elementAt(i);
			if (it.id == itemId) {
				it.clear(consume);
				itemList.removeElementAt(i);
				return;
			}
		}
	}

	public static Graphic findItem(int identifier) {
		if (itemList == null || itemList.isEmpty()) return null;

		for (int i = 0; i < itemList.size(); i++) {
			Graphic it = (Graphic) itemList.elementAt(i);
			if (it.id == identifier) return it;
		}

		return null;
	}

	public static int getItemCount() {
		if (itemList == null) return 0;
		else return itemList.size();
	}

	/**
	 * Releases every item and then nulls the list. Afterwards getItemCount returns 0 and addItem
	 * creates a fresh list.
	 */
	public static void clearItems() {
		if (itemList == null || itemList.isEmpty()) return;

		for (int i = 0; i < itemList.size(); i++) {
			Graphic it = (Graphic) itemList.elementAt(i);
			it.clear(true);
		}

		itemList.removeAllElements();
		itemList = null;
	}

	/**
	 * mainCharacter must be non-null whenever an equipped entry is present.
	 */
	public static boolean hasActiveGame() {
		if (activeGames == null || activeGames.isEmpty()) return false;

		for (int i = 0; i < activeGames.size(); i++) {
			ListEntry entry = (ListEntry) activeGames.elementAt(i);
			if (entry.equipped && entry.index == mainCharacter.id) return true;
		}

		return false;
	}

	public static void clearScreen() {
		if (currentScreen != null) {
			currentScreen.dispose();
			currentScreen = null;
		}

		if (mainCharacter != null) {
			mainCharacter.status = null;
			mainCharacter.note = null;
		}
	}

	public static MailRecord mainCharacter;
	public static ListEntry listEntry;
	public static UnionData currentQuest, otherUnion;
	public static Graphic item1, item2;
	public static SpriteTemplate armorA, armorB;
	public static Inventory weapon;
	public static PlayerData player, otherPlayer;
	public static NamedValue namedValue;
	public static RecordInfo recordInfo;
	public static TradeSession trade;
	public static ListEntry otherListEntry;
	public static Card card;
	public static SpriteInfo spriteInfo;
	public static ProfileData2 profile;
	public static ListEntry2 listEntry2;

	public static String[] stringArr;

	public static int[] intArr;

	public static String prompt;

	public static byte[] byteBuf;

	public static int[] intBuf;

	public static String pendingUnionName;

	public static boolean flagA, flagB, flagC, flagD, flagE, flagF = false;

	/**
	 * The initializer applies only to the last name: modeD starts at 0 and modeE at -1.
	 */
	public static byte modeD, modeE = -1;

	public static short shortA = 0;

	public static int counterA, counterB;

	public static byte byteF, byteG;

	public static int counterC;
	public static String strE, strF;

	public static byte byteH = 0;

	public static int counterD;
	public static boolean flagG;

	public static byte byteI = -1;

	public static short shortB;

	public static AccountData account;

	public static short[] shortArr;

	public static short savedRank;
	public static byte savedFlag;

	public static byte byteK;

	public static boolean flagH = false;

	public static Unit unit;

	public static byte byteL = -1;

	public static boolean flagI;

	public static byte byteM;

	public static long lastTick;

	public static short shortD;

	public static int counterE, counterF;

	/** The one reply/option byte a screen sets before a request and the packet writes. */
	public static byte replyFlag;

	/** Second trade counter, reset with replyFlag on a trade request success. */
	public static int pendingCount;

	/** Trade chat log (Vector of NamedValue) and its changed flag. */
	public static Vector chatLog;
	public static boolean chatDirty;

	/** The next quest the server offers, and the union looked up before 3004/3007. */
	public static UnionData pendingQuest, currentUnion;

	/** State byte given to a new union entry. */
	public static byte currentState;

	/** Character id looked up with session.getCharacter. */
	public static int characterId;

	/** Page number and page count of the paged list requests (pages run from 1). */
	public static byte currentPage = 1, pageCount = 1;

	/** The lists that go with the paged requests. */
	public static Vector itemEntries, memberList, friends;

	public static byte skillGradeId, skillPage, cardIndex, transferType;

	/** Repair request: all items, or the one slot. */
	public static boolean repairAll;
	public static byte repairSlot;

	/** Equipment change: the item being put on, the item taken off, the target slot. */
	public static Graphic equipItem, removedItem;
	public static byte equipSlot = -1;

	/** Invitation from the heartbeat: type, inviter id, inviter name, guild name. */
	public static byte inviteType;
	public static int pendingId;
	public static String inviterName, guildName;

	/** Game-server list (PlayerEntry). */
	public static Vector serverList;

	public static int pendingPrice;

	/** The mail message being read. */
	public static PlayerData currentMail;

	public static boolean inBattle;
	public static short roundNumber;

	/** Server error text. */
	public static String errorMessage;

	public static boolean hasStats;

	/** The inventory or shop item the open item screen acts on. */
	public static Graphic selectedItem;

	/** The selected spell (hotkey grid, spell and skill lists); MissionDetailScreen shows it. */
	public static SpriteTemplate selectedArmor;

	/** Spells on the hotkey grid (SpriteTemplate; layer = column, palette = row). */
	public static Vector armors;

	/** Hotkey grid cell {column, row} that 3028/3029 set or clear. */
	public static byte[] cursor;

	/** The account's character list (ListEntry: index id, title name, maxLevel race, power class, minLevel sex, type level, icon); 1005 fills it, 1007 adds to it. */
	public static Vector characters;

	/** The character being created (1006/1007), deleted (1008) or entered (1010). */
	public static ListEntry pendingCharacter;

	/** When the last battle ended (ms). */
	public static long lastBattleTime;

	/** A battle is waiting to start (BattleScreen clears it; MonsterBattleScreen reads it as pendingSave). */
	public static boolean battlePending;

	/** Death state of the player on the map: 2 starts the revive countdown, 0 after revive (GameCanvas). */
	public static byte deathState;

	/** Notices waiting to be shown over the map (GameCanvas.paintOverlay). */
	public static boolean firstNoticePending, secondNoticePending;

	/** An event panel waits to open over the map (GameCanvas.paintOverlay). */
	public static boolean eventPanelPending;

	/** When the HUD gauges were last refreshed (map entered, revive). */
	public static long gaugeRefreshTime;

	/** Loads and events queued for the current map; dropped on a map transfer (1010). */
	public static Vector loadQueue, eventQueue;

	/** Map data left from the previous map; dropped when a map starts loading. */
	public static Object pendingMapData;

	/** Unread mail waits (the heartbeat's trailing flag); the HUD blinks the mail icon. */
	public static boolean hasNewMail;

	/** The PK challenge in flight (4003); cleared with its reply. */
	public static Object pkRequest;

	/** Releases the shared item list and the current card (GameCanvas.shutdown). */
	public static void release() {
		clearItems();
		clearScreen();
	}

	/** Short value of a 2007 reply with status 7 (ItemListSaver2); shown by ActionDispatcher as the coin requirement. */
	public static short elapsed;

	/** List emptied and dropped on a 3030 success (ActionDispatcher). */
	public static Vector pendingList;

	/** Detail object dropped on a 3030 success (ActionDispatcher). */
	public static Object pendingDetail;

	/** Character switch (ConfirmMenu on 9003): releases the shared state, then shows the given screen id. */
	public static void reset(byte screen) {
		release();
		setScreenId(screen);
	}

	/** The trainer's profession from the 2003 reply (1-based, -1 none); 2015 learns it. */
	public static int selectedUnit = -1;

	/** The loot item chosen in BagScreen (3011 picks it up). */
	public static Graphic selectedGraphic;

	/** Coin exchange: [0] Starleaf coins, [1] rate (9004 reply), [2] amount to exchange (9005). */
	public static int[] coinValues;

	/** Profession that must be learned before using the item (5005 reply status 10). */
	public static byte professionId = -1;

	/** Team members (Card) of the 3042 reply, shown by FriendListScreen. */
	public static Vector cardList;

	/** Transporter or town-scroll destinations (ListEntry2) of the 2018 and 5008 replies. */
	public static Vector transporters;

	/** The item 2014 shows: its id and its second int (category, owner or variant). */
	public static int checkTarget, pendingCategory;

	/** The recipe picked on RecipeScreen (its materials are the Inventory's items); 3016 sends it. */
	public static Inventory selectedEntry;

	/** 3016 reply: whether a skill-grade bonus came back, and its amount. */
	public static boolean hasBonus;
	public static short bonusAmount;

	// The player list page (3026) that PlayerListScreen shows, ListEntry rows.
	public static Vector players;

	// The player search terms 3026 sends: [0] name, [1] and [2] sent with defaults when null.
	public static String[] searchSettings;

	// The looked-at character's equipped items (3060 reply), Asset entries.
	public static Vector frames;

	/** Stat points gained on the last level-up, shown by LevelUpScreen (STRENGTH .. MP order). */
	public static int[] levelUpPoints;

	/** New-version notice for VersionMessageScreen: label = new version, title = issue time, body = description, url = download URL. Nothing fills it. */
	public static GameState2 versionInfo;

	/** Set to 1 by QuestListScreen when it closes (no reader found). */
	public static byte nextState, nextStep;

	/** The next skill the 2013 reply offers after one is learned (ItemListScreen adds it). */
	public static SpriteTemplate pendingTemplate;

	/** Exchange bag (BagScreen in exchange mode): amount offered and its value. */
	public static int exchangeAmount, exchangeValue;
	/** When the exchange bag was last closed (ms). */
	public static long lastPickupTime;

	/** The character whose equipment 3060 shows (spriteId; image = the reply's portrait). */
	public static SpriteTemplate currentSprite;

	/** Target of the next 1010 (ProgressRecord): the character name on first entry, the map tag of a transfer. */
	public static String targetMap;
}
