package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Vector;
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

	/** The stand-in and the game, the sound question answered YES, and a new account's hero on the map. */
	static void startInWorld(String account) throws Exception {
		startServerAndGame();
		press(SOFT_LEFT);
		waitFor("the main menu", mainMenu());
		enterWorld(account);
	}

	/** Closes what a job left open (a box with FIRE, the rest with BACK), so the next job starts on the map. */
	static void closeToTheMap() throws Exception {
		for (int i = 0; i < 6 && !onTheMap().call().booleanValue(); i++) {
			press(game.dialog instanceof MessageBox ? FIRE : SOFT_RIGHT);
			Thread.sleep(300);
		}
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
		waitForTheMap();
	}

	/** The hero on the map, the battle stats that 1011 brings read and its request slot free, so a job's first request never meets 1011 in flight. */
	static void waitForTheMap() throws Exception {
		waitFor("the hero on the map", new Callable<Boolean>() {
			public Boolean call() {
				return GameState.getScreenId() == 2 && game.phase == 2 && game.session.player != null && game.dialog == null
						&& GameState.currentScreen.stats.wisdom != 0 && GameState.pendingRequest == null;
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

	// ---- what the screens hold

	/** A field of an object, declared on its class or a superclass, whatever its access. */
	static Field field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// the superclass may declare it
			}
		}
		throw new NoSuchFieldException(name);
	}

	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	static String boxText() throws Exception {
		return game.dialog instanceof MessageBox ? (String) get(game.dialog, "text") : "(no message box: " + game.dialog + ")";
	}

	static void dismissBox() throws Exception {
		press(FIRE);
		waitFor("the box to close", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null;
			}
		});
	}

	static Callable<Boolean> mainMenu() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return GameState.getScreenId() == 1 && game.panel == null && game.dialog == null;
			}
		};
	}

	static Callable<Boolean> dialogIs(final Class<?> kind) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return kind.isInstance(game.dialog);
			}
		};
	}

	static Callable<Boolean> boxShown() {
		return dialogIs(MessageBox.class);
	}

	static Callable<Boolean> menuShown() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.selectList != null;
			}
		};
	}

	static Callable<Boolean> overlayIs(final Class<?> screen) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && screen.isInstance(game.overlay);
			}
		};
	}

	/** The map with nothing over it: no screen, menu, dialog, chat or transition. */
	static Callable<Boolean> onTheMap() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return game.phase == 2 && game.panel == null && game.overlay == null && game.dialog == null
						&& game.selectList == null && !game.chatOpen && game.effect == null;
			}
		};
	}

	/** Waits for a menu, moves its cursor to the entry and selects it. */
	static void choose(String entry) throws Exception {
		waitFor("a menu", menuShown());
		Vector<?> items = (Vector<?>) get(game.selectList, "items");
		int index = -1;
		for (int i = 0; i < items.size(); i++) {
			if (entry.equals(((MenuItem) items.elementAt(i)).label)) {
				index = i;
			}
		}
		assertTrue(entry + " not in the menu", index >= 0);
		while (((Byte) get(game.selectList, "cursor")).byteValue() != index) {
			press(DOWN);
		}
		press(FIRE);
	}

	// ---- walking

	static String pos() {
		TilePos p = game.session.player.getPosition();
		return p.row + "," + p.col;
	}

	/** One step: the key is held until the hero leaves its cell, then the slide ends. */
	static void step(int key) throws Exception {
		final TilePos from = game.session.player.getPosition();
		display().keyPressed(key);
		waitFor("a step", new Callable<Boolean>() {
			public Boolean call() {
				return game.session.player.getPosition() != from;
			}
		});
		display().keyReleased(key);
		waitFor("the slide", new Callable<Boolean>() {
			public Boolean call() {
				return game.session.player.pixelOffsetX == 0 && game.session.player.pixelOffsetY == 0;
			}
		});
	}

	/** Walks the shortest way over the map's free cells (units stand on the grid), off its edges (the gates). */
	static void walkTo(int row, int col) throws Exception {
		waitFor("the map", onTheMap());
		TileMap grid = MapRenderer.getMapGrid();
		TilePos start = game.session.player.getPosition();
		int[] from = new int[grid.rows * grid.cols];
		java.util.Arrays.fill(from, -1);
		int goal = row * grid.cols + col;
		Vector<Integer> queue = new Vector<Integer>();
		queue.add(Integer.valueOf(goal));
		from[goal] = goal;
		while (!queue.isEmpty()) {
			int cell = queue.remove(0).intValue();
			int r = cell / grid.cols, c = cell % grid.cols;
			int[][] next = { { r - 1, c }, { r + 1, c }, { r, c - 1 }, { r, c + 1 } };
			for (int[] n : next) {
				if (n[0] < 0 || n[0] >= grid.rows || n[1] < 1 || n[1] >= grid.cols - 1 || from[n[0] * grid.cols + n[1]] >= 0) {
					continue;
				}
				boolean here = n[0] == start.row && n[1] == start.col;
				if (!here && grid.getValue(n[0], n[1], 0) != 0) {
					continue;
				}
				from[n[0] * grid.cols + n[1]] = cell;
				queue.add(Integer.valueOf(n[0] * grid.cols + n[1]));
			}
		}
		int cell = start.row * grid.cols + start.col;
		assertTrue("no way to " + row + "," + col, from[cell] >= 0);
		while (cell != goal) {
			int next = from[cell];
			step(next == cell - grid.cols ? UP : next == cell + grid.cols ? DOWN : next == cell - 1 ? LEFT : RIGHT);
			assertEquals(next / grid.cols + "," + next % grid.cols, pos());
			cell = next;
		}
	}

	// ---- the stand-in's world

	static Map<?, ?> chars() throws Exception {
		return (Map<?, ?>) get(get(server, "world"), "chars");
	}

	/** The stand-in's record of the character this game plays. */
	static Object heroRecord() throws Exception {
		return chars().get(Integer.valueOf(GameState.mainCharacter.id));
	}

	static int gold(Object chara) throws Exception {
		return ((Integer) get(chara, "gold")).intValue();
	}

	/** The stack of that name in the stand-in's bag of the hero, or null. */
	static Object stack(String name) throws Exception {
		for (Object it : (List<?>) get(heroRecord(), "bag")) {
			if (name.equals(get(get(it, "tpl"), "name"))) {
				return it;
			}
		}
		return null;
	}

	static int count(String name) throws Exception {
		Object it = stack(name);
		return it == null ? 0 : ((Integer) get(it, "count")).intValue();
	}

	/** How many of the item kind the stand-in has in the character's bag. */
	static int owned(Object chara, int itemId) throws Exception {
		Object world = get(server, "world");
		for (java.lang.reflect.Method m : world.getClass().getDeclaredMethods()) {
			if (m.getName().equals("owned")) {
				m.setAccessible(true);
				return ((Integer) m.invoke(world, chara, Integer.valueOf(itemId))).intValue();
			}
		}
		throw new NoSuchMethodException("owned");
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
