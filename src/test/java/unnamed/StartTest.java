package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1: the splash, the sound question, then the main menu. */
public class StartTest extends GameHarness {

	@BeforeClass
	public static void start() throws Exception {
		startGame();
	}

	@Test
	public void soundQuestionLeadsToTheMainMenu() throws Exception {
		assertEquals(1, GameState.getScreenId());
		press(SOFT_LEFT);
		waitFor("the main menu", new Callable<Boolean>() {
			public Boolean call() {
				return game.panel == null;
			}
		});
		assertEquals(true, Settings.enabled);
		assertEquals(6, GameText.mainMenuItems.length);
		assertNull(game.dialog);
	}
}
