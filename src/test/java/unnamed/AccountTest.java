package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Start, register, log in, recover a password, server list, characters, main-menu
 * settings/help/about, change character and quit, one chain from the start; then the rules
 * the forms rest on (RegisterScreen's checks, TextInput's multi-tap).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest extends GameHarness {

	@BeforeClass
	public static void start() throws Exception {
		startServerAndGame();
	}

	/** The splash gave way to the sound question; YES leads to the main menu. */
	@Test
	public void a1_start() throws Exception {
		assertEquals(1, GameState.getScreenId());
		assertNull(GameAssets.logoImage);
		press(SOFT_LEFT);
		waitFor("the main menu", mainMenu());
		assertTrue(Settings.enabled);
		assertEquals(0, ((Byte) get(game, "menuIndexHolder")).byteValue());
	}

	/** RegisterScreen's checks, in their order, then the 1001 fields as the server got them and a taken name. */
	@Test
	public void a2_registerFormChecks() throws Exception {
		String[][] cases = {
				{ "", "adgj", "adgj", "a@d", "LOGIN NAME IS A REQUIRED FIELD" },
				{ "ab c", "adgj", "adgj", "a@d", "LOGIN NAME: THE CHARACTERS MUST BE" },
				{ "1abc", "adgj", "adgj", "a@d", "LOGIN NAME: FIRST CHARACTER MUST BE" },
				{ "abc", "adgj", "adgj", "a@d", "LOGIN NAME: THE LENGTH SHOULD BETWEEN 4 TO 10" },
				{ "abcdefghijk", "adgj", "adgj", "a@d", "LOGIN NAME: THE LENGTH SHOULD BETWEEN 4 TO 10" },
				{ "a.b-c_d", "", "", "a@d", "PASSWORD IS A REQUIRED FIELD" },
				{ "nora", "ad?j", "ad?j", "a@d", "PASSWORD: THE CHARACTERS MUST BE" },
				{ "nora", "_adg", "_adg", "a@d", "PASSWORD: FIRST CHARACTER MUST BE" },
				{ "nora", "adg", "adg", "a@d", "PASSWORD: THE LENGTH SHOULD BETWEEN 4 TO 20" },
				{ "nora", "adgj", "adgk", "a@d", "PASSWORDS DO NOT MATCH" },
				{ "nora", "adgj", "adgj", "", "EMAIL: IS A REQUIRED FIELD" },
				{ "nora", "adgj", "adgj", "nora.x", "CORRECT EMAIL ADDRESS" } };
		for (int i = 0; i < cases.length; i++) {
			submitRegisterForm(cases[i][0], cases[i][1], cases[i][2], "", cases[i][3]);
			assertTrue(cases[i][0] + "/" + cases[i][1] + ": " + boxText(), boxText().indexOf(cases[i][4]) >= 0);
			dismissBox();
		}
		submitRegisterForm("nora", "adgj", "adgj", "5550001", "n@x");
		waitFor("the bulletin", panelIs(BulletinScreen.class));
		Object account = ((Map<?, ?>) get(get(server, "world"), "accounts")).get("nora");
		assertEquals("adgj", get(account, "password"));
		assertEquals("5550001", get(account, "phone"));
		assertEquals("n@x", get(account, "email"));
		press(SOFT_RIGHT);
		waitFor("the main menu", mainMenu());
		submitRegisterForm("NORA", "adgj", "adgj", "", "n@x");
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog instanceof MessageBox;
			}
		});
		assertEquals(GameText.getErrorMessage((byte) 1), boxText());
		dismissBox();
		game.panel.reset();
	}

	/** The REGISTER form typed in, a repeat that does not match refused, then the account made. */
	@Test
	public void a3_register() throws Exception {
		menuTo(1);
		waitFor("the register form", panelIs(RegisterScreen.class));
		type("kate");
		press(DOWN);
		type("adgj");
		press(DOWN);
		type("adgk");
		press(DOWN);
		dial("5551234");
		press(DOWN);
		type("k@x");
		press(FIRE);
		assertEquals(GameText.getValidationMessage("PASSWORD:", 0, 0, (byte) 3), boxText());
		dismissBox();
		press(UP, UP, SOFT_RIGHT);
		type("j");
		press(FIRE);
		waitFor("the bulletin", panelIs(BulletinScreen.class));
		Object account = ((Map<?, ?>) get(get(server, "world"), "accounts")).get("kate");
		assertEquals("adgj", get(account, "password"));
		assertEquals("5551234", get(account, "phone"));
		assertEquals("k@x", get(account, "email"));
		press(SOFT_RIGHT);
		waitFor("the main menu", mainMenu());
	}

	/**
	 * SETTINGS (and the main-menu QUIT question answered NO) saved to WOD_SETTING and read
	 * back by what the start runs (GameAssets.loadAssets calls SaveManager.loadSettings); HELP, ABOUT.
	 */
	@Test
	public void a4_settingsHelpAbout() throws Exception {
		menuTo(2);
		waitFor("the settings", panelIs(SettingsScreen.class));
		press(LEFT, DOWN, RIGHT, FIRE);
		waitFor("the main menu", mainMenu());
		assertFalse(Settings.enabled);
		assertEquals(1, Settings.level);
		assertEquals(2, Settings.mode);
		// what a new start finds: the defaults, then the record store read as at start
		Settings.mode = 0;
		Settings.enabled = true;
		Settings.level = 0;
		SaveManager.loadSettings();
		assertEquals(2, Settings.mode);
		assertFalse(Settings.enabled);
		assertEquals(1, Settings.level);
		SettingsScreen shown = new SettingsScreen(game);
		assertEquals("OFF, CMNET, BEGIN STORY ON", "1,1,0", get(shown, "soundOn") + "," + get(shown, "networkIndex") + "," + get(shown, "beginStoryOn"));

		menuTo(3);
		waitFor("the help", panelIs(ControlsHelpScreen.class));
		assertEquals(Boolean.TRUE, get(game.panel, "canScroll"));
		press(SOFT_RIGHT);
		waitFor("the main menu", mainMenu());
		menuTo(4);
		waitFor("the about page", panelIs(InfoPanel.class));
		press(SOFT_RIGHT);
		waitFor("the main menu", mainMenu());
		menuTo(5);
		waitFor("the quit question", panelIs(ConfirmMenu.class));
		press(SOFT_RIGHT);
		waitFor("the main menu", mainMenu());
		assertTrue(display().getCurrent() == game);
	}

	/** I FORGET MY PASSWORD for an existing and for a missing login name (9006). */
	@Test
	public void a5_recoverPassword() throws Exception {
		menuTo(0);
		waitFor("the login form", panelIs(LoginScreen.class));
		assertEquals("kate", ((TextInput) get(game.panel, "input")).getText());
		press(DOWN, DOWN, DOWN, DOWN, FIRE);
		waitFor("the answer", boxShown());
		assertEquals("YOUR PASSWAORD HAS BEEN SENT TO YOUR MAIL ADDRESS.", boxText());
		dismissBox();
		press(UP, UP, UP, UP);
		type("o");
		press(DOWN, DOWN, DOWN, DOWN, FIRE);
		waitFor("the answer", boxShown());
		assertEquals("THAT USERNAME DOESN'T EXIST, PLEASE INPUT AGAIN.", boxText());
		dismissBox();
		press(SOFT_RIGHT);
		waitFor("the main menu", mainMenu());
	}

	/** A wrong password refused, then the login saved to WOD_PLAYER_INFO and pre-filled next time. */
	@Test
	public void a6_login() throws Exception {
		GameState.mainCharacter = null;
		menuTo(0);
		waitFor("the login form", panelIs(LoginScreen.class));
		assertEquals("", ((TextInput) get(game.panel, "input")).getText());
		type("kate");
		press(DOWN);
		type("adgk");
		press(DOWN, FIRE);
		waitFor("the refusal", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 4), boxText());
		dismissBox();
		press(UP, FIRE);
		type("j");
		press(DOWN, FIRE);
		waitFor("the bulletin", panelIs(BulletinScreen.class));
		press(SOFT_RIGHT);
		waitFor("the main menu", mainMenu());

		// next time: nothing in memory, the LOGIN entry reads the record store
		GameState.mainCharacter = null;
		menuTo(0);
		waitFor("the login form", panelIs(LoginScreen.class));
		String[] values = (String[]) get(game.panel, "values");
		assertEquals("kate", values[0]);
		assertEquals("adgj", values[1]);
		press(DOWN, DOWN, FIRE);
		waitFor("the bulletin", panelIs(BulletinScreen.class));
	}

	/** The bulletin, the server list (1013's list from the login), a server picked (1005). */
	@Test
	public void a7_bulletinAndServers() throws Exception {
		assertTrue(GameState.playerName.startsWith("WELCOME, KATE."));
		press(FIRE);
		waitFor("the server list", panelIs(HomeScreen.class));
		assertEquals(1, GameState.serverList.size());
		PlayerEntry entry = (PlayerEntry) GameState.serverList.elementAt(0);
		assertEquals("STAND-IN", entry.title);
		press(FIRE);
		waitFor("the character list", panelIs(CharacterSelectScreen.class));
		assertEquals(entry.label, GameState.serverUrl);
		assertTrue(GameState.characters == null || GameState.characters.isEmpty());
	}

	/** Three characters created (an empty nickname refused), the middle one deleted, one entered through the story. */
	@Test
	public void a8_characters() throws Exception {
		press(FIRE);
		waitFor("the character form", panelIs(CharacterCreateScreen.class));
		int race = GameState.pendingCharacter.maxLevel % 4 + 1;
		press(RIGHT);
		waitFor("the race preview", panelIs(CharacterCreateScreen.class));
		press(DOWN, RIGHT, DOWN, RIGHT, DOWN, FIRE);
		assertEquals(GameText.getValidationMessage(GameText.creationLabels[3], 0, 0, (byte) 0), boxText());
		dismissBox();
		type("kira");
		press(FIRE);
		waitFor("the character list", panelIs(CharacterSelectScreen.class));
		ListEntry kira = (ListEntry) GameState.characters.elementAt(0);
		assertEquals("kira", kira.title);
		assertEquals(race + ",2,2", kira.maxLevel + "," + kira.power + "," + kira.minLevel);
		Object chara = ((Map<?, ?>) get(get(server, "world"), "chars")).get(Integer.valueOf(kira.index));
		assertEquals(race + ",2,2", get(chara, "race") + "," + get(chara, "cls") + "," + get(chara, "sex"));
		createCharacter(1, "dan");
		createCharacter(2, "eva");

		press(DOWN, FIRE);
		waitFor("the character menu", menuShown());
		press(DOWN, FIRE);
		waitFor("the delete question", boxShown());
		press(SOFT_LEFT);
		waitFor("the list after 1008", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.characters.size() == 2;
			}
		});
		assertEquals("kira,eva", titles());
		Object account = ((Map<?, ?>) get(get(server, "world"), "accounts")).get("kate");
		assertEquals(2, ((java.util.List<?>) get(account, "chars")).size());
		// the nickname the list paints is the selected (first) one's
		Object preview = get(game.panel, "preview");
		assertTrue(preview == null || "kira".equals(get(preview, "text")));

		press(FIRE);
		waitFor("the character menu", menuShown());
		press(FIRE);
		waitFor("the story", panelIs(StoryIntroScreen.class));
		press(SOFT_RIGHT);
		waitForTheMap();
		assertEquals("kira", GameState.currentScreen.name);
	}

	/** Game menu SETTINGS, CHANGE CHARACTER (9003): the list shows the account's characters; another one entered. */
	@Test
	public void a9_changeCharacter() throws Exception {
		gameSettingsMenu(3);
		waitFor("the change question", panelIs(ConfirmMenu.class));
		press(SOFT_LEFT);
		waitFor("the character list", panelIs(CharacterSelectScreen.class));
		assertEquals(1, GameState.getScreenId());
		assertEquals("kira,eva", titles());
		press(DOWN, FIRE);
		waitFor("the character menu", menuShown());
		press(FIRE);
		waitFor("the story", panelIs(StoryIntroScreen.class));
		press(FIRE);
		waitForTheMap();
		assertEquals("eva", GameState.currentScreen.name);
	}

	/** TextInput's multi-tap: cycling and its wrap, the 1 s limit, the length limit, delete, insert, digits only. */
	@Test
	public void b1_textInputMultiTap() throws Exception {
		TextInput text = new TextInput(Fonts.yellow, "", 5, (byte) 0);
		tap(text, "2222222");
		assertEquals("C", text.getText());
		tap(text, "23");
		assertEquals("ad", text.getText());
		Field last = TextInput.class.getDeclaredField("lastKeyTime");
		last.setAccessible(true);
		last.setLong(text, System.currentTimeMillis() - 1001);
		tap(text, "30");
		assertEquals("add ", text.getText());
		text.handleKeyPress(-8);
		text.handleKeyRelease(-8);
		text.handleKeyPress(LEFT);
		text.handleKeyRelease(LEFT);
		tap(text, "4");
		assertEquals("adgd", text.getText());
		text.handleKeyPress(RIGHT);
		text.handleKeyRelease(RIGHT);
		tap(text, "555");
		tap(text, "6");
		assertEquals("full: the last key still cycles, a new key is refused", "adgdl", text.getText());

		TextInput phone = new TextInput(Fonts.yellow, "", 20, (byte) 1);
		tap(phone, "5527");
		assertEquals("5527", phone.getText());
	}

	/** Game menu SETTINGS, QUIT GAME (9002) ends the MIDlet and the server's session. */
	@Test
	public void z_quitGame() throws Exception {
		Object chara = ((Map<?, ?>) get(get(server, "world"), "chars")).get(Integer.valueOf(GameState.mainCharacter.id));
		assertTrue(get(chara, "session") != null);
		gameSettingsMenu(4);
		waitFor("the quit question", panelIs(ConfirmMenu.class));
		press(SOFT_LEFT);
		waitFor("the MIDlet to end", new Callable<Boolean>() {
			public Boolean call() {
				return display().getCurrent() != game;
			}
		});
		assertNull(get(chara, "session"));
	}

	// ---- helpers of this class ----

	/** Moves the main menu's cursor to the item and selects it. */
	static void menuTo(int item) throws Exception {
		waitFor("the main menu", mainMenu());
		for (int i = 0; i < 6 && ((Byte) get(game, "menuIndexHolder")).byteValue() != item; i++)
			press(((Byte) get(game, "menuIndexHolder")).byteValue() < item ? DOWN : UP);
		press(FIRE);
	}

	/** Opens the game menu's SETTINGS list and picks its entry. */
	static void gameSettingsMenu(int entry) throws Exception {
		press(SOFT_LEFT);
		waitFor("the game menu", menuShown());
		press(UP, FIRE);
		waitFor("the settings list", menuShown());
		for (int i = 0; i < entry; i++)
			press(DOWN);
		assertEquals(entry, ((Byte) get(game.selectList, "cursor")).byteValue());
		press(FIRE);
	}

	/** Digits pressed once each (the PHONE field takes digits as they are). */
	static void dial(String digits) throws InterruptedException {
		for (int i = 0; i < digits.length(); i++) {
			display().keyPressed(digits.charAt(i));
			display().keyReleased(digits.charAt(i));
			Thread.sleep(30);
		}
	}

	static void tap(TextInput text, String keys) {
		for (int i = 0; i < keys.length(); i++) {
			text.handleKeyPress(keys.charAt(i));
			text.handleKeyRelease(keys.charAt(i));
		}
	}

	/** Opens a fresh REGISTER form with these values and presses REGISTER. */
	static void submitRegisterForm(String name, String password, String repeat, String phone, String email) throws Exception {
		RegisterScreen form = new RegisterScreen(game);
		set(form, "inputField", new TextInput(Fonts.yellow, name, 20, (byte) 0));
		set(form, "fieldValues", new String[] { name, password, repeat, phone, email });
		game.panel = form;
		press(FIRE);
	}

	static String titles() {
		if (GameState.characters == null)
			return "(no list)";
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < GameState.characters.size(); i++)
			s.append(i == 0 ? "" : ",").append(((ListEntry) GameState.characters.elementAt(i)).title);
		return s.toString();
	}

	/** From the character list: the empty slot at index, the form with its first values, the nickname, OK. */
	static void createCharacter(int slot, String nickname) throws Exception {
		for (int i = 0; i < slot; i++)
			press(DOWN);
		press(FIRE);
		waitFor("the character form", panelIs(CharacterCreateScreen.class));
		press(DOWN, DOWN, DOWN);
		type(nickname);
		press(FIRE);
		waitFor("the character list", panelIs(CharacterSelectScreen.class));
		assertEquals(nickname, ((ListEntry) GameState.characters.elementAt(slot)).title);
	}
}
