/*
 * Shows a paged, scrollable list of the current character card's sprite templates, with page
 * arrows, gold and a per-row menu. Keys 1 and 3 change GameState.currentPage and request protocol
 * 2002. Up and down move selectedIndex, shift scrollOffset one row when the selection leaves the
 * window, and rebuild the menu. Fire opens an ItemMenu whose choice arrives at onCommand, where
 * LEARN sends 2013. onMessage reloads or restores the page for 2002 and, for 2013, removes the
 * learned row and repairs the selection and scroll state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends BaseScreen {
   private Card card;
   /**
    * Index of the first row drawn. paint draws at most visibleRows rows starting here.
    */
   private int scrollOffset;
   private int visibleRows;
   private int itemCount;
   /**
    * Indexes the card's whole sprite list, not the visible window. As a byte it covers indices up
    * to 127.
    */
   private byte selectedIndex;
   private byte rowHeight;
   /**
    * Position of the scroll bar thumb in pixels, passed to drawBar.
    */
   private int scrollPixels;
   private ScrollBar scrollBar;
   private ScrollingText detailView;
   private Vector menuItems;
   /**
    * Page to fall back to when a 2002 reload fails. It starts as the page current at construction.
    */
   private byte savedPage = GameState.currentPage;

   public ItemListScreen(GameCanvas canvas) {
      super(canvas);
      this.card = this.host.session.getCharacter().info;
      this.rowHeight = (byte)(Fonts.white.ascent + Fonts.white.descent);
      // Rows fit into 208 px minus two button bars, one line image and an 8 px margin. For
      // example, bars of 20, a line of 4 and rows of 16 give (208 - 40 - 4 - 8) / 16 = 9 rows.
      this.visibleRows = (208 - 2 * GameAssets.bgBtnImage.getHeight() - GameAssets.bgLineImage.getHeight() - 8) / this.rowHeight;
      // update runs last because it needs rowHeight and visibleRows.
      this.update();
   }

   public final void paint(Graphics g) {
      GameCanvas.paintBackground(g, (byte)2);
      Fonts.title.drawString(g, this.card.name, 5, 3 + (14 - Fonts.title.ascent) / 2, 4);
      GameCanvas.drawNumberIconsCentered(g, 88, 208 - GameAssets.moneyImages[0].getHeight(), GameState.currentScreen.stats.gold);
      // The page indicator is two arrows labelled with keys 1 and 3, around currentPage/pageCount
      // in white.
      g.drawImage(GameAssets.arrowLabelImage, 141 - GameAssets.arrowLabelImage.getWidth() * 2, 3 + (14 - GameAssets.arrowLabelImage.getHeight()) / 2, 0);
      DrawUtil.drawTransformedImage(g, GameAssets.arrowLabelImage, 171 - GameAssets.arrowLabelImage.getWidth(), 3 + (14 - GameAssets.arrowLabelImage.getHeight()) / 2, DrawUtil.FLIP_HORIZONTAL);
      Fonts.yellow.drawString(g, "1", 139 - GameAssets.arrowLabelImage.getWidth() - DrawUtil.getTextWidth(Fonts.yellow, "1"), 3 + (14 - Fonts.yellow.ascent) / 2, 4);
      Fonts.yellow.drawString(g, "3", 173 - GameAssets.arrowLabelImage.getWidth(), 3 + (14 - Fonts.yellow.ascent) / 2, 4);
      Fonts.white.drawString(g, GameState.currentPage + "/" + GameState.pageCount, 156 - GameAssets.arrowLabelImage.getWidth(), 3 + (14 - Fonts.white.ascent) / 2, 1);
      int y = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 4;
      // An empty card shows prompt 42 and only a BACK button.
      if (this.card.getSpriteCount() == 0) {
         Fonts.white.drawWrappedAt(g, GameText.getPromptMessage((byte)42), 5, y + 40, 166, 4);
         this.host.paintButtons(g, (String)null, "BACK", false);
      } else {
         int rowWidth = 172;
         // The bar exists only when there are more items than rows, and it narrows each row by its
         // width plus 2 px.
         if (this.scrollBar != null) {
            this.scrollBar.drawBar(g, 174 - GameAssets.scrollImage.getWidth(), y, this.scrollPixels);
            rowWidth = 172 - (2 + GameAssets.scrollImage.getWidth());
         }

         // The last row is capped at the list end. For example, offset 18 with 9 rows and 20 items
         // draws rows 18 and 19.
         int end = this.scrollOffset + this.visibleRows < this.itemCount ? this.scrollOffset + this.visibleRows : this.itemCount;

         for(int row = this.scrollOffset; row < end; ++row) {
            SpriteTemplate item = this.card.getSprite(row);
            // Null entries are skipped without moving y, so the rows after them shift up.
            if (item != null) {
               // The selected row gets a highlight and the scrolling detail view. Other rows show
               // the name clipped to the row and coloured by tier.
               if (row == this.selectedIndex) {
                  DrawUtil.fillRect(g, 4082797, 2, y - Fonts.white.spacing / 2, rowWidth, this.rowHeight);
                  if (this.detailView != null) {
                     this.detailView.drawScroll(g, 5, y, rowWidth - 6);
                  }
               } else {
                  Fonts.tierForLevel(item.tier).drawStringClipped(g, item.name, 5, y, 5, rowWidth - 6, 4);
               }

               y += this.rowHeight;
            }
         }

         // Buttons are painted only when no overlay is open.
         if (this.host.overlay == null) {
            if (this.menuItems != null && !this.menuItems.isEmpty()) {
               this.host.paintButtons(g, "MENU", "BACK", false);
            } else {
               this.host.paintButtons(g, (String)null, "BACK", false);
            }
         }

      }
   }

   public final void keyPressed(int keyCode) {
      if (Fonts.isOneCode(keyCode)) {
         if (GameState.currentPage > 1) {
            --GameState.currentPage;
            // Page changes are applied locally first and then reloaded from the server. The 2002
            // reply resets the selection through update(), or puts the page back on failure.
            this.host.request((byte)0, true, true, (short)2002, GameState.serverUrl);
            return;
         }
      } else if (Fonts.isThreeCode(keyCode)) {
         if (GameState.currentPage < GameState.pageCount) {
            ++GameState.currentPage;
            this.host.request((byte)0, true, true, (short)2002, GameState.serverUrl);
            return;
         }
      } else if (Fonts.isUp(keyCode, false)) {
         // Up stops at the first row.
         if (this.selectedIndex <= 0) {
            return;
         }

         --this.selectedIndex;
         if (this.selectedIndex < this.scrollOffset) {
            --this.scrollOffset;
            // The thumb moves by visibleRows * rowHeight / itemCount per row, with integer
            // division. For example, 9 * 16 / 20 moves it 7 px.
            this.scrollPixels -= this.visibleRows * this.rowHeight / this.itemCount;
         }

         this.buildMenu();
         return;
      } else if (Fonts.isDown(keyCode, false)) {
         // The bound uses the card's live count. An empty card gives -1, so the key does nothing.
         if (this.selectedIndex >= this.card.getSpriteCount() - 1) {
            return;
         }

         ++this.selectedIndex;
         if (this.selectedIndex >= this.scrollOffset + this.visibleRows) {
            ++this.scrollOffset;
            this.scrollPixels += this.visibleRows * this.rowHeight / this.itemCount;
         }

         this.buildMenu();
         return;
      } else if (Fonts.isFire(keyCode, false)) {
         // The selection is kept in GameState.selectedArmor, where onCommand and the 2013 request
         // read it.
         GameState.selectedArmor = this.card.getSprite(this.selectedIndex);
         if (GameState.selectedArmor == null) {
            return;
         }

         if (this.menuItems != null && !this.menuItems.isEmpty()) {
            // The chosen menu index comes back through onCommand.
            this.host.selectList = new ItemMenu(this.host, Fonts.yellow, null, this.menuItems, true, true);
            return;
         }
      } else if (Fonts.isBack(keyCode)) {
         this.reset();
      }

   }

   public final void keyReleased(int keyCode) {
   }

   /**
    * An index beyond the menu clears selectedArmor and does nothing else.
    */
   public final void onCommand(byte index) {
      if (GameState.selectedArmor == null) {
         return;
      }

      if (this.menuItems == null || index >= this.menuItems.size()) {
         GameState.selectedArmor = null;
         return;
      }

      MenuItem item = (MenuItem)this.menuItems.elementAt(index);
      switch(item.commandId) {
      // -123 is VIEW and opens a detail overlay. -122 is LEARN and sends 2013, then falls through
      // to the empty default.
      case -123:
         this.host.overlay = new MissionDetailScreen(this.host);
         return;
      case -122:
         // selectedArmor is kept here because the 2013 request sends it and its reply acts on it.
         this.host.request((byte)0, true, true, (short)2013, GameState.serverUrl);
      default:
      }
   }

   /**
    * Sets paging back to 1 of 1. When host.effect exists, it also empties the card, resets that
    * session and drops the card, then clears host.panel.
    */
   public final void reset() {
      GameState.currentPage = 1;
      GameState.pageCount = 1;
      if (this.host.effect != null) {
         this.card.clearSprites();
         this.host.effect.resetSession();
         this.card = null;
      }

      this.host.panel = null;
   }

   /**
    * Runs from the constructor and after a successful 2002 reply. It returns to the top of the
    * list and recounts the items.
    */
   public final void update() {
      this.scrollOffset = 0;
      this.scrollPixels = 0;
      this.selectedIndex = 0;
      this.itemCount = this.card.getSpriteCount();
      if (this.itemCount > this.visibleRows) {
         // The bar is sized from the visible height and the total list height, both in pixels.
         this.scrollBar = new ScrollBar(this.visibleRows * this.rowHeight, this.itemCount * this.rowHeight);
      } else {
         this.scrollBar = null;
      }

      this.buildMenu();
   }

   public final void onVisibilityChange(boolean visible) {
   }

   public final void onMessage(ServerRequest request, byte result) {
      if (request != null) {
         switch(request.protocolId) {
         case 2002:
            switch(result) {
            case 1:
               // savedPage follows the new page, so a later failure falls back to this page.
               this.selectedIndex = 0;
               this.savedPage = GameState.currentPage;
               this.update();
               return;
            case 2:
               // A failed reload puts back the page that was active before the key press and shows
               // generic error -1.
               GameState.currentPage = this.savedPage;
               this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
               return;
            default:
               return;
            }
         case 2013:
            switch(result) {
            case 1:
               // On success the learned item leaves the list and any next item is added. The
               // selection is then pulled back if it now points past the end.
               this.card.removeSprite(this.selectedIndex);
               if (GameState.pendingTemplate != null) {
                  this.card.addSprite(GameState.pendingTemplate);
               }

               GameState.pendingTemplate = null;
               if (this.selectedIndex >= this.card.getSpriteCount() && this.selectedIndex > 0) {
                  --this.selectedIndex;
               }

               // buildMenu reads the card directly, so it can run before itemCount is recounted.
               this.buildMenu();
               this.itemCount = this.card.getSpriteCount();
               if (this.itemCount > this.visibleRows) {
                  this.scrollBar = new ScrollBar(this.visibleRows * this.rowHeight, this.itemCount * this.rowHeight);
                  // The view scrolls back one row when it now runs past the end of the list, and
                  // the bar position is recomputed from the offset. For example, offset 3 with 16
                  // px rows, 9 rows and 20 items gives 3 * (144 / 20) = 21 px.
                  if (this.scrollOffset > 0 && this.scrollOffset + this.visibleRows > this.itemCount) {
                     --this.scrollOffset;
                  }

                  if (this.itemCount > 0) {
                     this.scrollPixels = this.scrollOffset * (this.rowHeight * this.visibleRows / this.itemCount);
                  } else {
                     this.scrollPixels = 0;
                  }
               } else {
                  this.scrollBar = null;
                  this.scrollOffset = 0;
                  this.scrollPixels = 0;
               }

               // The learned item is no longer selected.
               GameState.selectedArmor = null;
               return;
            case 2:
               this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
               return;
            // Results 3 to 6 each show their own error message: 14, 15, 16 and 13.
            case 3:
               this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)14), (byte)0);
               return;
            case 4:
               this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)15), (byte)0);
               return;
            case 5:
               this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)16), (byte)0);
               return;
            case 6:
               this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)13), (byte)0);
               return;
            }
         }
      }

   }

   // Rebuilds the context menu and detail view for the selected row.
   private void buildMenu() {
      // The vector is reused and cleared rather than replaced.
      if (this.menuItems == null) {
         this.menuItems = new Vector();
      } else {
         this.menuItems.removeAllElements();
      }

      SpriteTemplate item = this.card.getSprite(this.selectedIndex);
      if (item != null) {
         // With no item, the previous row's detailView stays.
         this.detailView = new ScrollingText(Fonts.tierForLevel(item.tier), item.name, 176, 208);
      }

      // VIEW is always added, so the menu is never empty afterwards. LEARN is added only for tier
      // 2 items.
      this.menuItems.addElement(new MenuItem("VIEW", (byte)-123, true));
      if (item != null && item.tier == 2) {
         this.menuItems.addElement(new MenuItem("LEARN", (byte)-122, true));
      }

   }
}
