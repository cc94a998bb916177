/*
 * Shows GameState's items as a grid of five cells per row, with the blood coin balance above it
 * and a scroll bar when the rows do not all fit. Keys 1 and 3 step GameState.cardIndex through the
 * shop categories and send request 2020; onMessage then resets the selection and calls update to
 * recompute the rows and the scroll bar. Fire opens an ItemMakeScreen overlay for the selected
 * item. BACK empties GameState.itemList and returns to the menu.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class InventoryScreen extends BaseScreen {
  /**
   * Rows needed to hold all items, rounded up.
   */
  private byte rowCount;
  private byte selectedIndex = 0;
  /**
   * Number of rows that fit on screen, set once in the constructor.
   */
  private byte visibleRows;
  /**
   * Index of the top row on screen. It moves one row at a time when the selection leaves the
   * visible rows.
   */
  private byte firstRow = 0;
  private ScrollBar scrollBar;
  /**
   * Pixel position passed to the scroll bar. It changes by the same step each time firstRow
   * changes.
   */
  private int scrollOffset;
  private Vector items;

  public InventoryScreen(GameCanvas canvas) {
    super(canvas);
    this.selectedIndex = 0;
    this.visibleRows = (byte)((208 - GameAssets.bgLabelImage.getHeight() - 2 * GameAssets.bgBtnImage.getHeight() - 2 * GameAssets.bgLineImage.getHeight() - 18) / GameAssets.bgBagImage.getHeight());
    this.update();
    this.buildMenuItems();
  }

  public final void paint(Graphics g) {
    this.host.paintSelector(g, (byte)8, GameState.cardIndex);
    int y = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight();
    Fonts.orange.drawString(g, "BLOOD COIN: ", 5, y + (14 - Fonts.white.ascent) / 2, 4);
    // The number starts where the label ends, measured in the orange font the label uses.
    Fonts.white.drawString(g, String.valueOf(GameState.currentScreen.stats.bloodCoin), 5 + Fonts.orange.textWidth("BLOOD COIN: ".toCharArray()), y + (14 - Fonts.white.ascent) / 2, 4);
    g.drawImage(GameAssets.bgLineImage, 0, y + 14, 0);
    y += 18;
    byte normalState = 0;
    // Stops at the last row that has items, whichever comes first of firstRow + visibleRows and
    // rowCount.
    int lastRow = this.firstRow + this.visibleRows < this.rowCount ? this.firstRow + this.visibleRows : this.rowCount;
    int[] borderColors = new int[]{9295980, 15690603};
    int[] shadeColors = new int[]{7400225, 15830114};

    // Items are laid out in rows of five cells.
    for(int row = this.firstRow; row < lastRow; ++row) {
      for(byte col = 0; col < 5 && row * 5 + col < GameState.getItemCount(); ++col) {
        if (row * 5 + col == this.selectedIndex) {
          // Each cell is half the width of bgBagImage. Index 1 marks the selected cell and
          // normalState (0) every other cell.
          DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, 2 + col * (GameAssets.bgBagImage.getWidth() / 2), y + (row - this.firstRow) * GameAssets.bgBagImage.getHeight(), 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 1);
        } else {
          DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, 2 + col * (GameAssets.bgBagImage.getWidth() / 2), y + (row - this.firstRow) * GameAssets.bgBagImage.getHeight(), 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), normalState);
        }

        if (row * 5 + col < GameState.getItemCount()) {
          Graphic item = GameState.getItem(row * 5 + col);
          if (item.icon != null) {
            // Centres the icon inside its cell both ways.
            g.drawImage(item.icon, 2 + col * (GameAssets.bgBagImage.getWidth() / 2) + (GameAssets.bgBagImage.getWidth() / 2 - item.icon.getWidth()) / 2, y + (row - this.firstRow) * GameAssets.bgBagImage.getHeight() + (GameAssets.bgBagImage.getHeight() - item.icon.getHeight()) / 2, 0);
          }
        }
      }
    }

    if (this.scrollBar != null) {
      this.scrollBar.drawBar(g, 176 - 2 - GameAssets.scrollImage.getWidth(), y, this.scrollOffset);
    }

    // While an ItemMakeScreen overlay is open, this screen's soft keys are not painted.
    if (this.host.overlay != null && this.host.overlay instanceof ItemMakeScreen) {
      return;
    }

    // MENU appears only when there is at least one row of items.
    if (this.rowCount > 0) {
      this.host.paintButtons(g, "MENU", "BACK", false);
    } else {
      this.host.paintButtons(g, null, "BACK", false);
    }

  }

  public final void keyPressed(int keyCode) {
    if (Fonts.isOneCode(keyCode)) {
      // The category stays within 0 to shopCategoryNames.length - 1, and each change asks the
      // server for that category's items.
      if (GameState.cardIndex > 0) {
        --GameState.cardIndex;
        this.host.request((byte)0, true, true, (short)2020, GameState.serverUrl);
      }
    } else if (Fonts.isThreeCode(keyCode)) {
      if (GameState.cardIndex < GameText.shopCategoryNames.length - 1) {
        ++GameState.cardIndex;
        this.host.request((byte)0, true, true, (short)2020, GameState.serverUrl);
      }
    } else if (Fonts.isUp(keyCode, false)) {
      if (this.selectedIndex > 0) {
        --this.selectedIndex;
        if (this.selectedIndex / 5 < this.firstRow) {
          --this.firstRow;
          // Each row scrolled moves the offset by cell height * visibleRows / rowCount, truncated.
          // Example: 30 * 4 / 8 = 15 pixels.
          this.scrollOffset -= GameAssets.bgBagImage.getHeight() * this.visibleRows / this.rowCount;
        }

        this.showSelectedItem();
      }
    } else if (Fonts.isDown(keyCode, false)) {
      if (this.selectedIndex < GameState.getItemCount() - 1) {
        ++this.selectedIndex;
        // Scrolls down once the new cell's row falls below the last visible row.
        if (this.selectedIndex / 5 >= this.firstRow + this.visibleRows) {
          ++this.firstRow;
          this.scrollOffset += GameAssets.bgBagImage.getHeight() * this.visibleRows / this.rowCount;
        }

        this.showSelectedItem();
      }
    } else if (Fonts.isLeft(keyCode, false)) {
      // Left and right jump a whole row, five cells, up or down.
      if (this.selectedIndex - 5 >= 0) {
        this.selectedIndex = (byte)(this.selectedIndex - 5);
        if (this.selectedIndex / 5 < this.firstRow) {
          --this.firstRow;
          this.scrollOffset -= GameAssets.bgBagImage.getHeight() * this.visibleRows / this.rowCount;
        }

        this.showSelectedItem();
      }
    } else if (Fonts.isRight(keyCode, false)) {
      if (this.selectedIndex + 5 < GameState.getItemCount()) {
        this.selectedIndex = (byte)(this.selectedIndex + 5);
        if (this.selectedIndex / 5 >= this.firstRow + this.visibleRows) {
          ++this.firstRow;
          this.scrollOffset += GameAssets.bgBagImage.getHeight() * this.visibleRows / this.rowCount;
        }

        this.showSelectedItem();
      }
    } else if (Fonts.isFire(keyCode, false)) {
      // The overlay learns which item to act on through GameState.selectedItem, whose count starts
      // at 1.
      GameState.selectedItem = GameState.getItem(this.selectedIndex);
      if (GameState.selectedItem != null) {
        GameState.selectedItem.selectedCount = 1;
        this.host.overlay = new ItemMakeScreen(this.host, (byte)9);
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
    int itemCount = GameState.getItemCount();
    // Ceiling division: 10 items give 2 rows and 11 give 3.
    this.rowCount = (byte)(itemCount % 5 == 0 ? itemCount / 5 : itemCount / 5 + 1);
    // A scroll bar is only needed when the rows don't all fit.
    if (itemCount > 5 * this.visibleRows) {
      // The track is visibleRows cells high against a content height of rowCount cells. With 4
      // visible rows, 21 or more items need a bar; 6 rows of 30 pixels give 180 against 120.
      int totalHeight = this.rowCount * GameAssets.bgBagImage.getHeight();
      this.scrollBar = new ScrollBar(GameAssets.bgBagImage.getHeight() * this.visibleRows, totalHeight);
    } else {
      this.scrollBar = null;
    }
  }

  public final void reset() {
    // Clears the panel and empties the shared GameState.itemList before going back to the menu.
    this.host.panel = null;
    if (GameState.itemList != null) {
      GameState.itemList.removeAllElements();
    }

    this.scrollBar = null;
    this.host.returnToMenu();
  }

  public final void onVisibilityChange(boolean visible) {
  }

  public final void onMessage(ServerRequest message, byte status) {
    if (message == null) {
      return;
    }
    switch (message.protocolId) {
      case 2020:
        switch (status) {
          case 1:
            // A newly loaded category starts at its first item, with the scroll position and rows
            // recalculated; this case then falls through to default and stops.
            this.selectedIndex = this.firstRow = 0;
            this.scrollOffset = 0;
            this.update();
            this.showSelectedItem();
          default:
            break;
          case 2:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
        }
      default:
    }
  }

  private void buildMenuItems() {
    // The list is kept across calls, emptied and refilled with VIEW and BUY, each with its command
    // code.
    if (this.items == null) {
      this.items = new Vector();
    } else {
      this.items.removeAllElements();
    }

    this.items.addElement(new MenuItem("VIEW", (byte)31, true));
    this.items.addElement(new MenuItem("BUY", (byte)124, true));
  }

  private void showSelectedItem() {
    // Shows the item's name as ScrollingText, in the font Fonts.tierForLevel picks for its quality
    // and sized to the 176x208 screen. An index with no item does nothing.
    Graphic item = GameState.getItem(this.selectedIndex);
    if (item != null) {
      new ScrollingText(Fonts.tierForLevel(item.quality), item.name, 176, 208);
    }

  }
}
