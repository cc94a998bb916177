/*
 * Draws a bordered panel with a text from GameText followed by one to three dots that advance
 * every 500 ms as draw is called; every key press is swallowed and back navigation is refused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends Screen {
	private byte dotIndex = 0;
	/**
	 * Time of the last dot change; starts at construction so the first dot shows for a full 500
	 * ms.
	 */
	private long lastTick = System.currentTimeMillis();

	public String[] dots = new String[] {
			".", "..", "..."
	};

	public LoadingScreen(GameCanvas ui) {
		super(ui);
	}

	public final void draw(Graphics g) {
		DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, 28, 84, 176 - 28 * 2, 40);
		String s = GameText.getCreationHint((byte) 3) + this.dots[this.dotIndex];
		Fonts.title.drawString(g, s, 48, (208 - Fonts.title.ascent) / 2, 4);
		// "..." stays for 500 ms like the other stages. The index wraps to 0 here once the timer
		// has run out.
		if (this.dotIndex == 2 && System.currentTimeMillis() - this.lastTick >= 500L) {
			this.lastTick = System.currentTimeMillis();
			this.dotIndex = 0;
			return;
		}
		// Advances one stage per elapsed 500 ms; index 0 set at t=0 becomes 1 at the first draw at
		// or after t=500.
		if (System.currentTimeMillis() - this.lastTick >= 500L) {
			this.lastTick = System.currentTimeMillis();
			this.dotIndex = (byte)(this.dotIndex + 1);
		}	
	}

	public final boolean keyPressed(int keyCode) {
		return true;
	}

	public final void handleEvent(ServerRequest request, byte type) {}

	public final boolean goBack() {
		return false;
	}
}
