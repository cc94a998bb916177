package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The spell list, opened on a 3014 success. It lists the spells of the tab GameState.skillPage
 * (INHERENT, PASSIVE, ACTIVE), which the 3014 reply puts in GameState.currentScreen. Mode 0 is
 * browsed from the game menu: keys 1 and 3 change the tab and re-send 3014, select offers VIEW.
 * Mode 1 is opened over the hotkey grid (on the ACTIVE tab): select sends 3028, which assigns the
 * spell to the grid cell GameState.cursor.
 */
public final class SpellListScreen extends BaseScreen {
  private byte mode;
  private byte selectedIndex;
  private byte scrollTop;
  private byte visibleRows;
  private byte rowHeight;
  private int itemCount;
  private int scrollOffset;
  private ScrollBar scrollBar;
  private ScrollingText detailView;
  private Vector menuItems;
  /** The tab to restore if a 3014 request fails. */
  private byte lastPage = GameState.skillPage;

  public SpellListScreen(GameCanvas canvas, byte mode) {
    super(canvas);
    this.mode = mode;
    this.rowHeight = (byte)(Fonts.white.ascent + Fonts.white.descent + 4);
    this.visibleRows = (byte)((208 - GameAssets.bgLabelImage.getHeight() - 2 * GameAssets.bgBtnImage.getHeight() - GameAssets.bgLineImage.getHeight() - 8) / this.rowHeight);
    this.update();
  }

  public final void paint(Graphics g) {
    this.host.paintSelector(g, (byte)1, GameState.skillPage);
    int y = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 4;
    if (this.itemCount == 0) {
      Fonts.gray.drawString(g, "NO SKILL", 88, 104 - Fonts.gray.ascent, 1);
      this.host.paintButtons(g, null, "BACK", false);
      return;
    }
    int textRight = 166;
    if (this.scrollBar != null) {
      this.scrollBar.drawBar(g, 174 - GameAssets.scrollImage.getWidth(), y - 2, this.scrollOffset);
      textRight -= GameAssets.scrollImage.getWidth();
    }
    int end = this.scrollTop + this.visibleRows < this.itemCount ? this.scrollTop + this.visibleRows : this.itemCount;
    for (int i = this.scrollTop; i < end; ++i) {
      SpriteTemplate spell = GameState.currentScreen.getSprite(i);
      if (spell == null) {
        continue;
      }
      if (i == this.selectedIndex) {
        DrawUtil.fillRect(g, 4082797, 2, y - 1, 170 - GameAssets.scrollImage.getWidth(), this.rowHeight);
        if (this.detailView != null) {
          this.detailView.drawScroll(g, 5, y, textRight - 5);
        }
      } else {
        Fonts.white.drawStringClipped(g, spell.name, 5, y, 5, textRight - 5, 4);
      }
      y += this.rowHeight;
    }
    // An overlay over this list (a spell's VIEW) owns the soft buttons.
    if (this.host.selectList == null && (this.host.overlay == null || this.host.overlay == this)) {
      if (this.mode == 1) {
        this.host.paintButtons(g, "HOTKEY", "BACK", false);
      } else {
        this.host.paintButtons(g, "MENU", "BACK", false);
      }
    }
  }

  public final void keyPressed(int key) {
    if (Fonts.isOneCode(key)) {
      // Only the browse mode changes the tab; the hotkey mode stays on ACTIVE.
      if (this.mode == 0 && GameState.skillPage > 0) {
        --GameState.skillPage;
        this.host.request((byte)0, true, true, (short)3014, GameState.serverUrl);
      }
    } else if (Fonts.isThreeCode(key)) {
      if (this.mode == 0 && GameState.skillPage < GameText.skillTypeNames.length - 1) {
        ++GameState.skillPage;
        this.host.request((byte)0, true, true, (short)3014, GameState.serverUrl);
      }
    } else if (Fonts.isUp(key, false)) {
      if (this.selectedIndex > 0) {
        --this.selectedIndex;
        if (this.selectedIndex < this.scrollTop) {
          --this.scrollTop;
          this.scrollOffset -= this.rowHeight * this.visibleRows / this.itemCount;
        }
        this.updateDetail();
      }
    } else if (Fonts.isDown(key, false)) {
      if (this.selectedIndex < this.itemCount - 1) {
        ++this.selectedIndex;
        if (this.selectedIndex >= this.scrollTop + this.visibleRows) {
          ++this.scrollTop;
          this.scrollOffset += this.rowHeight * this.visibleRows / this.itemCount;
        }
        this.updateDetail();
      }
    } else if (Fonts.isFire(key, false)) {
      GameState.selectedArmor = GameState.currentScreen.getSprite(this.selectedIndex);
      if (GameState.selectedArmor == null) {
        return;
      }
      if (this.mode == 1) {
        // The spell goes to the grid cell picked on the hotkey screen.
        GameState.selectedItem = null;
        this.host.request((byte)0, true, true, (short)3028, GameState.serverUrl);
      } else {
        this.host.selectList = new ItemMenu(this.host, Fonts.white, null, this.menuItems, true, true);
      }
    } else if (Fonts.isBack(key)) {
      this.reset();
    }
  }

  public final void keyReleased(int key) {
  }

  public final void onCommand(byte index) {
    if (GameState.selectedArmor == null) {
      return;
    }
    if (this.menuItems == null || index >= this.menuItems.size()) {
      GameState.selectedArmor = null;
      return;
    }
    MenuItem item = (MenuItem)this.menuItems.elementAt(index);
    switch (item.commandId) {
      case -123:
        this.host.overlay = new MissionDetailScreen(this.host);
        return;
    }
  }

  public final void update() {
    this.selectedIndex = 0;
    this.scrollTop = 0;
    this.scrollOffset = 0;
    this.itemCount = GameState.currentScreen.getSpriteCount();
    if (this.itemCount > this.visibleRows) {
      this.scrollBar = new ScrollBar(this.visibleRows * this.rowHeight, this.itemCount * this.rowHeight);
    } else {
      this.scrollBar = null;
    }
    if (this.menuItems == null) {
      this.menuItems = new Vector();
      this.menuItems.addElement(new MenuItem("VIEW", (byte)-123, true));
    }
    this.updateDetail();
  }

  private void updateDetail() {
    SpriteTemplate spell = GameState.currentScreen.getSprite(this.selectedIndex);
    if (spell != null) {
      this.detailView = new ScrollingText(Fonts.white, spell.name, 176, 208);
    } else {
      this.detailView = null;
    }
  }

  public final void reset() {
    GameState.selectedArmor = null;
    this.scrollBar = null;
    this.detailView = null;
    if (this.mode == 1) {
      this.host.overlay = null;
    } else {
      this.host.panel = null;
      this.host.returnToMenu();
    }
  }

  public final void onVisibilityChange(boolean visible) {
  }

  public final void onMessage(ServerRequest request, byte result) {
    if (request == null) {
      return;
    }
    switch (request.protocolId) {
      case 3014:
        switch (result) {
          case 1:
            this.lastPage = GameState.skillPage;
            this.update();
            return;
          case 2:
            // The tab shown is the one before the failed change.
            GameState.skillPage = this.lastPage;
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
            return;
        }
        return;
      case 3028:
        switch (result) {
          case 1:
            // A cell holds one spell: the spell already on the picked cell is taken off the grid,
            // and the new one is stamped with the cell (layer = column, palette = row).
            if (GameState.armors == null) {
              GameState.armors = new Vector();
            }
            for (int i = 0; i < GameState.armors.size(); ++i) {
              SpriteTemplate old = (SpriteTemplate)GameState.armors.elementAt(i);
              if (old.layer == GameState.cursor[0] && old.palette == GameState.cursor[1]) {
                GameState.armors.removeElementAt(i);
                break;
              }
            }
            GameState.selectedArmor.layer = GameState.cursor[0];
            GameState.selectedArmor.palette = GameState.cursor[1];
            GameState.armors.addElement(GameState.selectedArmor);
            this.reset();
            return;
          case 2:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
            return;
        }
    }
  }
}
