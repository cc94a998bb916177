/*
 * Lists one ON/OFF toggle per GameText.profileLabels entry, starting from a copy of
 * Settings.slotFlags. Left or Right flips the selected toggle and marks the screen dirty. Fire
 * while dirty copies every toggle back into Settings.slotFlags, saves with
 * SaveManager.saveSettings and closes, while Back closes and leaves Settings unchanged. Up and
 * Down move the selection and scroll the visible window, and a key for which Fonts.isThreeCode is
 * true swaps this panel for SoundSettingsScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionsScreen extends BaseScreen {
   private ScrollBar scrollArea;
   private int labelWidth;
   private int toggleWidth;
   private int firstVisible;
   private int visibleRows;
   private int rowHeight;
   private int scrollOffset;
   private byte selectedIndex;
   private boolean dirty = false;
   /**
    * Eight entries: loading copies Settings.slotFlags.length values and saving writes
    * toggles.length values, so both rely on slotFlags holding eight, and each label row reads
    * toggles at its own index.
    */
   public boolean[] toggles = new boolean[]{true, true, true, true, true, true, true, true};

   public OptionsScreen(GameCanvas canvas) {
      super(canvas);
      this.rowHeight = 24;
      // Rows that fit between the header and the buttons; heights 20, 18 and 2 give (208 - 20 - 36
      // - 2 - 4) / 24 = 6.
      this.visibleRows = (208 - GameAssets.bgLabelImage.getHeight() - 2 * GameAssets.bgBtnImage.getHeight() - GameAssets.bgLineImage.getHeight() - 4) / this.rowHeight;
      // The label column width comes from the first label only.
      this.labelWidth = 2 + Fonts.white.textWidth(GameText.profileLabels[0].toCharArray());
      // The toggle box takes the remaining width, leaving room for the scroll bar and 4 pixels.
      this.toggleWidth = 176 - this.labelWidth - GameAssets.scrollImage.getWidth() - 4;
      if(this.visibleRows < GameText.profileLabels.length) {
         // A bar is made only when there are more labels than rows; otherwise scrollArea stays
         // null and the list does not scroll.
         this.scrollArea = new ScrollBar(this.visibleRows * this.rowHeight, GameText.profileLabels.length * this.rowHeight);
      }

      this.loadToggles();
   }

   private void loadToggles() {
      for(int i = 0; i < Settings.slotFlags.length; ++i) {
         this.toggles[i] = Settings.slotFlags[i];
      }

   }

   public final void paint(Graphics g) {
      this.host.paintSelector(g, (byte)10, (byte)0);
      // Rows start below the header images drawn by paintSelector.
      int y = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 2;
      if(this.scrollArea != null) {
         this.scrollArea.drawBar(g, 174 - GameAssets.scrollImage.getWidth(), y, this.scrollOffset);
      }

      // Ends at the smaller of firstVisible + visibleRows and the label count.
      for(int row = this.firstVisible; row < (this.firstVisible + this.visibleRows < GameText.profileLabels.length?this.firstVisible + this.visibleRows:GameText.profileLabels.length); ++row) {
         Fonts.white.drawString(g, GameText.profileLabels[row], this.labelWidth, y + (this.rowHeight - Fonts.white.ascent) / 2, 8);
         if(this.selectedIndex == row) {
            // The selected row's box differs only in fill colour.
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4345195, this.labelWidth, y, this.toggleWidth, this.rowHeight);
         } else {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, this.labelWidth, y, this.toggleWidth, this.rowHeight);
         }

         if(this.toggles[row]) {
            Fonts.yellow.drawString(g, "ON", this.labelWidth + this.toggleWidth / 2, y + (this.rowHeight - Fonts.white.ascent) / 2, 1);
         } else {
            Fonts.yellow.drawString(g, "OFF", this.labelWidth + this.toggleWidth / 2, y + (this.rowHeight - Fonts.white.ascent) / 2, 1);
         }

         // arrows on both sides of the toggle value
         DrawUtil.drawTransformedImage(g, GameAssets.arrowSelImage, this.labelWidth + GameAssets.paletteColors.length + 2, y + (this.rowHeight - GameAssets.arrowSelImage.getHeight()) / 2, DrawUtil.FLIP_HORIZONTAL);
         g.drawImage(GameAssets.arrowSelImage, this.labelWidth + this.toggleWidth - GameAssets.arrowSelImage.getWidth() - GameAssets.paletteColors.length - 2, y + (this.rowHeight - GameAssets.arrowSelImage.getHeight()) / 2, 0);
         y += this.rowHeight;
      }

      // SAVE appears only after a change.
      if(this.dirty) {
         this.host.paintButtons(g, "SAVE", "BACK", false);
      } else {
         this.host.paintButtons(g, (String)null, "BACK", false);
      }

   }

   public final void keyPressed(int key) {
      // This replaces the panel without saving pending changes.
      if(Fonts.isThreeCode(key)) {
         this.host.panel = null;
         this.host.panel = new SoundSettingsScreen(this.host);
      } else {
         if(Fonts.isUp(key, false)) {
            if(this.selectedIndex > 0) {
               --this.selectedIndex;
               if(this.selectedIndex < this.firstVisible) {
                  --this.firstVisible;
                  // The window moves only when the selection leaves it, and the bar steps by the
                  // visible height over the label count, for example 6 * 24 / 8 = 18 pixels.
                  this.scrollOffset -= this.visibleRows * this.rowHeight / GameText.profileLabels.length;
                  return;
               }
            }
         } else if(Fonts.isDown(key, false)) {
            if(this.selectedIndex < GameText.profileLabels.length - 1) {
               ++this.selectedIndex;
               if(this.selectedIndex >= this.firstVisible + this.visibleRows) {
                  ++this.firstVisible;
                  this.scrollOffset += this.visibleRows * this.rowHeight / GameText.profileLabels.length;
                  return;
               }
            }
         } else {
            // Left and Right do the same thing, since each toggle has only two values.
            if(Fonts.isLeft(key, false)) {
               this.dirty = true;
               this.toggles[this.selectedIndex] = !this.toggles[this.selectedIndex];
               return;
            }

            if(Fonts.isRight(key, false)) {
               this.dirty = true;
               this.toggles[this.selectedIndex] = !this.toggles[this.selectedIndex];
               return;
            }

            if(Fonts.isFire(key, false)) {
               // Fire with no changes does nothing.
               if(this.dirty) {
                  for(int i = 0; i < this.toggles.length; ++i) {
                     Settings.slotFlags[i] = this.toggles[i];
                  }

                  SaveManager.saveSettings();
                  this.reset();
               }
            } else if(Fonts.isBack(key)) {
               this.reset();
            }
         }
      }

   }

   public final void keyReleased(int key) {
   }

   public final void onCommand(byte command) {
   }

   public final void reset() {
      // Clears the host panel and returns to the menu; toggles are read from Settings again only
      // when a new screen is built.
      this.dirty = false;
      this.scrollArea = null;
      this.host.panel = null;
      this.host.returnToMenu();
   }

   public final void onVisibilityChange(boolean visible) {
   }

   public final void onMessage(ServerRequest request, byte result) {
   }
}
