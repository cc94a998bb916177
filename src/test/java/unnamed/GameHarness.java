package unnamed;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts lq.game.GameMidlet in MicroEmulator's headless mode in this JVM (one MIDlet per JVM:
 * the build forks a JVM per test class) and drives it with key events.
 */
public abstract class GameHarness {

	/** Key codes the game reads. */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static GameCanvas game;

	static standin.GameServer server;

	/** Starts the game-server stand-in on a free port, points the JVM's HTTP proxy at it, then the game. */
	static void startServerAndGame() throws Exception {
		server = standin.GameServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		startGame();
	}

	/** Starts the MIDlet and waits for the main menu behind the sound question. */
	static void startGame() throws Exception {
		org.microemu.app.Headless.main(new String[] { "--logCallLocation", "false", "--appclassloader", "system",
				"--resizableDevice", "176", "208", "lq.game.GameMidlet" });
		waitFor("the canvas", new Callable<Boolean>() {
			public Boolean call() {
				return display().getCurrent() instanceof GameCanvas;
			}
		});
		game = (GameCanvas) display().getCurrent();
		waitFor("the sound question", new Callable<Boolean>() {
			public Boolean call() {
				return game.panel instanceof SoundOptionScreen;
			}
		});
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases a key, then lets the game's loop see it. */
	static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			display().keyPressed(key);
			Thread.sleep(60);
			display().keyReleased(key);
			Thread.sleep(120);
		}
	}

	/** The multi-tap key table TextInput reads. */
	private static final String[] KEY_TABLE = { " 0", ".,'?!\"1-()@/:_;", "abc2ABC", "def3DEF", "ghi4GHI",
			"jkl5JKL", "mno6MNO", "pqrs7PQRS", "tuv8TUV", "wxyz9WXYZ" };

	/**
	 * Types text into the focused TextInput by multi-tap: a key tapped again within a second
	 * cycles its letters, so two letters on one key are a second apart.
	 */
	static void type(String text) throws InterruptedException {
		for (int i = 0; i < text.length(); i++) {
			int digit = 0, taps = 0;
			for (int d = 0; d < KEY_TABLE.length; d++) {
				if (KEY_TABLE[d].indexOf(text.charAt(i)) >= 0) {
					digit = d;
					taps = KEY_TABLE[d].indexOf(text.charAt(i)) + 1;
					break;
				}
			}
			long wait = lastTapTime + 1100 - System.currentTimeMillis();
			if (digit == lastDigit && wait > 0)
				Thread.sleep(wait);
			for (int t = 0; t < taps; t++) {
				display().keyPressed('0' + digit);
				display().keyReleased('0' + digit);
				Thread.sleep(30);
			}
			lastDigit = digit;
			lastTapTime = System.currentTimeMillis();
		}
	}

	/** The digit key type() tapped last and when: the same key again waits out the multi-tap second. */
	private static int lastDigit = -1;
	private static long lastTapTime;

	/**
	 * From the main menu (sound question answered): registers the account through the REGISTER
	 * form (password "adgj", e-mail "a@d", no phone), picks the first server, creates a character
	 * named after the account, selects it (skipping the story intro if it plays) and waits until
	 * the hero stands on the map.
	 */
	static void enterWorld(String account) throws Exception {
		java.lang.reflect.Field menu = GameCanvas.class.getDeclaredField("menuIndexHolder");
		menu.setAccessible(true);
		while (menu.getByte(game) != 1)
			press(menu.getByte(game) < 1 ? DOWN : UP);
		press(FIRE);
		waitFor("the register form", panelIs(RegisterScreen.class));
		type(account);
		press(DOWN);
		type("adgj");
		press(DOWN);
		type("adgj");
		press(DOWN, DOWN);
		type("a@d");
		press(FIRE);
		waitFor("the bulletin or the server list", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && (game.panel instanceof BulletinScreen || game.panel instanceof HomeScreen);
			}
		});
		if (game.panel instanceof BulletinScreen)
			press(FIRE);
		waitFor("the server list", panelIs(HomeScreen.class));
		press(FIRE);
		waitFor("the character list", panelIs(CharacterSelectScreen.class));
		press(FIRE);
		waitFor("the character form", panelIs(CharacterCreateScreen.class));
		press(DOWN, DOWN, DOWN);
		type(account);
		press(FIRE);
		waitFor("the new character in the list", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.panel instanceof CharacterSelectScreen && GameState.characters.size() > 0;
			}
		});
		press(FIRE);
		waitFor("the character menu", new Callable<Boolean>() {
			public Boolean call() {
				return game.selectList != null;
			}
		});
		press(FIRE);
		waitFor("the story or the map", new Callable<Boolean>() {
			public Boolean call() {
				return game.panel instanceof StoryIntroScreen || GameState.getScreenId() == 2;
			}
		});
		if (game.panel instanceof StoryIntroScreen)
			press(FIRE);
		waitFor("the hero on the map", new Callable<Boolean>() {
			public Boolean call() {
				return GameState.getScreenId() == 2 && game.phase == 2 && game.session.player != null && game.dialog == null;
			}
		});
	}

	/** True once the given screen is the panel and no dialog (the waiting box) covers it. */
	static Callable<Boolean> panelIs(final Class<?> screen) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && screen.isInstance(game.panel);
			}
		};
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Boolean ok;
			try {
				ok = condition.call();
			} catch (NullPointerException e) {
				ok = Boolean.FALSE;
			}
			if (ok != null && ok.booleanValue())
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}
}
