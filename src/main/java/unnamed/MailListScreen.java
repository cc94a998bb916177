/*
 * Shows one server-supplied page of mail as a list of two-line rows, where the player can change
 * page, move the selection and use the VIEW, REPLY, GET, DELETE and WRITE entries of a per-mail
 * menu. Keys and menu commands set GameState.currentPage or GameState.currentMail and send
 * numbered requests through the host, and onMessage applies each reply, putting back the last
 * confirmed page when a reply fails. The selection, the first visible row and the scroll bar
 * offset move together. update rebuilds the scrolling title and the menu whenever the selected
 * mail changes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MailListScreen extends BaseScreen {
   /**
    * Menu entries for the selected mail, rebuilt by update; when null or empty, the list offers
    * only WRITE.
    */
   private Vector menuItems;
   /**
    * Scrolling title of the selected row; null when no mail is selected.
    */
   private ScrollingText detailView;
   /**
    * Exists only while the page holds more mail than fits on screen.
    */
   private ScrollBar scrollBar;
   /**
    * Index of the mail in the top visible row; the visible window runs from firstVisibleRow to
    * firstVisibleRow + visibleRows - 1.
    */
   private byte firstVisibleRow;
   private byte mailCount;
   private byte visibleRows;
   private byte rowHeight;
   /**
    * Scroll bar thumb offset. It moves one step, rowHeight * visibleRows / mailCount with integer
    * division, each time the window scrolls by a row.
    */
   private int scrollPixels;
   /**
    * Index of the selected mail within the current page, from 0 to mailCount - 1.
    */
   private byte selectedRow = 0;
   /**
    * The page number last confirmed by the server. It is restored into GameState.currentPage when a
    * page request fails.
    */
   private byte savedSelection;

   public MailListScreen(GameCanvas canvas) {
      super(canvas);
      this.savedSelection = GameState.currentPage;
      this.mailCount = (byte)GameState.currentScreen.getMailCount();
      // Room for two text lines per row: the title and, below it, the name line.
      this.rowHeight = (byte)(Fonts.white.ascent * 2 + Fonts.white.descent * 3 + 4);
      // Number of rows that fit in the 208-pixel height left after the header and footer images,
      // rounded down: 160 pixels left with 30-pixel rows gives 5 rows.
      this.visibleRows = (byte)((208 - 2 * GameAssets.bgBtnImage.getHeight() - GameAssets.bgLabelImage.getHeight() - GameAssets.bgLineImage.getHeight() - 8) / this.rowHeight);
      if(this.mailCount > this.visibleRows) {
         this.scrollBar = new ScrollBar(this.visibleRows * this.rowHeight, this.mailCount * this.rowHeight);
      }

      // Builds the title scroller and the menu for row 0, so the first paint already has them.
      this.update();
   }

   public final void paint(Graphics graphics) {
      this.host.paintSelector(graphics, (byte)3, (byte)1);
      // The header shows the paging keys, with * beside the left arrow and # beside the right one,
      // and the current/total page centred between them at x 151.
      int headerY = GameAssets.bgLabelImage.getHeight() + 3;
      graphics.drawImage(GameAssets.arrowLabelImage, 126, headerY, 0);
      DrawUtil.drawTransformedImage(graphics, GameAssets.arrowLabelImage, 176 - GameAssets.arrowLabelImage.getWidth(), headerY, DrawUtil.FLIP_HORIZONTAL);
      Fonts.white.drawString(graphics, "*", 126 + GameAssets.arrowLabelImage.getWidth() - 2, headerY + (GameAssets.arrowLabelImage.getHeight() - Fonts.white.ascent) / 2, 8);
      Fonts.white.drawString(graphics, "#", 178 - GameAssets.arrowLabelImage.getWidth(), headerY + (GameAssets.arrowLabelImage.getHeight() - Fonts.white.ascent) / 2, 4);
      Fonts.white.drawString(graphics, GameState.currentPage + "/" + GameState.pageCount, 151, headerY + (14 - Fonts.white.ascent) / 2, 1);
      if(this.mailCount == 0) {
         Fonts.title.drawString(graphics, "NO MAIL", 88, 104, 1);
         this.host.paintButtons(graphics, "WRITE", "BACK", false);
      } else {
         // Rows start below the label, button and line images.
         int rowY = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 4;
         int rowWidth = 172;
         if(this.scrollBar != null) {
            this.scrollBar.drawBar(graphics, 174 - GameAssets.scrollImage.getWidth(), rowY, this.scrollPixels);
            // The scroll bar's width, plus a 2-pixel gap, comes off the highlight width.
            rowWidth = 172 - (2 + GameAssets.scrollImage.getWidth());
         }

         int textX = 0;

         // Only the visible window is drawn, and the loop stops early on a short page: with
         // firstVisibleRow 3, visibleRows 4 and 5 mails, rows 3 and 4 are drawn.
         for(byte row = this.firstVisibleRow; row < (this.firstVisibleRow + this.visibleRows < this.mailCount?this.firstVisibleRow + this.visibleRows:this.mailCount); ++row) {
            PlayerData mail = GameState.currentScreen.getMail(row);
            if(this.selectedRow == row) {
               DrawUtil.fillRect(graphics, 4608894, 2, rowY - Fonts.white.descent, rowWidth, this.rowHeight);
            }

            // The adjunct icon shows while online is set, the same condition that adds GET to the
            // menu; a successful GET reply clears it.
            if(mail.online) {
               graphics.drawImage(GameAssets.mailAdjunctImage, 2, rowY + (this.rowHeight - GameAssets.mailAdjunctImage.getHeight()) / 2, 0);
            }

            textX = 2 + (GameAssets.mailAdjunctImage.getWidth() + 2);
            // rank 1 and 2 pick the unread and read icons; any other rank draws no icon.
            switch(mail.rank) {
            case 1:
               graphics.drawImage(GameAssets.mailUnreadImage, textX, rowY + (this.rowHeight - GameAssets.mailUnreadImage.getHeight()) / 2, 0);
               break;
            case 2:
               graphics.drawImage(GameAssets.mailReadImage, textX, rowY + (this.rowHeight - GameAssets.mailReadImage.getHeight()) / 2, 0);
            }

            // The text column moves past the icon slot even when no icon was drawn, so all titles
            // line up.
            textX += GameAssets.mailUnreadImage.getWidth() + 2;
            String age;
            // level (the time unit) 1, 2 and 3 are days, hours and minutes. Any other unit shows the bare
            // number.
            switch(mail.level) {
            case 1:
               age = mail.status + " DAYS";
               break;
            case 2:
               age = mail.status + " HOURS";
               break;
            case 3:
               age = mail.status + " MINUTES";
               break;
            default:
               age = String.valueOf(mail.status);
            }

            // room left for the title between the icons and the right-aligned age
            int titleWidth = 176 - textX - 4 - GameAssets.scrollImage.getWidth() - Fonts.gray.textWidth(age.toCharArray());
            // Only the selected row scrolls its full title; the other rows are clipped to
            // titleWidth.
            if(this.selectedRow == row && this.detailView != null) {
               this.detailView.drawScroll(graphics, textX, rowY, titleWidth);
            } else {
               Fonts.white.drawStringClipped(graphics, mail.guild, textX, rowY, textX, titleWidth, 4);
            }

            Fonts.gray.drawString(graphics, mail.name, textX, rowY + Fonts.gray.ascent + Fonts.gray.descent, 4);
            Fonts.gray.drawString(graphics, age, 172 - GameAssets.scrollImage.getWidth(), rowY, 8);
            rowY += this.rowHeight;
         }

         // The left button reads MENU when the selected mail has entries, which is what Fire
         // opens.
         if(this.menuItems != null && !this.menuItems.isEmpty()) {
            this.host.paintButtons(graphics, "MENU", "BACK", false);
         } else {
            this.host.paintButtons(graphics, "WRITE", "BACK", false);
         }
      }

   }

   /**
    * Keys 1 and 3 ask for the friend and player lists, * and # step pages, Up and Down move the
    * selection, Fire opens the mail menu or a blank mail, and Back leaves. The page keys change
    * currentPage before sending the request, and onMessage puts savedSelection back if the reply
    * fails.
    */
   public final void keyPressed(int keyCode) {
      if(Fonts.isOneCode(keyCode)) {
         // The other lists start on their first page; a failed reply puts this list's page back.
         GameState.currentPage = 1;
         this.host.request((byte)0, true, true, (short)3023, GameState.serverUrl);
      } else if(Fonts.isThreeCode(keyCode)) {
         GameState.currentPage = 1;
         this.host.request((byte)0, true, true, (short)3026, GameState.serverUrl);
      } else if(Fonts.isStarCode(keyCode)) {
         // On page 1 the key does nothing and no request is sent; # likewise stops at pageCount.
         if(GameState.currentPage > 1) {
            --GameState.currentPage;
            this.host.request((byte)0, true, true, (short)3018, GameState.serverUrl);
         }
      } else if(Fonts.isHashCode(keyCode)) {
         if(GameState.currentPage < GameState.pageCount) {
            ++GameState.currentPage;
            this.host.request((byte)0, true, true, (short)3018, GameState.serverUrl);
         }
      } else if(Fonts.isUp(keyCode, false)) {
         if(this.selectedRow > 0) {
            --this.selectedRow;
            // Moving above the window scrolls it up one row and moves the thumb one step back:
            // with rowHeight 30, 4 visible rows and 10 mails, the step is 120 / 10 = 12 pixels.
            if(this.selectedRow < this.firstVisibleRow) {
               --this.firstVisibleRow;
               this.scrollPixels -= this.rowHeight * this.visibleRows / this.mailCount;
            }

            // Rebuilds the title scroller and the menu for the newly selected mail.
            this.update();
         }
      } else if(Fonts.isDown(keyCode, false)) {
         if(this.selectedRow < this.mailCount - 1) {
            ++this.selectedRow;
            // Moving below the window scrolls it down one row and moves the thumb one step
            // forward.
            if(this.selectedRow >= this.firstVisibleRow + this.visibleRows) {
               ++this.firstVisibleRow;
               this.scrollPixels += this.rowHeight * this.visibleRows / this.mailCount;
            }

            this.update();
         }
      } else if(Fonts.isFire(keyCode, false)) {
         if(this.menuItems != null && !this.menuItems.isEmpty()) {
            // The chosen mail is stored so that the later menu command and its reply act on it.
            GameState.currentMail = GameState.currentScreen.getMail(this.selectedRow);
            this.host.selectList = new ItemMenu(this.host, Fonts.white, (String)null, this.menuItems, true, true);
         } else {
            // With no menu, Fire opens a blank new mail.
            this.host.overlay = new MailComposeScreen(this.host, 0, (String)null);
         }
      } else if(Fonts.isBack(keyCode)) {
         this.reset();
      }

   }

   public final void keyReleased(int keyCode) {
   }

   /**
    * Maps a menu index back to the entry's commandId. Nothing happens without a current mail, and
    * an index at or past the menu's end drops the current mail.
    */
   public final void onCommand(byte command) {
      if(GameState.currentMail == null) {
         return;
      }

      if(this.menuItems != null && command < this.menuItems.size()) {
         MenuItem item;
         switch((item = (MenuItem)this.menuItems.elementAt(command)).commandId) {
         // DELETE only opens a confirmation box here.
         case -126:
            this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte)17), (byte)2);
            return;
         case -123:
            // VIEW: the 3019 reply marks the mail read and opens it.
            this.host.request((byte)0, true, true, (short)3019, GameState.serverUrl);
            return;
         case -120:
            // REPLY opens the compose screen with the mail's count and name filled in.
            this.host.overlay = new MailComposeScreen(this.host, GameState.currentMail.count, GameState.currentMail.name);
            return;
         case -119:
            // GET: the 3020 reply moves the mail's experience into gold.
            this.host.request((byte)0, true, true, (short)3020, GameState.serverUrl);
            return;
         case -113:
            this.host.overlay = new MailComposeScreen(this.host, 0, (String)null);
            return;
         default:
            return;
         }
      } else {
         GameState.currentMail = null;
      }
   }

   /**
    * Sets paging back to page 1 of 1, empties the shared mail list and this screen's menu and
    * scroll bar, then returns to the main menu.
    */
   public final void reset() {
      GameState.currentPage = 1;
      GameState.pageCount = 1;
      GameState.currentScreen.clearMail();
      this.host.panel = null;
      this.scrollBar = null;
      if(this.menuItems != null) {
         this.menuItems.removeAllElements();
      }

      this.menuItems = null;
      this.host.returnToMenu();
   }

   /**
    * Becoming visible sends request 3021, whose success reply removes the selected mail from the
    * page; being hidden drops the current mail.
    */
   public final void onVisibilityChange(boolean visible) {
      if(visible) {
         this.host.request((byte)0, true, true, (short)3021, GameState.serverUrl);
      } else {
         GameState.currentMail = null;
      }

   }

   /**
    * Applies a server reply, where result 1 is success and 2 is a general error; for 3020, results
    * 3 and 4 show their own error messages. Failures of 3018, 3021, 3023 and 3026 put the last
    * confirmed page back.
    */
   public final void onMessage(ServerRequest request, byte result) {
      if(request == null) {
         return;
      }

      switch(request.protocolId) {
      case 3018:
         switch(result) {
         case 1:
            // Once the page has loaded, the selection returns to the top, the row count and scroll
            // bar follow the new page, and the new page becomes the fallback.
            this.selectedRow = 0;
            this.firstVisibleRow = 0;
            this.scrollPixels = 0;
            this.mailCount = (byte)GameState.currentScreen.getMailCount();
            this.scrollBar = this.mailCount > this.visibleRows ? new ScrollBar(this.visibleRows * this.rowHeight, this.mailCount * this.rowHeight) : null;
            this.savedSelection = GameState.currentPage;
            this.update();
            break;
         case 2:
            GameState.currentPage = this.savedSelection;
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
         }
         break;
      case 3019:
         switch(result) {
         case 1:
            // rank 2 switches the row to the read icon.
            GameState.currentMail.rank = 2;
            this.host.overlay = new MailScreen(this.host);
            break;
         case 2:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
         }
         break;
      case 3020:
         switch(result) {
         case 1:
            // Only the GET entry is removed; update is not run, so the other entries stay as they
            // were.
            this.removeMenuItem((byte)-119);
            if(GameState.currentMail.item != null) {
               GameState.currentMail.item.clear(true);
               GameState.currentMail.item = null;
            }

            // The experience is added to gold and then zeroed, so a later GET adds nothing, and
            // clearing online hides the adjunct icon.
            GameState.currentScreen.stats.gold = GameState.currentScreen.stats.gold + GameState.currentMail.experience;
            GameState.currentMail.experience = 0;
            GameState.currentMail.online = false;
            break;
         case 2:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
            break;
         case 3:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)24), (byte)0);
            break;
         case 4:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)10), (byte)0);
         }

         // Every 3020 reply, success or not, drops the current mail.
         GameState.currentMail = null;
         break;
      case 3021:
         switch(result) {
         case 1:
            GameState.currentScreen.removeMail(this.selectedRow);
            this.mailCount = (byte)GameState.currentScreen.getMailCount();
            // Deleting the last row moves the selection up one; deleting the only row leaves it at
            // 0.
            if(this.selectedRow >= this.mailCount && this.selectedRow > 0) {
               --this.selectedRow;
            }

            if(this.mailCount > this.visibleRows) {
               this.scrollBar = new ScrollBar(this.visibleRows * this.rowHeight, this.mailCount * this.rowHeight);
            } else {
               this.scrollBar = null;
            }

            // If the window now runs past the end it slides up one row: when 6 mails become 5,
            // with 4 visible rows and firstVisibleRow 2, 2 + 4 > 5, so it becomes 1.
            if(this.firstVisibleRow > 0 && this.firstVisibleRow + this.visibleRows > this.mailCount) {
               --this.firstVisibleRow;
            }

            if(this.mailCount > 0 && this.scrollBar != null) {
               // The thumb is worked out again from the new count: with rowHeight 30 the step is
               // 120 / 5 = 24, so firstVisibleRow 1 gives 24 pixels.
               this.scrollPixels = this.firstVisibleRow * (this.rowHeight * this.visibleRows / this.mailCount);
            } else {
               this.scrollPixels = 0;
            }

            this.update();
            break;
         case 2:
            GameState.currentPage = this.savedSelection;
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
         }
         break;
      case 3023:
         switch(result) {
         case 1:
            // This is the same clean-up as reset, but it opens the friend panel instead of the
            // main menu; the page count is the friend reply's.
            GameState.currentPage = 1;
            GameState.currentScreen.clearMail();
            this.host.panel = null;
            this.scrollBar = null;
            if(this.menuItems != null) {
               this.menuItems.removeAllElements();
            }

            this.menuItems = null;
            this.host.panel = new FriendMenu(this.host);
            break;
         case 2:
            GameState.currentPage = this.savedSelection;
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
         }
         break;
      case 3026:
         switch(result) {
         case 1:
            // This is the same clean-up as reset, but it opens the player list instead of the main
            // menu; the page count is the player list reply's.
            GameState.currentPage = 1;
            GameState.currentScreen.clearMail();
            this.host.panel = null;
            this.scrollBar = null;
            if(this.menuItems != null) {
               this.menuItems.removeAllElements();
            }

            this.menuItems = null;
            this.host.panel = new PlayerListScreen(this.host);
            return;
         case 2:
            GameState.currentPage = this.savedSelection;
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
         }
      }

   }

   /**
    * Rebuilds the scrolling title and the menu for the mail at selectedRow, reusing the existing
    * Vector. When getMail gives null, the scroller is dropped and the menu emptied, so paint and
    * Fire fall back to WRITE.
    */
   public final void update() {
      PlayerData mail;
      if((mail = GameState.currentScreen.getMail(this.selectedRow)) != null) {
         this.detailView = new ScrollingText(Fonts.white, mail.guild, 176, 208);
         if(this.menuItems == null) {
            this.menuItems = new Vector();
         } else {
            this.menuItems.removeAllElements();
         }

         // VIEW, DELETE and WRITE are always present. REPLY appears only for type 1 and GET
         // only while the mail is online.
         this.menuItems.addElement(new MenuItem("VIEW", (byte)-123, true));
         if(mail.type == 1) {
            this.menuItems.addElement(new MenuItem("REPLY", (byte)-120, true));
         }

         if(mail.online) {
            this.menuItems.addElement(new MenuItem("GET", (byte)-119, true));
         }

         this.menuItems.addElement(new MenuItem("DELETE", (byte)-126, true));
         this.menuItems.addElement(new MenuItem("WRITE", (byte)-113, true));
      } else {
         this.detailView = null;
         if(this.menuItems != null) {
            this.menuItems.removeAllElements();
         }
      }

   }

   /**
    * Removes the first entry whose commandId matches; nothing happens if none matches.
    */
   private void removeMenuItem(byte action) {
      if(this.menuItems != null && !this.menuItems.isEmpty()) {
         for(int i = 0; i < this.menuItems.size(); ++i) {
            MenuItem item;
            if((item = (MenuItem)this.menuItems.elementAt(i)).commandId == action) {
               this.menuItems.removeElementAt(i);
               return;
            }
         }

      }
   }
}
