/*
 * Shows a title and scrolls the intro story upward from the bottom, 2 px per step, with at most
 * one step every 100 ms. Scrolling stops when the returned text position rises above scrollLimit,
 * or when the user presses fire or back. At that point reset turns GameState.pendingCharacter into
 * the main character and a new Card, then sends request 1010. onMessage handles that reply.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StoryIntroScreen extends BaseScreen {

   /**
    * Both defaults are replaced in the constructor with values based on the button image and font.
    */
   private int scrollLimit = 66;
   private int storyBottom = 256;
   private String title;
   private long pauseStart;
   private int scrollY;
   private boolean scrolling;

   public StoryIntroScreen(GameCanvas host) {
      super(host);
      this.pauseStart = 0L;
      this.scrollY = 0;
      // scrollLimit is the top edge of the visible text area, 10 px below the button image height.
      // storyBottom is the bottom edge, above the buttons and one title ascent.
      this.scrollLimit = GameAssets.bgBtnImage.getHeight() + 10;
      this.storyBottom = 208 - GameAssets.bgBtnImage.getHeight() - Fonts.title.ascent;
      // Keeps only the text before the colon, so the title reads BEGIN STORY.
      this.title = "BEGIN STORY:".substring(0, "BEGIN STORY:".indexOf(":"));
      this.scrollY = this.storyBottom;
      this.scrolling = true;
   }

   /**
    * A pauseStart of 0 means no timer is running, so the first call starts one. The method returns
    * true once the given time has passed and clears the timer, so the next call starts a new
    * interval.
    */
   private boolean hasElapsed(long milliseconds) {
      if(this.pauseStart == 0L) {
         this.pauseStart = System.currentTimeMillis();
      }

      if(System.currentTimeMillis() - this.pauseStart < milliseconds) {
         return false;
      } else {
         this.pauseStart = 0L;
         return true;
      }
   }

   private boolean scrollText(Graphics g, int speed) {
      boolean scrollEnded = false;
      int yPos;
      // While the text's top is still below scrollLimit, clipping starts at scrollY. After that it
      // stays at scrollLimit, so lines that move above it are hidden. In both cases the clip
      // height runs down to storyBottom.
      if(this.scrollY >= this.scrollLimit) {
         yPos = Fonts.title.drawWrappedClipped(g, GameText.getIntroStory(), 88, this.scrollY, this.scrollY, 156, this.storyBottom - this.scrollY, 1);
      } else {
         yPos = Fonts.title.drawWrappedClipped(g, GameText.getIntroStory(), 88, this.scrollY, this.scrollLimit, 156, this.storyBottom - this.scrollLimit, 1);
      }

      // The scroll only moves when scrolling is on and the 100 ms gate passes, whatever the paint
      // rate.
      if(this.scrolling && this.hasElapsed(100L)) {
         this.scrollY = this.scrollY - speed;
      }

      if(yPos < this.scrollLimit) {
         scrollEnded = true;
      }

      return scrollEnded;
   }

   public final void paint(Graphics g) {
      GameCanvas.paintBackground(g, (byte)0);
      Fonts.title.drawString(g, this.title, 88, 3 + (14 - Fonts.title.ascent) / 2, 1);
      // reset turns scrolling off, so this can fire only once.
      if(this.scrollText(g, 2) && this.scrolling) {
         this.reset();
      }

      this.host.paintButtons(g, (String)null, "SKIP", false);
   }

   public final void keyPressed(int keyCode) {
      // Keys are ignored after reset, so a second press does not send the request again.
      if(this.scrolling && (Fonts.isFire(keyCode, false) || Fonts.isBack(keyCode))) {
         this.reset();
      }

   }

   public final void keyReleased(int keyCode) {}

   public final void onCommand(byte cmd) {}

   /**
    * Requires GameState.pendingCharacter to be set. It copies the character into mainCharacter and
    * into a new Card for the current screen, then clears pendingCharacter.
    */
   public final void reset() {
      // Scrolling is cleared first, so later paints and key presses do not call reset again.
      this.scrolling = false;
      GameState.mainCharacter.id = GameState.pendingCharacter.index;
      GameState.mainCharacter.label = GameState.pendingCharacter.title;
      GameState.targetMap = GameState.pendingCharacter.title;
      GameState.currentScreen = new Card();
      GameState.currentScreen.id = 20001;
      GameState.currentScreen.raceId = GameState.pendingCharacter.maxLevel;
      GameState.currentScreen.classId = GameState.pendingCharacter.power;
      GameState.currentScreen.level = GameState.pendingCharacter.type;
      GameState.currentScreen.name = GameState.pendingCharacter.title;
      GameState.currentScreen.count = 6;
      GameState.currentScreen.size = 40;
      GameState.currentScreen.icon = GameState.pendingCharacter.icon;
      GameState.pendingCharacter = null;
      // Settings.mode moves from 0 to 1 and is saved only the first time.
      if(Settings.mode == 0) {
         Settings.mode = 1;
         SaveManager.saveSettings();
      }

      // Sends protocol 1010 to GameState.serverUrl. Its result arrives in onMessage.
      this.host.request((byte)0, true, true, (short)1010, GameState.serverUrl);
   }

   public final void onVisibilityChange(boolean visible) {}

   /**
    * Only protocol 1010 is handled. Null requests and other protocols are ignored.
    */
   public final void onMessage(ServerRequest request, byte result) {
      if(request != null) {
         label104:
         switch(request.protocolId) {
         case 1010:
            switch(this.host.pendingKey) {
            case 1:
               // With a loaded map (session.level), the player goes to screen 2. Without one, an
               // error box is shown. The server list is cleared in both cases; the character list
               // stays for the character list a change of character (9003) opens.
               if(this.host.session.level != null) {
                  this.host.reset();
                  GameState.setScreenId((byte)2);
                  this.host.setBacklight(0, false);
                  this.host.panel = null;
               } else {
                  this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
               }

               if(GameState.serverList != null) {
                  GameState.serverList.removeAllElements();
                  GameState.serverList = null;
               }
               break label104;
            case 2:
               // Keys 2, 3 and 4 show error messages 5, 6 and 7. Key 4 uses box type 5 instead of
               // 0, then falls through to the break.
               this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)5), (byte)0);
               return;
            case 3:
               this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)6), (byte)0);
               return;
            case 4:
               this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)7), (byte)5);
            default:
               break label104;
            }
         }
      }

   }

}
