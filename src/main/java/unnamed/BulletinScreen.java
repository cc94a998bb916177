/*
 * Shows the text held in GameState.playerName under a BULLETIN title, wrapped inside 5-pixel
 * margins, with OK and BACK buttons. Fire clears that text, detaches the panel and opens a
 * HomeScreen; back only clears and detaches.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BulletinScreen extends BaseScreen {
	public BulletinScreen(GameCanvas ui) {
		super(ui);
	}

	public final void paint(Graphics g) {
		GameCanvas.paintBackground(g, (byte) 0);
		Fonts.title.drawString(g, "BULLETIN", 88, 3 + (14 - Fonts.title.ascent) / 2, 1);
		// Text starts below the button and line background images plus a 5-pixel gap.
		int i = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 5;
		Fonts.white.drawWrappedAt(g, GameState.playerName, 5, i, 88 * 2 - 10, 4);
		this.host.paintButtons(g, "OK", "BACK", false);
	}

	public final void keyPressed(int keyCode) {
		if (Fonts.isFire(keyCode, false)) {
			// reset nulls host.panel, so it must run before the new HomeScreen is assigned or the
			// new panel would be wiped.
			reset();
			host.panel = new HomeScreen(host);
		} else if (Fonts.isBack(keyCode)) {
			reset();
		}
	}

	public final void keyReleased(int keyCode) {}

	public final void onCommand(byte command) {
	}

	public final void reset() {
		GameState.playerName = null;
		host.panel = null;
	}

	public final void onVisibilityChange(boolean visible) {}

	public final void onMessage(ServerRequest message, byte operation) {
		if (message == null)
			return;
	}
}
