/*
 * Abstract base for screens shown inside a GameCanvas, which each keeps in host. Subclasses handle
 * painting, key presses and releases, commands and server replies; update does nothing unless
 * overridden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {

	public GameCanvas host;

	public BaseScreen(GameCanvas host) {
		this.host = host;
	}

	/** Paint the full screen */
	public abstract void paint(Graphics g);

	public abstract void keyPressed(int keyCode);

	public abstract void keyReleased(int keyCode);

	public abstract void onCommand(byte commandId);

	public void update() {}

	public abstract void reset();

	public abstract void onVisibilityChange(boolean visible);

	public abstract void onMessage(ServerRequest req, byte msgId);
}
