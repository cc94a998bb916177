package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EquipMenuScreen extends BaseScreen {
  private ScrollingText nameLabel = null;
  private Vector menuItems;
  private byte mode;
  private byte cursor;
  private boolean battleReady;
  private boolean fromBattle;
  private boolean available;

  public EquipMenuScreen(GameCanvas canvas, byte mode) {
    super(canvas);
    this.mode = mode;
    available = GameState.currentScreen.isActive();

    if(Fonts.titleFont.width(GameState.currentScreen.name.toCharArray()) > 64) {
      this.nameLabel = new ScrollingText(Fonts.titleFont, GameState.currentScreen.name, 176, 208);
    }

    resetCursor();
  }

  public final void paint(Graphics graphics) {
    this.host.paintSelector(graphics, (byte) 0, (byte) 1);

    int y = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 3;
    DrawUtil.drawPanel(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 3221277, 0, y, 50, 70);
    graphics.drawImage(GameState.currentScreen.portrait, 25 - GameState.currentScreen.portrait.getWidth() / 2,  y + (65 - GameState.currentScreen.portrait.getHeight()) / 2, 0);

    y += 75;
    if(this.nameLabel != null) {
      this.nameLabel.drawScroll(graphics, 2, y, 46);
    }
    else {
      Fonts.titleFont.draw(graphics, GameState.currentScreen.name, 25, y, 1);
    }

    y += Fonts.titleFont.height + 2;
    Fonts.smallFont.draw(graphics, GameText.raceNames[GameState.currentScreen.race - 1], 25, y, 1);

    y += Fonts.smallFont.height + 2;
    Fonts.smallFont.draw(graphics, GameText.classNames[GameState.currentScreen.characterClass - 1], 25, y, 1);

    y += Fonts.smallFont.height + 2;
    Fonts.smallFont.draw(graphics, new StringBuffer().append("BATTLE LV ").append(GameState.currentScreen.battleLevel).toString(), 25, y, 1);

    int unusedOffset = 0;
    int slotWidth = 26 < GameAssets.bgBagImage.getWidth() / 2 ? GameAssets.bgBagImage.getWidth() / 2 : 26;
    y = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 3;

    // 4 x 3 grid of equipment slots
    for(int col = 0; col < 4; ++col) {
      for(int row = 0; row < 3; ++row) {
        if(this.cursor == row * 4 + col) {
          DrawUtil.drawTile(graphics, GameAssets.bgBagImage, 55 + col * slotWidth, y + row * 40, 2,
                            GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 1);
        }
        else {
          DrawUtil.drawTile(graphics, GameAssets.bgBagImage, 55 + col * slotWidth, y + row * 40, 2,
                            GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);
        }

        int slotIndex = row * 4 + col;
        Fonts.smallFont.draw(graphics, GameText.getSlotName(slotIndex), 55 + col * slotWidth + GameAssets.bgBagImage.getWidth() / 4, y + row * 40 + GameAssets.bgBagImage.getHeight(), 1);
      }
    }

    Graphic item;
    for(int index = 0; index < GameState.currentScreen.getItemCount(); ++index) {
      if((item = (Graphic) GameState.currentScreen.items.elementAt(index)) != null && item.image != null) {
        int itemX = 55 + (GameAssets.bgBagImage.getWidth() / 2 - item.image.getWidth()) / 2 + item.details.position % 4 * slotWidth;
        int itemY = y + (GameAssets.bgBagImage.getHeight() - item.image.getHeight()) / 2 + item.details.position / 4 * 40;
        graphics.drawImage(item.image, itemX, itemY, 0);
      }
    }

    if(this.host.panel instanceof EquipMenuScreen) {
      if(this.host.overlay == null && this.host.secondaryOverlay == null) {
        if(this.menuItems != null && !this.menuItems.isEmpty()) {
          this.host.paintButtons(graphics, "MENU", "BACK", false);
        }
        else {
          this.host.paintButtons(graphics, null, "BACK", false);
        }
      }
    }
    else if(this.host.overlay != null && this.host.overlay instanceof EquipMenuScreen && this.host.secondaryOverlay == null) {
      if(this.menuItems != null && !this.menuItems.isEmpty()) {
        this.host.paintButtons(graphics, "MENU", "BACK", false);
      }
      else {
        this.host.paintButtons(graphics, null, "BACK", false);
      }
    }
  }

  public final void keyPressed(int key) {
    if(Fonts.isFire(key)) {
      if(this.mode == 1) {
        this.host.request((byte) 0, true, true, (short) 3008, GameState.unionName);
      }
    }
    else if(Fonts.isAccept(key)) {
      this.battleReady = false;
      if(this.mode == 1 || this.mode == 3) {
        this.host.request((byte) 0, true, true, (short) 3001, GameState.unionName);
      }
    }
    else if(Fonts.isUp(key, false)) {
      switch(this.mode) {
        case 1:
        case 3:
          if(this.cursor > 0) {
            --this.cursor;
          }
          break;
        case 2:
        switch(this.cursor) {
          case 9:
          this.cursor = 8;
          return;
          case 11:
          this.cursor = 10;
          return;
          default:
          return;
        }
        default:
          break;
      }
    }
    else if(Fonts.isDown(key, false)) {
      switch(this.mode) {
        case 1:
        case 3:
          if(this.cursor < 11) {
            ++this.cursor;
          }
          break;
        case 2:
        switch(this.cursor) {
          case 8:
          this.cursor = 9;
          break;
          case 10:
          this.cursor = 11;
          break;
          default:
          return;
        }
        default:
          break;
      }
    }
    else if(Fonts.isLeft(key, false)) {
      switch(this.mode) {
        case 1:
        case 3:
          if(this.cursor - 4 >= 0) {
            this.cursor -= 4;
          }
          break;
        default:
          break;
      }
    }
    else if(Fonts.isRight(key, false)) {
      switch(this.mode) {
        case 1:
        case 3:
          if(this.cursor + 4 <= 11) {
            this.cursor += 4;
          }
          break;
        default:
          break;
      }
    }
    else if(Fonts.isConfirm(key, false)) {
      switch(this.mode) {
        case 1:
        case 3:
          buildMenu();
          break;
        case 2:
          GameState.selectedIndex = this.cursor;
          buildMenu();
          break;
        default:
          break;
      }

      if(this.menuItems != null && !this.menuItems.isEmpty()) {
        this.host.selectList = new ItemMenu(this.host, Fonts.menuFont, null, this.menuItems, true, true);
      }
    }
    else if(Fonts.isBack(key)) {
      reset();
    }
  }

  public final void keyReleased(int key) {
  }

  public final void onCommand(byte selection) {
    if(selection == this.menuItems.size()) {
      GameState.selectedIndex = 0;
      this.menuItems.removeAllElements();
      return;
    }

    MenuItem item;
    switch((item = (MenuItem) this.menuItems.elementAt(selection)).actionId) {
      case -126:
        GameState.replacementItem = GameState.currentScreen.getItem(this.cursor);
        switch(this.mode) {
          case 1:
            GameState.selectedIndex = this.cursor;
            this.host.request((byte) 0, true, true, (short) 3049, GameState.unionName);
            break;
          default:
            break;
        }
        return;
      case 31:
        GameState.pendingItem = GameState.currentScreen.getItem(this.cursor);
        this.host.overlay = new ItemMakeScreen(this.host, (byte) 1);
        return;
      case 32:
      case 33:
        GameState.selectedIndex = this.cursor;
        GameState.replacementItem = GameState.currentScreen.getItem(this.cursor);
        switch(this.mode) {
          case 1:
            this.battleReady = true;
            if(this.fromBattle) {
              this.host.overlay = new InventoryMenu(this.host, (byte) 8);
            }
            else {
              this.host.request((byte) 0, true, true, (short) 3001, GameState.unionName);
            }
            return;
          case 2:
            if(GameState.replacementItem != null) {
              this.host.secondaryOverlay = new ReplaceEquipmentScreen(this.host);
              return;
            }

            if(!GameState.pendingItem.locked && GameState.pendingItem.state == 2) {
              this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 41), (byte) 2);
            }
            else {
              this.host.request((byte) 0, true, true, (short) 3049, GameState.unionName);
            }
            return;
          default:
            break;
        }
        return;
      case 34:
        GameState.repairAll = false;
        GameState.repairSlot = 0;
        GameState.pendingItem = GameState.currentScreen.getItem(this.cursor);
        this.host.request((byte) 0, true, true, (short) 3013, GameState.unionName);
        return;
      case 35:
        GameState.repairAll = true;
        GameState.repairSlot = 0;
        this.host.request((byte) 0, true, true, (short) 3013, GameState.unionName);
      default:
        break;
    }
  }

  public final void reset() {
    if(this.menuItems != null) {
      this.menuItems.removeAllElements();
      this.menuItems = null;
    }

    if(this.host.overlay != null) {
      this.host.overlay = null;
    }
    else if(this.host.panel != null) {
      this.host.panel = null;
      GameState.currentScreen.clearSelection();
      GameState.currentScreen.refresh();
      this.host.returnToMenu();
    }
  }

  public final void onVisibilityChange(boolean visible) {
    if(visible) {
      this.host.request((byte)0, true, true, (short) 3049, GameState.unionName);
    }
    else {
      GameState.replacementItem = null;
    }
  }

  public final void onMessage(ServerRequest request, byte result) {
    if(request == null) {
      return;
    }

    switch(request.protocolId) {
      case 3001:
        switch(result) {
          case 1:
            switch(this.mode) {
              case 1:
                if(this.menuItems != null) {
                  this.menuItems.removeAllElements();
                  this.menuItems = null;
                }

                if(this.battleReady) {
                  this.host.overlay = new InventoryMenu(this.host, (byte) 8);
                }
                else {
                  this.host.panel = null;
                  GameState.currentScreen.refresh();
                  this.host.panel = new InventoryMenu(this.host, (byte) 0);
                }
                break;
              case 2:
                this.fromBattle = true;
                if(this.menuItems != null) {
                  this.menuItems.removeAllElements();
                  this.menuItems = null;
                }

                this.host.overlay = new InventoryMenu(this.host, (byte) 8);
                break;
              case 3:
                if(this.menuItems != null) {
                  this.menuItems.removeAllElements();
                  this.menuItems = null;
                }

                this.host.panel = null;
                GameState.currentScreen.refresh();
                this.host.panel = new InventoryMenu(this.host, (byte) 1);
              default:
            }
            return;
          case 2:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
          default:
            break;
        }
        break;
      case 3008:
        switch(result) {
          case 1:
            if(this.menuItems != null) {
              this.menuItems.removeAllElements();
              this.menuItems = null;
            }

            this.host.panel = null;
            GameState.currentScreen.refresh();
            this.host.panel = new BattleStatusScreen(this.host);
            return;
          case 2:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
          default:
            break;
        }
        break;
      case 3013:
        switch(result) {
          case 1:
            if(GameState.repairAll) {
              GameState.currentScreen.repairAll();
              this.available = false;
            }
            else {
              GameState.pendingItem.details.durability = GameState.pendingItem.details.maxDurability;
            }

            GameState.pendingItem = null;
            return;
          case 2:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
            return;
          case 3:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 79), (byte) 0);
            return;
          case 4:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 15), (byte) 0);
          default:
            break;
        }
        break;
      case 3049:
        short gold;
        ItemDetails details;
        Graphic item;
        switch(result) {
          case 1:
            gold = 0;
            if(GameState.pendingItem != null) {
              GameState.currentScreen.removeItem(GameState.pendingItem.index, false);
              GameState.pendingItem.details.position = GameState.selectedIndex;
              GameState.currentScreen.placeItem(GameState.pendingItem);

              if((details = GameState.pendingItem.details) != null) {
                switch(details.kind) {
                  case 1:
                    if(details.slotType == 2 && (item = GameState.currentScreen.getItem(5)) != null) {
                      GameState.currentScreen.unequip(item.index, false);
                      GameState.currentScreen.addItem(item);
                    }
                    break;
                  case 2:
                    if(details.subKind == 1 && (item = GameState.currentScreen.getItem(6)) != null && item.details.slotType == 2) {
                      GameState.currentScreen.unequip(item.index, false);
                      GameState.currentScreen.addItem(item);
                    }
                    break;
                  case 4:
                    gold = (short) GameState.pendingItem.details.cost;
                  default:
                    break;
                }
              }
            }

            if(GameState.replacementItem != null) {
              GameState.currentScreen.unequip(GameState.replacementItem.index, false);
              GameState.currentScreen.addItem(GameState.replacementItem);
              if(GameState.replacementItem.details != null && GameState.replacementItem.details.kind == 4) {
                gold -= GameState.replacementItem.details.cost;
              }
            }

            if(gold != 0) {
              GameState.currentScreen.gold = (short) (GameState.currentScreen.gold + gold);
              if(this.host.overlay != null && this.host.overlay instanceof InventoryMenu) {
                this.host.overlay.update();
              }
              else if(this.host.panel != null && this.host.panel instanceof InventoryMenu) {
                this.host.panel.update();
              }
            }

            if(GameState.replacementItem == null) {
              reset();
            }

            GameState.pendingItem = null;
            GameState.replacementItem = null;
            GameState.selectedIndex = -1;
            return;
          case 2:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
            return;
          case 3:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 33), (byte) 0);
            return;
          case 4:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 65), (byte) 0);
            return;
          case 5:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 66), (byte) 0);
            return;
          case 6:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 67), (byte) 0);
            return;
          case 7:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 14), (byte) 0);
            return;
          case 8:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 69), (byte) 0);
          default:
            break;
        }
        break;
      default:
        break;
    }
  }

  private void buildMenu() {
    if(this.menuItems == null) {
      this.menuItems = new Vector();
    }
    else {
      this.menuItems.removeAllElements();
    }

    Graphic item = GameState.currentScreen.getItem(this.cursor);
    switch(this.mode) {
      case 1:
        if(item == null) {
          this.menuItems.addElement(new MenuItem("EQUIP", (byte) 32, true));
          return;
        }
        else {
          this.menuItems.addElement(new MenuItem("VIEW", (byte) 31, true));
          this.menuItems.addElement(new MenuItem("UNEQUIP", (byte) -126, true));
          this.menuItems.addElement(new MenuItem("REPLACE", (byte) 33, true));
          return;
        }
      case 2:
        if(item == null) {
          this.menuItems.addElement(new MenuItem("EQUIP", (byte) 32, true));
          return;
        }

        this.menuItems.addElement(new MenuItem("REPLACE", (byte) 33, true));
        return;
      case 3:
        if(item != null && item.details.durability < item.details.maxDurability && item.details.maxDurability > 0) {
          this.menuItems.addElement(new MenuItem("REPAIR", (byte) 34, true));
        }

        if(this.available) {
          this.menuItems.addElement(new MenuItem("REPAIR ALL", (byte) 35, true));
        }
      default:
        break;
    }
  }

  // Moves the cursor to the grid slot matching the pending item's equipment slot
  private void resetCursor() {
    ItemDetails details;
    if(this.mode == 2 && GameState.pendingItem != null && (details = GameState.pendingItem.details) != null) {
      switch(details.equipSlot) {
        case 1:
          this.cursor = 0;
          return;
        case 2:
          this.cursor = 7;
          return;
        case 3:
          this.cursor = 1;
          return;
        case 4:
          this.cursor = 6;
          return;
        case 5:
          this.cursor = 5;
          return;
        case 6:
          this.cursor = 2;
          return;
        case 7:
          this.cursor = 3;
          return;
        case 8:
          this.cursor = 4;
          return;
        case 9:
          if(GameState.currentScreen.getItem(8) == null) {
            this.cursor = 8;
          }

          if(GameState.currentScreen.getItem(9) == null) {
            this.cursor = 9;
            return;
          }

          this.cursor = 8;
          return;
        case 10:
          if(GameState.currentScreen.getItem(10) == null) {
            this.cursor = 10;
          }

          if(GameState.currentScreen.getItem(11) == null) {
            this.cursor = 11;
            return;
          }

          this.cursor = 10;
          return;
        default:
      }
    }
  }
}
