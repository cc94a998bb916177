/*
 * Shows the player's bag, the items in GameState.itemList, as a scrolling three-row list. An
 * optional panel above the list shows either the exchange amount and value (exchange mode) or a
 * bonus prompt. keyPressed moves selectedIndex together with the firstVisible/scrollOffset window,
 * and Fire opens an ItemMenu whose VIEW, PICK UP and PICK UP ALL choices reach onCommand, which
 * sends request 2014, 3011 or 3012. onMessage applies each reply to GameState and the selection; a
 * reply code 3 sets confirmed, which draws a help box, makes Fire dismiss it and makes Back send
 * 3001. updateScroll must run whenever the item count changes so that itemCount and the scroll bar
 * stay in step.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BagScreen extends BaseScreen {
   /**
    * Built once by buildCommands on the first Fire with items and read by onCommand; reset empties
    * and drops it.
    */
   private Vector menuCommands;
   /**
    * Slot data returned by findSlot in bonus mode; only element 1 is used, overwritten with the
    * bonus amount and shown in the info panel.
    */
   private short[] itemIds;
   private int rowHeight;
   private boolean exchangeMode = false;
   /**
    * Index into GameState.itemList of the highlighted row; keyPressed keeps it between 0 and
    * itemCount - 1.
    */
   private byte selectedIndex;
   /**
    * Set by a reply code 3; while true, paint shows the help box and Fire and Back change meaning.
    */
   private boolean confirmed;
   /**
    * Stays zero unless exchange or bonus mode sets it, and zero means no info panel is drawn.
    */
   private int infoHeight;
   private int listHeight;
   private ScrollBar scrollArea;
   /**
    * First list index shown; the window spans firstVisible to firstVisible + visibleRows - 1.
    */
   private byte firstVisible;
   private byte visibleRows = 3;
   private byte itemCount;
   /**
    * Pixel position passed to the scroll bar, moved by a fixed step each time the window shifts
    * one row.
    */
   private int scrollOffset;

   public BagScreen(GameCanvas canvas, boolean exchangeMode) {
      super(canvas);
      this.exchangeMode = exchangeMode;
      // Two pixels of spacing per row, so a 24-pixel bag image gives rowHeight 26.
      this.rowHeight = GameAssets.bgBagImage.getHeight() + 2;
      if(this.exchangeMode) {
         this.infoHeight = 20 + GameAssets.moneyImages[0].getHeight();
      } else if(GameState.hasBonus) {
         this.infoHeight = 20 + Fonts.yellow.ascent;
         // If findSlot returns null, the info panel still takes space but paint draws no prompt in
         // it.
         this.itemIds = GameState.currentScreen.findSlot(GameState.skillGradeId);
         if(this.itemIds != null) {
            this.itemIds[1] = GameState.bonusAmount;
         }
      }

      // Ten pixels of padding above and below three rows; with rowHeight 26 this is 20 + 78 = 98.
      this.listHeight = 20 + this.visibleRows * this.rowHeight;
      this.updateScroll();
   }

   public final void paint(Graphics g) {
      // Centres the two stacked panels in 208 pixels: infoHeight 30 and listHeight 98 give y = 40.
      int y = (208 - this.infoHeight - this.listHeight) / 2;
      if(this.infoHeight > 0) {
         // The info panel is pushed down by paletteColors.length, and the step after it subtracts
         // the same amount, so the list starts exactly infoHeight below the centred y and overlaps
         // the info panel by paletteColors.length pixels.
         y += GameAssets.paletteColors.length;
      }

      // info panel above the item list
      if(this.infoHeight > 0) {
         DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, 20, y, 136, this.infoHeight);
         int x = 20 + (GameAssets.paletteColors.length + 2);
         if(this.exchangeMode) {
            Fonts.orange.drawString(g, "EX:", x, y + 10 + (GameAssets.moneyImages[0].getHeight() - Fonts.orange.ascent) / 2, 4);
            x += Fonts.orange.textWidth("EX:".toCharArray()) + 2;
            Fonts.yellow.drawString(g, String.valueOf(GameState.exchangeAmount), x, y + 10 + (GameAssets.moneyImages[0].getHeight() - Fonts.orange.ascent) / 2, 4);
            GameCanvas.drawNumberIconsRight(g, 156 - GameAssets.paletteColors.length - 2, y + 10, GameState.exchangeValue);
         } else if(GameState.hasBonus && this.itemIds != null) {
            Fonts.yellow.drawString(g, GameText.getPromptMessage((byte)47) + this.itemIds[1] + ".", x, y + (this.infoHeight - Fonts.yellow.ascent) / 2, 4);
         }

         y += this.infoHeight - GameAssets.paletteColors.length;
      }

      DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, 20, y, 136, this.listHeight);
      // An empty bag shows prompt 8 centred with an OK button instead of rows.
      if(GameState.getItemCount() == 0) {
         Fonts.white.drawString(g, GameText.getPromptMessage((byte)8), 88, y + (this.listHeight - Fonts.white.ascent) / 2, 1);
         this.host.paintButtons(g, "OK", (String)null, true);
      } else {
         y += 10;
         if(this.scrollArea != null) {
            // The bar sits at the right of the panel, inside its border.
            this.scrollArea.drawBar(g, 154 - GameAssets.paletteColors.length - GameAssets.scrollImage.getWidth(), y, this.scrollOffset);
         }

         // Stops at the smaller of firstVisible + visibleRows and itemCount; with itemCount 5 and
         // firstVisible 3, rows 3 and 4 are drawn.
         for(byte index = this.firstVisible; index < (this.firstVisible + this.visibleRows < this.itemCount?this.firstVisible + this.visibleRows:this.itemCount); ++index) {
            Graphic item = (Graphic)GameState.itemList.elementAt(index);
            if(this.selectedIndex == index) {
               if(this.scrollArea == null) {
                  // When a bar is shown, the highlight is narrowed by the scroll image width so it
                  // does not cover the bar.
                  DrawUtil.fillRect(g, 4082797, 30, y, 116, this.rowHeight - 2);
               } else {
                  DrawUtil.fillRect(g, 4082797, 30, y, 114 - GameAssets.scrollImage.getWidth(), this.rowHeight - 2);
               }

               DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, 30, y, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);
            } else {
               DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, 30, y, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);
            }

            if(item.icon != null) {
               g.drawImage(item.icon, 30 + (GameAssets.bgBagImage.getWidth() / 2 - item.icon.getWidth()) / 2, y + (GameAssets.bgBagImage.getHeight() - item.icon.getHeight()) / 2, 0);
            }

            // The rank number is drawn in the slot's lower corner only when it is greater than 1.
            if(item.rank > 1) {
               Fonts.small.drawString(g, String.valueOf(item.rank), 30 + GameAssets.bgBagImage.getWidth() / 2 - 4, y + GameAssets.bgBagImage.getHeight() - 4 - Fonts.small.ascent, 8);
            }

            int textX = 30 + (GameAssets.bgBagImage.getWidth() / 2 + 2);
            if(!StringUtil.isEmpty(item.name)) {
               // The font is chosen by the item's quality, and the wrap width leaves room for the
               // slot and the scroll bar.
               Fonts.tierForLevel(item.quality).drawWrappedAt(g, item.name, textX, y + 4, 136 - (GameAssets.bgBagImage.getWidth() / 2 + 4) - 10 - GameAssets.scrollImage.getWidth(), 4);
            }

            y += this.rowHeight;
         }

         // Button labels follow state: only BACK while a host overlay is open, OK/BAG with the
         // help box, otherwise MENU/BACK.
         if(this.host.overlay != null) {
            this.host.paintButtons(g, (String)null, "BACK", true);
         } else if(this.confirmed) {
            drawHelpBox(g);
            this.host.paintButtons(g, "OK", "BAG", true);
         } else {
            this.host.paintButtons(g, "MENU", "BACK", true);
         }

      }
   }

   private static void drawHelpBox(Graphics g) {
      // Six colours for this box's border, used instead of paletteColors.
      int[] colors = new int[]{3089436, 6181442, 5851704, 3089436, 3813669, 3813669};
      // Height is 20 pixels of padding plus one line height per wrapped line, plus 5 and one more
      // ascent; with 3 lines, ascent 8 and descent 2 that is 20 + 30 + 5 + 8 = 63, giving boxY =
      // 72.
      int boxHeight = 20 + Fonts.white.layoutLines(GameText.getErrorMessage((byte)10), 116).length * (Fonts.white.ascent + Fonts.white.descent);
      boxHeight = boxHeight + 5 + Fonts.white.ascent;
      int boxY = (208 - boxHeight) / 2;
      DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, colors, 4405290, 30, boxY, 116, boxHeight);
      Fonts.white.drawWrappedAt(g, GameText.getErrorMessage((byte)10), 40, boxY + 10, 96, 4);
   }

   public final void keyPressed(int key) {
      if(Fonts.isUp(key, false)) {
         // Up at index 0 does nothing, and the window shifts only when the selection moves above
         // firstVisible.
         if(this.selectedIndex > 0) {
            --this.selectedIndex;
            if(this.selectedIndex < this.firstVisible) {
               --this.firstVisible;
               // The step is the visible height divided by itemCount in whole pixels; three rows
               // of 26 over 6 items move the bar 13 pixels.
               this.scrollOffset -= this.visibleRows * this.rowHeight / this.itemCount;
               return;
            }
         }
      } else if(Fonts.isDown(key, false)) {
         if(this.selectedIndex < this.itemCount - 1) {
            ++this.selectedIndex;
            if(this.selectedIndex >= this.firstVisible + this.visibleRows) {
               ++this.firstVisible;
               this.scrollOffset += this.visibleRows * this.rowHeight / this.itemCount;
               return;
            }
         }
      } else {
         if(Fonts.isFire(key, false)) {
            // While the help box shows, Fire only dismisses it.
            if(this.confirmed) {
               this.confirmed = false;
               return;
            }

            // With items, Fire records the highlighted item as GameState.selectedGraphic so the
            // menu commands act on it; with none, control falls through to reset.
            if(GameState.getItemCount() != 0) {
               this.buildCommands();
               GameState.selectedGraphic = GameState.getItem((int)this.selectedIndex);
               this.host.selectList = new ItemMenu(this.host, Fonts.orange, null, this.menuCommands, true, true);
               return;
            }
         } else {
            if(!Fonts.isBack(key)) {
               return;
            }

            // While the help box shows, Back sends request 3001, whose reply opens the inventory
            // menu overlay.
            if(this.confirmed) {
               this.host.request((byte)0, true, true, (short)3001, GameState.serverUrl);
               return;
            }
         }

         // Reached by Back without the help box and by Fire on an empty bag.
         this.reset();
      }

   }

   public final void keyReleased(int key) {
   }

   public final void onCommand(byte index) {
      // An index outside the menu, or a missing menu, clears selectedGraphic; otherwise the item's
      // commandId picks the request, so menu order does not matter.
      if(this.menuCommands != null && index < this.menuCommands.size()) {
         MenuItem command;
         switch((command = (MenuItem)this.menuCommands.elementAt(index)).commandId) {
         case -125:
            if(GameState.selectedGraphic != null) {
               // PICK UP sends 3011 for selectedGraphic, and onMessage handles the reply.
               this.host.request((byte)0, true, true, (short)3011, GameState.serverUrl);
               return;
            }
            break;
         case -124:
            if(GameState.getItemCount() > 0) {
               // PICK UP ALL needs no single item, so the selection is cleared before 3012 is
               // sent.
               GameState.selectedGraphic = null;
               this.host.request((byte)0, true, true, (short)3012, GameState.serverUrl);
               return;
            }
            break;
         case -123:
            if(GameState.selectedGraphic != null) {
               // VIEW stores the item's id and category for the 2014 request; a result of 1 opens
               // ItemMakeScreen.
               GameState.checkTarget = GameState.selectedGraphic.id;
               GameState.pendingCategory = GameState.selectedGraphic.category;
               this.host.request((byte)0, true, true, (short)2014, GameState.serverUrl);
               return;
            }
            break;
         default:
         }
      } else {
         GameState.selectedGraphic = null;
      }

   }

   public final void reset() {
      // Drops the command list so the next Fire builds a new one.
      if(this.menuCommands != null) {
         this.menuCommands.removeAllElements();
         this.menuCommands = null;
      }

      // Clears the shared item list and the skill grade, then setting host.panel to null closes
      // this screen.
      GameState.clearItems();
      GameState.skillGradeId = -1;
      this.host.panel = null;
      if(this.exchangeMode) {
         // In exchange mode the close time is recorded in GameState.lastPickupTime.
         GameState.lastPickupTime = System.currentTimeMillis();
      }

   }

   public final void onVisibilityChange(boolean visible) {
   }

   public final void onMessage(ServerRequest request, byte result) {
      if(request == null) {
         return;
      }

      switch(request.protocolId) {
      case 2014:
         // Result 1 opens ItemMakeScreen as the overlay and 2 shows error message -1; other
         // results do nothing.
         switch(result) {
         case 1:
            this.host.overlay = new ItemMakeScreen(this.host, (byte)1);
            return;
         case 2:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
         default:
            return;
         }
      case 3001:
         // Any result of 3001 opens InventoryMenu mode 3 as the overlay.
         this.host.overlay = new InventoryMenu(this.host, (byte)3);
         return;
      case 3011:
         switch(result) {
         case 1:
            // Stepping the selection back one before removal keeps it in range when the last row
            // is taken: index 4 of 5 becomes 3, which is valid among the 4 left.
            if(this.selectedIndex > 0) {
               --this.selectedIndex;
            }

            // Removes the item locally by its id; if items remain, the selection is re-read and
            // the scroll bar rebuilt, otherwise the screen closes.
            GameState.removeItem(GameState.selectedGraphic.id, true);
            GameState.selectedGraphic = null;
            if(GameState.getItemCount() > 0) {
               GameState.selectedGraphic = GameState.getItem((int)this.selectedIndex);
               this.updateScroll();
               return;
            }

            this.reset();
            return;
         case 2:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
            return;
         case 3:
            // Result 3 shows the help box over the list.
            this.confirmed = true;
         default:
            return;
         }
      case 3012:
         switch(result) {
         case 1:
            // Everything was picked up, so the screen closes.
            this.reset();
            return;
         case 2:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
            return;
         case 3:
            // Result 3 moves the selection and the window back to the top before showing the help
            // box, and updateScroll re-reads the count.
            this.selectedIndex = 0;
            this.firstVisible = 0;
            this.scrollOffset = 0;
            this.confirmed = true;
            this.updateScroll();
         default:
         }
      default:
      }
   }

   private void updateScroll() {
      // The count is held as a byte and refreshed here after any change to the list.
      this.itemCount = (byte)GameState.getItemCount();
      // A bar is needed only when the items exceed the three rows; it gets the visible and total
      // heights, for example 78 over 130 for five rows of 26.
      if(this.itemCount > this.visibleRows) {
         int totalHeight = this.itemCount * this.rowHeight;
         this.scrollArea = new ScrollBar(this.visibleRows * this.rowHeight, totalHeight);
      } else {
         this.scrollArea = null;
         // Without a bar the whole list fits, so the window returns to the top.
         this.firstVisible = 0;
         this.scrollOffset = 0;
      }
   }

   private void buildCommands() {
      // Built once; commandIds -123, -125 and -124 are what onCommand dispatches on.
      if(this.menuCommands == null) {
         this.menuCommands = new Vector();
         this.menuCommands.addElement(new MenuItem("VIEW", (byte)-123, true));
         this.menuCommands.addElement(new MenuItem("PICK UP", (byte)-125, true));
         this.menuCommands.addElement(new MenuItem("PICK UP ALL", (byte)-124, true));
      }

   }
}
