/*
 * Draws a title image with an arrow over it and sends server requests tagged with
 * GameState.serverUrl when keys are pressed. Replies come back through onMessage: result 1 drops
 * the title image and replaces the host's panel with another screen, and result 2 opens an error
 * dialog. paint reads titleImage and shortArr (the arrow position) directly, so both must be set while this screen
 * is shown; reset and the success paths set them to null again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends BaseScreen {
   public MainMenu(GameCanvas host) {
      super(host);
   }

   public final void paint(Graphics g) {
      host.paintSelector(g, (byte)6, (byte)1);
      // The image sits below the stacked label, button and line backgrounds, so its top edge is
      // their combined height.
      int y = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight();
      // Centres the image in 176 pixels: an image 100 pixels wide gives x = 38.
      int x = (176 - GameAssets.titleImage.getWidth()) / 2;
      g.drawImage(GameAssets.titleImage, x, y, 0);
      // mapArrowPos is relative to the image; subtracting half the arrow's width and its full
      // height puts the arrow's bottom centre on that point.
      g.drawImage(GameAssets.mapArrowImage, x + GameState.shortArr[0] - GameAssets.mapArrowImage.getWidth() / 2, y + GameState.shortArr[1] - GameAssets.mapArrowImage.getHeight(), 0);
      host.paintButtons(g, null, "BACK", false);
   }

   public final void keyPressed(int code) {
      if (Fonts.isOneCode(code)) {
         host.request((byte)0, true, true, (short)2009, GameState.serverUrl);
      } else if (Fonts.isThreeCode(code)) {
         host.request((byte)0, true, true, (short)2011, GameState.serverUrl);
      } else if (Fonts.isBack(code)) {
         this.reset();
      }

   }

   public final void keyReleased(int code) {
   }

   public final void onCommand(byte command) {
   }

   public final void reset() {
      host.returnToMenu();
      host.panel = null;
      GameAssets.titleImage = null;
      GameState.shortArr = null;
   }

   public final void onVisibilityChange(boolean becameVisible) {
   }

   public final void onMessage(ServerRequest request, byte result) {
      // Any other protocol id, and results other than 1 or 2, are ignored.
      if (request != null) {
         switch (request.protocolId) {
            case 2009:
               if (result == 1) {
                  host.panel = null;
                  GameAssets.titleImage = null;
                  host.panel = new PreviewScreen(host);
               } else if (result == 2) {
                  host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
               }
               break;
            case 2011:
               if (result == 1) {
                  host.panel = null;
                  GameAssets.titleImage = null;
                  GameState.shortArr = null;
                  host.panel = new NodeMapScreen(host);
               } else if (result == 2) {
                  host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
               }
         }
      }

   }
}
