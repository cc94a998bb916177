/*
 * Entry point of the MIDlet. The first start, with nothing on the display yet, builds the game
 * canvas, links it to this MIDlet, loads the shared assets and shows the canvas; later starts
 * re-show whatever was current. Each start then runs the canvas loop thread, and a pause is passed
 * on to the canvas.
 */
package lq.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameAssets;
import unnamed.GameCanvas;

public class GameMidlet extends MIDlet {
   private GameCanvas mainScreen = null;

   public void startApp() throws MIDletStateChangeException {
      Displayable current;
      if((current = Display.getDisplay(this).getCurrent()) == null) {
         this.mainScreen = new GameCanvas();
         this.mainScreen.setMidlet(this, (byte)70);
         GameAssets.loadAssets(this.getClass());
         Display.getDisplay(this).setCurrent(this.mainScreen);
      } else {
         Display.getDisplay(this).setCurrent(current);
      }

      if(this.mainScreen != null) {
         this.mainScreen.startLoopThread(false);
      }

   }

   public void pauseApp() {
      this.mainScreen.pauseGame();
   }

   public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
   }
}
