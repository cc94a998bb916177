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
