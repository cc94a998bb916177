/*
 * Keeps a selected cell, a window of rows and a scroll-bar offset in step over the goods of one
 * page. update derives rowCount and whether a scroll bar is needed from the goods count. paint
 * draws the rows from firstRow, and keyPressed moves selectedIndex and slides firstRow and
 * scrollOffset by one row at a time. A page key changes GameState.currentPage before sending its
 * request, so onMessage either confirms that page and resets the grid, or rolls back to savedPage
 * on failure.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The NPC shop, opened by ActionDispatcher on a 2001 success. It shows the goods of the current
 * page (host.session.getInventory(), filled by the 2001 reply) in a five-column grid. Keys 1 and
 * 3 change the page and re-send 2001; select opens ItemMakeScreen mode 4, whose BUY sends 2006.
 */
public final class ShopScreen extends BaseScreen {
  private Inventory goods;
  private byte rowCount;
  private byte selectedIndex = 0;
  private byte visibleRows;
  private byte firstRow = 0;
  private ScrollBar scrollBar;
  private int scrollOffset;
  /**
   * The last page confirmed by a 2001 success (or the page at construction), kept so a failed page
   * change can be undone.
   */
  private byte savedPage = GameState.currentPage;

  public ShopScreen(GameCanvas canvas) {
    super(canvas);
    this.goods = this.host.session.getInventory();
    // Rows that fit under the title and page bars, the line and the money line at the bottom.
    this.visibleRows = (byte)((208 - 2 * GameAssets.bgBtnImage.getHeight() - GameAssets.bgLineImage.getHeight() - GameAssets.moneyImages[0].getHeight() - 8) / GameAssets.bgBagImage.getHeight());
    this.update();
  }

  public final void paint(Graphics g) {
    GameCanvas.paintBackground(g, (byte)2);
    Fonts.title.drawString(g, "SHOP", 5, 3 + (14 - Fonts.title.ascent) / 2, 4);
    g.drawImage(GameAssets.arrowLabelImage, 141 - GameAssets.arrowLabelImage.getWidth() * 2, 3 + (14 - GameAssets.arrowLabelImage.getHeight()) / 2, 0);
    DrawUtil.drawTransformedImage(g, GameAssets.arrowLabelImage, 171 - GameAssets.arrowLabelImage.getWidth(), 3 + (14 - GameAssets.arrowLabelImage.getHeight()) / 2, DrawUtil.FLIP_HORIZONTAL);
    Fonts.yellow.drawString(g, "1", 139 - GameAssets.arrowLabelImage.getWidth() - DrawUtil.getTextWidth(Fonts.yellow, "1"), 3 + (14 - Fonts.yellow.ascent) / 2, 4);
    Fonts.yellow.drawString(g, "3", 173 - GameAssets.arrowLabelImage.getWidth(), 3 + (14 - Fonts.yellow.ascent) / 2, 4);
    Fonts.white.drawString(g, GameState.currentPage + "/" + GameState.pageCount, 156 - GameAssets.arrowLabelImage.getWidth(), 3 + (14 - Fonts.white.ascent) / 2, 1);
    GameCanvas.drawNumberIconsCentered(g, 88, 208 - GameAssets.moneyImages[0].getHeight(), GameState.currentScreen.stats.gold);
    int y = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 4;
    if (this.goods.size() == 0) {
      Fonts.gray.drawString(g, "NO ITEMS", 88, y + 40, 1);
      this.host.paintButtons(g, null, "BACK", false);
      return;
    }
    // At most visibleRows rows are drawn from firstRow, stopping at rowCount: e.g. rowCount 3,
    // visibleRows 2 and firstRow 1 draw rows 1 and 2.
    int lastRow = this.firstRow + this.visibleRows < this.rowCount ? this.firstRow + this.visibleRows : this.rowCount;
    for (int row = this.firstRow; row < lastRow; ++row) {
      // The column loop also stops at the goods count, so with 12 goods the last row shows only
      // cells 10 and 11.
      for (byte col = 0; col < 5 && row * 5 + col < this.goods.size(); ++col) {
        int cellX = 2 + col * (GameAssets.bgBagImage.getWidth() / 2);
        int cellY = y + (row - this.firstRow) * GameAssets.bgBagImage.getHeight();
        // Each cell is half the bgBagImage width, and the last argument is 1 only for the selected
        // cell.
        DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, cellX, cellY, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), row * 5 + col == this.selectedIndex ? 1 : 0);
        Graphic item = this.goods.getItem(row * 5 + col);
        if (item != null && item.icon != null) {
          g.drawImage(item.icon, cellX + (GameAssets.bgBagImage.getWidth() / 2 - item.icon.getWidth()) / 2, cellY + (GameAssets.bgBagImage.getHeight() - item.icon.getHeight()) / 2, 0);
        }
      }
    }
    if (this.scrollBar != null) {
      this.scrollBar.drawBar(g, 176 - 2 - GameAssets.scrollImage.getWidth(), y, this.scrollOffset);
    }
    // While the buy overlay is open it owns the soft buttons.
    if (this.host.overlay == null) {
      this.host.paintButtons(g, "BUY", "BACK", false);
    }
  }

  public final void keyPressed(int keyCode) {
    if (Fonts.isOneCode(keyCode)) {
      // A page change asks for the new page with 2001; the reply resets the selection.
      if (GameState.currentPage > 1) {
        --GameState.currentPage;
        this.host.request((byte)0, true, true, (short)2001, GameState.serverUrl);
      }
    } else if (Fonts.isThreeCode(keyCode)) {
      if (GameState.currentPage < GameState.pageCount) {
        ++GameState.currentPage;
        this.host.request((byte)0, true, true, (short)2001, GameState.serverUrl);
      }
    } else if (Fonts.isLeft(keyCode, false) || Fonts.isUp(keyCode, false)) {
      // Left moves one cell back, up one row (five cells) back.
      byte step = (byte)(Fonts.isUp(keyCode, false) ? 5 : 1);
      if (this.selectedIndex - step >= 0) {
        this.selectedIndex = (byte)(this.selectedIndex - step);
        // selectedIndex / 5 is the row of the cell; since a step is at most one row, sliding the
        // window up by one row is enough to keep the selection visible.
        if (this.selectedIndex / 5 < this.firstRow) {
          --this.firstRow;
          // Each slide moves the bar by the bag height times visibleRows / rowCount in integer
          // division, e.g. height 30, 4 visible rows and 6 rows give 20 pixels.
          this.scrollOffset -= GameAssets.bgBagImage.getHeight() * this.visibleRows / this.rowCount;
        }
      }
    } else if (Fonts.isRight(keyCode, false) || Fonts.isDown(keyCode, false)) {
      byte step = (byte)(Fonts.isDown(keyCode, false) ? 5 : 1);
      // A step that would pass the last item is refused, so down from a cell with nothing below it
      // does nothing.
      if (this.selectedIndex + step < this.goods.size()) {
        this.selectedIndex = (byte)(this.selectedIndex + step);
        if (this.selectedIndex / 5 >= this.firstRow + this.visibleRows) {
          ++this.firstRow;
          this.scrollOffset += GameAssets.bgBagImage.getHeight() * this.visibleRows / this.rowCount;
        }
      }
    } else if (Fonts.isFire(keyCode, false)) {
      // The chosen goods go to the shared GameState.selectedItem with a count of 1; an empty slot
      // opens nothing.
      GameState.selectedItem = this.goods.getItem(this.selectedIndex);
      if (GameState.selectedItem != null) {
        GameState.selectedItem.selectedCount = 1;
        this.host.overlay = new ItemMakeScreen(this.host, (byte)4);
      }
    } else if (Fonts.isBack(keyCode)) {
      this.reset();
    }
  }

  public final void keyReleased(int keyCode) {
  }

  public final void onCommand(byte command) {
  }

  public final void update() {
    int itemCount = this.goods.size();
    // rowCount is itemCount / 5 rounded up: 11 goods give 3 rows, 10 give 2.
    this.rowCount = (byte)(itemCount % 5 == 0 ? itemCount / 5 : itemCount / 5 + 1);
    // A scroll bar exists only when the goods exceed the 5 * visibleRows cells the window can
    // show; otherwise it is dropped.
    if (itemCount > 5 * this.visibleRows) {
      this.scrollBar = new ScrollBar(GameAssets.bgBagImage.getHeight() * this.visibleRows, this.rowCount * GameAssets.bgBagImage.getHeight());
    } else {
      this.scrollBar = null;
    }
  }

  /**
   * Back returns to page 1, drops the goods and closes the NPC menu the shop was opened from.
   */
  public final void reset() {
    // The page counters live in GameState, so they are put back to 1 before the shop closes.
    GameState.currentPage = 1;
    GameState.pageCount = 1;
    this.goods.clear();
    this.scrollBar = null;
    this.host.panel = null;
    if (this.host.effect != null) {
      this.host.effect.resetSession();
    }
  }

  public final void onVisibilityChange(boolean visible) {
  }

  public final void onMessage(ServerRequest request, byte result) {
    if (request == null) {
      return;
    }
    switch (request.protocolId) {
      case 2001:
        switch (result) {
          case 1:
            // A confirmed page starts at its first cell with the window and bar at the top, and
            // update recomputes the rows for the new goods.
            this.selectedIndex = this.firstRow = 0;
            this.scrollOffset = 0;
            this.savedPage = GameState.currentPage;
            this.update();
            return;
          case 2:
            // The page key already changed currentPage, so a failed reply puts back the last
            // confirmed page.
            GameState.currentPage = this.savedPage;
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
            return;
        }
    }
  }
}
