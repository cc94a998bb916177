/*
 * Draws a scrollable help page: the intro story, then map controls, battle controls and a D-pad
 * mapping. Each line is placed at a running y that starts one line under topY, shifted by a
 * zero-or-negative scrollOffset. The constructor measures the content in rows. Only when the
 * content exceeds the visible rows does it enable scrolling and create a ScrollBar. Key presses
 * set scrollDirection, key release clears it, and each paint calls updateScroll once, so a held
 * key moves the text one line per repaint. paint stops once a line reaches bottomY, and clears
 * canScroll when the last line fits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ControlsHelpScreen extends BaseScreen {

   private ScrollBar scrollBar;

   private String[] mainHelpLines = {     "2,8,4 6: Up/Down/Left/Right", "5: Confirm", "1: Status", "#: Detail Map", "0: Bags",
      "*: Mails", "Left soft key: Main Menu", "Right soft key: Chat room"};

   private String[] battleHelpLines = {     "2,8,4,6: Up/Down/Left/Right", "5: Confirm", "1: Normal Attack", "#: Escape", "3,7,9,*: Shortcut Key"};

   private String[] dpadHelpLines = {     "5 = D-PAD CENTER", "4 = D-PAD LEFT", "6 = D-PAD RIGHT", "2 = D-PAD UP", "8 = D-PAD DOWN"};
   private String dpadIntro = "THE GAME CAN ALSO BE PLAYED ENTIRELY WITH THE D-PAD. CORRESPONDING CONTROLS:";
   private int topY;
   private int bottomY;
   private int textAreaHeight;
   private int lineSpacing;
   private int scrollStep;
   private int scrollOffset;
   private int scrollPosition;

   private byte scrollDirection;

   private boolean canScroll;

   public ControlsHelpScreen(final GameCanvas host) {
      super(host);
      // topY sits below the button strip and divider image with a 4-pixel gap; bottomY is measured
      // up from 208 by one button height and the same gap.
      this.topY = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 4;
      this.bottomY = 208 - GameAssets.bgBtnImage.getHeight() - 4;
      this.lineSpacing = Fonts.white.ascent + Fonts.white.descent;
      // From 208 this removes both button strips, the divider, 8 pixels of gaps and one more line,
      // the row taken by the "World Of Dragons" heading at topY.
      this.textAreaHeight = 208 - (2 * GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 8) - this.lineSpacing;
      // Integer division drops a partial row, e.g. textAreaHeight 150 and lineSpacing 15 give 10
      // visible rows.
      final int visibleRows = this.textAreaHeight / this.lineSpacing;
      final int introLineCount = Fonts.white.layoutLines(GameText.getIntroStory(), 166 - GameAssets.scrollImage.getWidth()).length;
      final int dpadIntroLineCount = Fonts.white.layoutLines(this.dpadIntro, 166 - GameAssets.scrollImage.getWidth()).length;
      final int mainHelpLineCount = this.mainHelpLines.length;
      final int battleHelpLineCount = this.battleHelpLines.length;
      final int dpadHelpLineCount = this.dpadHelpLines.length;
      // The +4 adds fixed rows on top of the wrapped texts and the three lists; paint draws three
      // single-line headings among them.
      final int totalRows = introLineCount + dpadIntroLineCount + (mainHelpLineCount + battleHelpLineCount + dpadHelpLineCount + 4);
      if(totalRows > visibleRows) {
         this.canScroll = true;
         this.scrollBar = new ScrollBar(visibleRows * this.lineSpacing, totalRows * this.lineSpacing);
         // scrollStep is how far the bar moves per line scrolled, e.g. 10 rows × 15 pixels over 30
         // total rows gives 150 / 30 = 5; it rounds down.
         this.scrollStep = visibleRows * this.lineSpacing / totalRows;
      }

   }

   public final void paint(final Graphics g) {
      GameCanvas.paintBackground(g, (byte)0);
      Fonts.title.drawString(g, GameText.mainMenuItems[3], 88, 3 + (14 - Fonts.title.ascent) / 2, 1);
      this.host.paintButtons(g, null, "BACK", false);
      Fonts.yellow.drawString(g, "World Of Dragons", 88, this.topY, 1);
      if(this.scrollBar != null) {
         this.scrollBar.drawBar(g, 174 - GameAssets.scrollImage.getWidth(), this.topY + this.lineSpacing, this.scrollPosition);
      }

      // updateScroll runs before y is computed, so the step from a held key shows in this same
      // frame.
      this.updateScroll();
      int y = this.topY + this.lineSpacing + this.scrollOffset;
      // The returned y is just past the wrapped intro; the clip top one line under topY hides text
      // scrolled up behind the heading.
      y = Fonts.white.drawWrappedClipped(g, GameText.getIntroStory(), 5, y, this.topY + this.lineSpacing, 166, this.textAreaHeight, 4);
      // Zone 2 means y reached bottomY, so nothing further can show and painting ends; zone 1
      // lines are skipped but y still advances.
      if(this.zoneOf(y) == 2) {
         return;
      }

      if(this.zoneOf(y) == 0) {
         Fonts.yellow.drawString(g, "Control", 5, y, 4);
      }

      y += this.lineSpacing;
      if(this.zoneOf(y) == 2) {
         return;
      }

      if(this.zoneOf(y) == 0) {
         Fonts.orange.drawString(g, "In Map", 10, y, 4);
      }

      y += this.lineSpacing;
      if(this.zoneOf(y) == 2) {
         return;
      }

      for(int i = 0; i < this.mainHelpLines.length; ++i) {
         if(this.zoneOf(y) == 0) {
            Fonts.white.drawString(g, this.mainHelpLines[i], 15, y, 4);
         }

         y += this.lineSpacing;
         if(this.zoneOf(y) == 2) {
            return;
         }
      }

      if(this.zoneOf(y) == 0) {
         Fonts.orange.drawString(g, "In Battle", 10, y, 4);
      }

      y += this.lineSpacing;
      if(this.zoneOf(y) == 2) {
         return;
      }

      for(int i = 0; i < this.battleHelpLines.length; ++i) {
         if(this.zoneOf(y) == 0) {
            Fonts.white.drawString(g, this.battleHelpLines[i], 15, y, 4);
         }

         y += this.lineSpacing;
         if(this.zoneOf(y) == 2) {
            return;
         }
      }

      // The D-pad intro gets bottomY - y as its height, the space left at this point rather than
      // the full text area.
      y = Fonts.yellow.drawWrappedClipped(g, this.dpadIntro, 5, y, this.topY + this.lineSpacing, 166, this.bottomY - y, 4);
      if(this.zoneOf(y) == 2) {
         return;
      }

      for(int i = 0; i < this.dpadHelpLines.length; ++i) {
         if(this.zoneOf(y) == 0) {
            Fonts.white.drawString(g, this.dpadHelpLines[i], 15, y, 4);
         }

         y += this.lineSpacing;
         if(this.zoneOf(y) == 2) {
            return;
         }
      }

      // Reaching here means the last D-pad line ends above bottomY, so down scrolling stays off
      // until an up step in updateScroll sets canScroll again.
      this.canScroll = false;
   }

   public final void keyPressed(final int keyCode) {
      if(Fonts.isBack(keyCode)) {
         this.reset();
      }
      else if(Fonts.isUp(keyCode, false)) {
         // Up only scrolls while the content is shifted up, so the text never moves below its
         // starting position.
         if(this.scrollOffset < 0) {
            this.scrollDirection = 1;
         }
         else {
            this.scrollDirection = 0;
         }
      }
      else if(Fonts.isDown(keyCode, false)) {
         // Down depends on canScroll, which paint clears once the end of the text is visible.
         if(this.canScroll) {
            this.scrollDirection = 2;
         }
         else {
            this.scrollDirection = 0;
         }
      }

   }

   public final void keyReleased(final int keyCode) {
      // Any key release stops scrolling, whichever key it is.
      this.scrollDirection = 0;
   }

   /**
    * Clearing host.panel closes this screen. The back key does the same.
    */
   public final void reset() {
      this.host.panel = null;
   }

   /**
    * Direction 1 moves the text down one line and the bar back by scrollStep, direction 2 the
    * reverse; scrollOffset stays a non-positive multiple of lineSpacing.
    */
   private void updateScroll() {
      switch(this.scrollDirection) {
         case 1:
            if(this.scrollOffset < 0) {
               this.canScroll = true;
               this.scrollOffset += this.lineSpacing;
               this.scrollPosition -= this.scrollStep;
            }
            break;
         case 2:
            if(this.canScroll) {
               this.scrollOffset -= this.lineSpacing;
               this.scrollPosition += this.scrollStep;
            }
      }

   }

   // 2 = below the text area, 1 = above it, 0 = inside
   private byte zoneOf(final int y) {
      if(y >= this.bottomY) {
         return 2;
      }
      else {
      // y equal to topY counts as zone 1, and y equal to bottomY was already zone 2, so both
      // bounds fall outside the drawable zone.
      return y <= this.topY ? (byte)1 : (byte)0;
      }
   }

   public final void onCommand(final byte cmd) {
   }

   public final void onMessage(final ServerRequest msg, final byte status) {
   }

   public final void onVisibilityChange(final boolean visible) {
   }
}
