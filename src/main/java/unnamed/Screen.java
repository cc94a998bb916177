/*
 * Abstract base for canvas-bound screens: it keeps the owning GameCanvas and leaves drawing, key
 * handling, going back and server replies to subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
  public GameCanvas parent;

  public Screen(GameCanvas parent) {
    this.parent = parent;
  }

  public abstract void draw(Graphics graphics);

  public abstract boolean keyPressed(int key);

  public abstract boolean goBack();

  public abstract void handleEvent(ServerRequest request, byte result);
}
