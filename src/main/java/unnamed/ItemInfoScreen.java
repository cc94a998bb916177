/*
 * Shows GameState.selectedEntry in a centred 156 by 168 frame: a scrolling title, its level and
 * value when positive, the description, then its stuffs two per row with a count for each.
 * buildPanels, run by the constructor, creates the ScrollingText panels that paint draws. reset
 * closes the overlay and drops the entry and the panels. Owned counts come from
 * GameState.currentScreen items matched by id, and icons come from GameState.itemList matched by
 * imageId. Back is the only key handled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemInfoScreen extends BaseScreen {
   private ScrollingText descPanel;
   private ScrollingText[] stuffPanels;
   private int panelWidth = 156;
   private int panelHeight = 168;

   public ItemInfoScreen(GameCanvas canvas) {
      super(canvas);
      this.buildPanels();
   }

   public final void paint(Graphics g) {
      GameCanvas.paintCenteredFrame(g, this.panelWidth, this.panelHeight);
      // Left edge inside the frame: (176 - 156) / 2 = 10, plus paletteColors.length + 2, so a
      // length of 3 gives x = 15.
      int x = (176 - this.panelWidth) / 2 + GameAssets.paletteColors.length + 2;
      int y = (208 - this.panelHeight) / 2 + GameAssets.paletteColors.length + 2;
      if(GameState.selectedEntry != null) {
         if(this.descPanel != null) {
            // Width runs to the frame's inner right edge: (176 + 156) / 2 = 166, so with x = 15
            // and a length of 3 it is 146.
            this.descPanel.drawScroll(g, x, y, (176 + this.panelWidth) / 2 - x - GameAssets.paletteColors.length - 2);
         }

         // Detail lines start one title-line height below the top.
         int lineY = y + (Fonts.title.ascent + Fonts.title.descent);
         // Level and value lines are skipped when not positive, and later lines move up to fill
         // the space.
         if(GameState.selectedEntry.level > 0) {
            Fonts.white.drawString(g, GameText.getSkillInfoText((byte)2) + GameState.selectedEntry.level, x, lineY, 4);
            lineY += Fonts.white.ascent + Fonts.white.descent;
         }

         if(GameState.selectedEntry.value > 0) {
            Fonts.white.drawString(g, GameText.getSkillInfoText((byte)1), x, lineY, 4);
            GameCanvas.drawNumberIcons(g, x + Fonts.white.textWidth(GameText.getSkillInfoText((byte)1).toCharArray()), lineY, GameState.selectedEntry.value);
            lineY += Fonts.white.ascent + Fonts.white.descent;
         }

         Fonts.white.drawString(g, "DESCRIPTION:", x, lineY, 4);
         lineY += Fonts.white.ascent + Fonts.white.descent;
         // drawWrappedAt returns the y after the wrapped text, and the stuffs section starts
         // there.
         lineY = Fonts.yellow.drawWrappedAt(g, GameState.selectedEntry.label, x, lineY, this.panelWidth - 2 * (GameAssets.paletteColors.length + 2), 4);
         if(GameState.selectedEntry.size() > 0) {
            // Each name box fills the column to the right of the half-width slot image.
            int nameWidth = this.panelWidth / 2 - 2 * GameAssets.paletteColors.length - GameAssets.bgBagImage.getWidth() / 2 - 6;
            Fonts.white.drawString(g, "STUFFS:", x, lineY, 4);
            int rowY = lineY + (Fonts.white.ascent + Fonts.white.descent);

            // stuffs are laid out two per row: left column and right column
            for(byte row = 0; row < GameState.selectedEntry.size(); row += 2) {
               for(int index = row; index < row + 2; ++index) {
                  int slotX;
                  // Even indexes go in the left column at the frame's inner edge, odd ones at x
                  // 88, half of 176.
                  if(index % 2 == 0) {
                     slotX = (176 - this.panelWidth) / 2 + GameAssets.paletteColors.length + 2;
                  } else {
                     slotX = 88;
                  }

                  Graphic stuff;
                  if((stuff = GameState.selectedEntry.getItem(index)) != null) {
                     // The icon is taken from a bag item with the same imageId; when none matches,
                     // only the slot frame is drawn.
                     Image image = findImage(stuff.imageId);
                     int owned = getStuffCount(stuff.id);
                     DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, slotX, rowY, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);
                     if(image != null) {
                        g.drawImage(image, slotX + (GameAssets.bgBagImage.getWidth() / 2 - image.getWidth()) / 2, rowY + (GameAssets.bgBagImage.getHeight() - image.getHeight()) / 2, 0);
                     }

                     // Shows the owned count, a slash and the stuff's rank.
                     Fonts.small.drawString(g, owned + "/" + stuff.rank, slotX + GameAssets.bgBagImage.getWidth() / 2 - 4, rowY + GameAssets.bgBagImage.getHeight() - 4 - Fonts.small.ascent, 8);
                     DrawUtil.fillRect(g, 2958879, slotX + GameAssets.bgBagImage.getWidth() / 2 + 1, rowY + 1, nameWidth, GameAssets.bgBagImage.getHeight() - 3);
                     g.setColor(3813155);
                     g.drawRect(slotX + GameAssets.bgBagImage.getWidth() / 2 + 1, rowY + 1, nameWidth, GameAssets.bgBagImage.getHeight() - 3);
                     // Names scroll inside the box because buildPanels sized each panel to fit it.
                     if(this.stuffPanels[index] != null) {
                        this.stuffPanels[index].drawScroll(g, slotX + GameAssets.bgBagImage.getWidth() / 2 + 3, rowY + 2, nameWidth - 4);
                     }
                  }
               }
            }
         }
      }

      this.host.paintButtons(g, (String)null, "BACK", false);
   }

   public final void keyPressed(int key) {
      if(Fonts.isBack(key)) {
         this.reset();
      }

   }

   public final void keyReleased(int key) {
   }

   public final void onCommand(byte command) {
   }

   public final void reset() {
      this.host.overlay = null;
      GameState.selectedEntry = null;
      this.descPanel = null;
      this.clearPanels();
   }

   public final void onVisibilityChange(boolean visible) {
   }

   public final void onMessage(ServerRequest request, byte result) {
   }

   private static Image findImage(int imageId) {
      // Returns the first matching icon, or null when the list is absent or has no match.
      if(GameState.itemList == null) {
         return null;
      } else {
         for(int i = 0; i < GameState.itemList.size(); ++i) {
            Graphic item;
            if((item = (Graphic)GameState.itemList.elementAt(i)).imageId == imageId) {
               return item.icon;
            }
         }

         return null;
      }
   }

   private static int getStuffCount(int id) {
      // Returns the rank of the first currentScreen item with this id as the owned count, or 0
      // when no item has it.
      for(int i = 0; i < GameState.currentScreen.getItemCount(); ++i) {
         Graphic item;
         if((item = GameState.currentScreen.getItem(i)).id == id) {
            return item.rank;
         }
      }

      return 0;
   }

   private void buildPanels() {
      if(GameState.selectedEntry != null) {
         // Uses the title font; paint draws this panel on the first line.
         this.descPanel = new ScrollingText(Fonts.title, GameState.selectedEntry.description, 176, 208);
         // The array is created only when the entry has stuffs; with none, the loop below does not
         // run.
         if(GameState.selectedEntry.size() > 0) {
            this.stuffPanels = new ScrollingText[GameState.selectedEntry.size()];
         }

         // Column width is half of 176 minus half the slot image and 8 pixels, and each name panel
         // is 6 pixels narrower.
         int columnWidth = 88 - GameAssets.bgBagImage.getWidth() / 2 - 8;

         for(byte index = 0; index < GameState.selectedEntry.size(); ++index) {
            Graphic stuff = GameState.selectedEntry.getItem(index);
            this.stuffPanels[index] = new ScrollingText(Fonts.tierForLevel(stuff.quality), stuff.name, columnWidth - 6, 208);
         }
      }

   }

   private void clearPanels() {
      // Entries are nulled but the array itself is kept.
      if(this.stuffPanels != null) {
         for(int i = 0; i < this.stuffPanels.length; ++i) {
            this.stuffPanels[i] = null;
         }

      }
   }
}
