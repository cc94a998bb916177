/*
 * Shows a full-screen yes/no sound prompt. The constructor measures the wrapped prompt and places
 * its panel, and paint draws the title bar, the text and YES/NO buttons. A fire or back key sets
 * the flag and closes the screen by clearing host.panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Startup question asking whether to turn sound on. The answer is written to
 * Settings.enabled, and the screen then closes itself.
 */
public final class SoundOptionScreen extends BaseScreen {

	private String title = null;
	private int panelWidth, panelTop, panelLeft, panelHeight;

	public SoundOptionScreen(GameCanvas host) {
		super(host);

		Settings.enabled = false;

		// Keeps the text before the colon, so the title is SOUND.
		title = "SOUND: ".substring(0, "SOUND: ".indexOf(":"));
		panelWidth = 156;

		int bottomReserve = 208 - (GameAssets.bgBtnImage.getHeight() << 1) - GameAssets.bgLineImage.getHeight();
		panelHeight = bottomReserve;

		// Shift binds looser than minus, so this is (176 - 156) >> 1 = 10, centring the panel
		// horizontally.
		panelLeft = 176 - panelWidth >> 1;

		String text = GameText.getSoundPrompt();
		int lineCount = Fonts.yellow.layoutLines(text, panelWidth).length;
		int textHeight = lineCount * Fonts.yellow.ascent;

		// Centres the text block: 3 lines at ascent 12 give (208 - 36) >> 1 = 86. The next line
		// keeps it below the top button and line strips.
		panelTop = 208 - textHeight >> 1;

		if (panelTop < GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight()) panelTop = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight();
	}

	public void paint(Graphics g) {
		GameCanvas.paintBackground(g, (byte) 0);

		int barHeight = 14;
		int labelY = 3 + (barHeight - Fonts.title.ascent) / 2;
		Fonts.title.drawString(g, title, 88, labelY, 1);

		Fonts.yellow.drawWrappedBottom(g, GameText.getSoundPrompt(), panelLeft, panelTop, panelWidth, panelHeight, 0);

		host.paintButtons(g, "YES", "NO", false);
	}

	public void keyPressed(int keyCode) {
		if (Fonts.isFire(keyCode, false)) {
			Settings.enabled = true;
			reset();
		}
		else if (Fonts.isBack(keyCode)) {
			Settings.enabled = false;
			reset();
		}
	}

	public void keyReleased(int keyCode) {}

	public void onCommand(byte commandId) {}

	public void reset() {
		host.panel = null;
	}

	public void onVisibilityChange(boolean visible) {}

	public void onMessage(ServerRequest request, byte messageType) {}

}
