/*
 * Settings panel that toggles sound between ON and OFF. The choice starts from Settings.enabled
 * and is written back and saved only when Fire confirms a change; Back leaves without writing it.
 * Keys 1 and 3 switch to the OptionsScreen and ComposeMessageScreen panels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoundSettingsScreen extends BaseScreen {
   /**
    * Index 0 is ON and index 1 is OFF, matching soundIndex.
    */
   private final String[] soundLabels = new String[]{"ON", "OFF"};
   private byte soundIndex;
   /**
    * Set by any toggle; it shows the SAVE button and lets Fire save.
    */
   private boolean changed = false;

   public SoundSettingsScreen(GameCanvas canvas) {
      super(canvas);
      if(Settings.enabled) {
         this.soundIndex = 0;
      } else {
         this.soundIndex = 1;
      }

   }

   public final void paint(Graphics graphics) {
      this.host.paintSelector(graphics, (byte)10, (byte)1);
      if(this.changed) {
         this.host.paintButtons(graphics, "SAVE", "BACK", false);
      } else {
         this.host.paintButtons(graphics, (String)null, "BACK", false);
      }

      // The label is drawn right-aligned so that it ends at x, which is its width plus 5 pixels in
      // from the left; the value box spans from x to 5 pixels short of the 176-pixel width.
      int x = 5 + DrawUtil.getTextWidth(Fonts.orange, "SOUND: ");
      Fonts.orange.drawString(graphics, "SOUND: ", x, 74, 8);
      DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894, x, 74 + (Fonts.yellow.ascent - 24) / 2, 176 - x - 5, 24);
      DrawUtil.drawTransformedImage(graphics, GameAssets.arrowSelImage, x + GameAssets.paletteColors.length + 5, 74 + (Fonts.yellow.ascent - GameAssets.arrowSelImage.getHeight()) / 2, DrawUtil.FLIP_HORIZONTAL);
      graphics.drawImage(GameAssets.arrowSelImage, 166 - GameAssets.paletteColors.length - GameAssets.arrowSelImage.getWidth(), 74 + (Fonts.yellow.ascent - GameAssets.arrowSelImage.getHeight()) / 2, 0);
      // The value is centred in the box: with a 40-pixel label, x is 45 and the value is centred
      // at (45 + 171) / 2 = 108.
      Fonts.yellow.drawString(graphics, this.soundLabels[this.soundIndex], (x + 176 - 5) / 2, 74, 1);
   }

   public final void keyPressed(int keyCode) {
      if(Fonts.isThreeCode(keyCode)) {
         this.host.panel = null;
         this.host.panel = new ComposeMessageScreen(this.host);
      } else if(Fonts.isOneCode(keyCode)) {
         this.host.panel = null;
         this.host.panel = new OptionsScreen(this.host);
      } else if(Fonts.isLeft(keyCode, false)) {
         this.changed = true;
         if(this.soundIndex == 0) {
            this.soundIndex = 1;
         } else {
            this.soundIndex = 0;
         }
      } else if(Fonts.isRight(keyCode, false)) {
         this.changed = true;
         if(this.soundIndex == 0) {
            this.soundIndex = 1;
         } else {
            this.soundIndex = 0;
         }
      } else if(Fonts.isFire(keyCode, false)) {
         if(this.changed) {
            if(this.soundIndex == 0) {
               Settings.enabled = true;
            } else {
               Settings.enabled = false;
               this.host.setBacklight(0, false);
            }

            // Settings is saved before reset closes the panel.
            SaveManager.saveSettings();
            this.reset();
         }
      } else if(Fonts.isBack(keyCode)) {
         // Back closes without touching Settings.enabled, so a toggled but unsaved choice is
         // dropped.
         this.reset();
      }

   }

   public final void keyReleased(int keyCode) {
   }

   public final void onCommand(byte command) {
   }

   /**
    * Clears the changed flag, drops this panel and returns to the main menu.
    */
   public final void reset() {
      this.changed = false;
      this.host.panel = null;
      this.host.returnToMenu();
   }

   public final void onVisibilityChange(boolean visible) {
   }

   public final void onMessage(ServerRequest request, byte result) {
   }
}
