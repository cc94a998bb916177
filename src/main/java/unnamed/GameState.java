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
	public static String unionName;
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
	 * Matches on itemId and removes only the first match. findItem matches on index instead.
	 */
	public static void removeItem(int itemId, boolean consume) {
		if (itemList == null || itemList.isEmpty()) return;

		for (int i = 0; i < itemList.size(); i++) {
			Graphic it = (Graphic) itemList.elementAt(i);
			if (it.itemId == itemId) {
				it.release(consume);
				itemList.removeElementAt(i);
				return;
			}
		}
	}

	public static Graphic findItem(int identifier) {
		if (itemList == null || itemList.isEmpty()) return null;

		for (int i = 0; i < itemList.size(); i++) {
			Graphic it = (Graphic) itemList.elementAt(i);
			if (it.index == identifier) return it;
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

		for (byte i = 0; i < itemList.size(); i++) {
			Graphic it = (Graphic) itemList.elementAt(i);
			it.release(true);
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
	public static UnionData unionData, otherUnion;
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
}
