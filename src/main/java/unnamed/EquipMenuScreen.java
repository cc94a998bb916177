/*
 * Shows the character's equipment as a 4 x 3 grid of slots beside a portrait panel, and turns key
 * presses into per-slot menus and server requests. The constructor sets the mode and places the
 * cursor, fire builds the option list, and onCommand acts on the chosen option, either sending a
 * request through host.request or opening another screen. onMessage then applies each reply to
 * GameState.currentScreen and to the shared GameState fields (selectedItem, removedItem,
 * equipSlot, repairAll) that the commands filled in. Which inventory screen opens next depends on
 * mode and on the battleReady and fromBattle flags.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EquipMenuScreen extends BaseScreen {
  /**
   * Created only when the name is wider than 64 pixels; while null, paint draws the name centred
   * and still.
   */
  private ScrollingText nameLabel = null;
  /**
   * Options for the slot under the cursor, rebuilt on each fire press; while null or empty, no
   * MENU button is painted and no list opens.
   */
  private Vector menuItems;
  /**
   * Chooses the behaviour: 1 offers view, unequip and replace; 2 places the pending
   * GameState.selectedItem; 3 offers repairs.
   */
  private byte mode;
  /**
   * Slot index 0 to 11, laid out as row * 4 + col in the grid.
   */
  private byte cursor;
  /**
   * Set when equip or replace is chosen in mode 1, and cleared by the three key; on a successful
   * 3001 reply it opens InventoryMenu(8) as an overlay instead of replacing the panel with
   * InventoryMenu(0).
   */
  private boolean battleReady;
  /**
   * Set by a successful 3001 reply in mode 2; the mode 1 equip branch reads it to open the
   * inventory overlay without sending a request.
   */
  private boolean fromBattle;
  /**
   * Starts as needsRepair() and is cleared after a successful repair-all reply, so REPAIR ALL is
   * offered only while it holds.
   */
  private boolean available;

  public EquipMenuScreen(GameCanvas canvas, byte mode) {
    super(canvas);
    this.mode = mode;
    available = GameState.currentScreen.needsRepair();

    // The portrait panel is 50 pixels wide, so the short-name path centres at x 25 and the
    // scrolling path uses a 46 pixel window starting at x 2.
    if(Fonts.title.textWidth(GameState.currentScreen.name.toCharArray()) > 64) {
      this.nameLabel = new ScrollingText(Fonts.title, GameState.currentScreen.name, 176, 208);
    }

    resetCursor();
  }

  public final void paint(Graphics graphics) {
    this.host.paintSelector(graphics, (byte) 0, (byte) 1);

    // The top edge sits 3 pixels below the stacked header images; the grid at x 55 starts at the
    // same height.
    int y = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 3;
    DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 3221277, 0, y, 50, 70);
    // Centres the icon across the 50 pixel panel and within 65 of its 70 pixel height.
    graphics.drawImage(GameState.currentScreen.icon, 25 - GameState.currentScreen.icon.getWidth() / 2,  y + (65 - GameState.currentScreen.icon.getHeight()) / 2, 0);

    y += 75;
    if(this.nameLabel != null) {
      this.nameLabel.drawScroll(graphics, 2, y, 46);
    }
    else {
      Fonts.title.drawString(graphics, GameState.currentScreen.name, 25, y, 1);
    }

    y += Fonts.title.ascent + 2;
    // raceId and classId are 1-based, hence the - 1 when indexing the name tables.
    Fonts.small.drawString(graphics, GameText.raceNames[GameState.currentScreen.raceId - 1], 25, y, 1);

    y += Fonts.small.ascent + 2;
    Fonts.small.drawString(graphics, GameText.classNames[GameState.currentScreen.classId - 1], 25, y, 1);

    y += Fonts.small.ascent + 2;
    Fonts.small.drawString(graphics, new StringBuffer().append("BATTLE LV ").append(GameState.currentScreen.level).toString(), 25, y, 1);

    int unusedOffset = 0;
    // The bag image holds two frames side by side, normal and highlighted, so one slot is half its
    // width, with a minimum pitch of 26. Example: a 60 pixel image gives 30, while a 40 pixel
    // image gives 26.
    int slotWidth = 26 < GameAssets.bgBagImage.getWidth() / 2 ? GameAssets.bgBagImage.getWidth() / 2 : 26;
    y = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 3;

    // 4 x 3 grid of equipment slots
    for(int col = 0; col < 4; ++col) {
      for(int row = 0; row < 3; ++row) {
        // Frame 1 marks the cursor slot. Example: cursor 6 is row 1, col 2.
        if(this.cursor == row * 4 + col) {
          DrawUtil.drawClippedFrame(graphics, GameAssets.bgBagImage, 55 + col * slotWidth, y + row * 40, 2,
                            GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 1);
        }
        else {
          DrawUtil.drawClippedFrame(graphics, GameAssets.bgBagImage, 55 + col * slotWidth, y + row * 40, 2,
                            GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);
        }

        int slotIndex = row * 4 + col;
        // A quarter of the image width is the centre of one half-width frame, so the label sits
        // centred under its slot.
        Fonts.small.drawString(graphics, GameText.getSlotName(slotIndex), 55 + col * slotWidth + GameAssets.bgBagImage.getWidth() / 4, y + row * 40 + GameAssets.bgBagImage.getHeight(), 1);
      }
    }

    Graphic item;
    for(int index = 0; index < GameState.currentScreen.getEquipCount(); ++index) {
      if((item = GameState.currentScreen.getEquip(index)) != null && item.icon != null) {
        // The item's position uses the same row * 4 + col index. Example: position 6 gives column
        // 6 % 4 = 2 and row 6 / 4 = 1, so the icon is offset by 2 * slotWidth across and 40 down.
        int itemX = 55 + (GameAssets.bgBagImage.getWidth() / 2 - item.icon.getWidth()) / 2 + item.soundHandle.position % 4 * slotWidth;
        int itemY = y + (GameAssets.bgBagImage.getHeight() - item.icon.getHeight()) / 2 + item.soundHandle.position / 4 * 40;
        graphics.drawImage(item.icon, itemX, itemY, 0);
      }
    }

    // Buttons are painted only when this screen is the top layer: as the panel with no overlays,
    // or as the overlay with no secondary overlay.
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
    // In mode 1 the one key asks for 3008, whose success opens BattleStatusScreen; the three key
    // asks for 3001 in modes 1 and 3.
    if(Fonts.isOneCode(key)) {
      if(this.mode == 1) {
        this.host.request((byte) 0, true, true, (short) 3008, GameState.serverUrl);
      }
    }
    else if(Fonts.isThreeCode(key)) {
      this.battleReady = false;
      if(this.mode == 1 || this.mode == 3) {
        this.host.request((byte) 0, true, true, (short) 3001, GameState.serverUrl);
      }
    }
    else if(Fonts.isUp(key, false)) {
      // In modes 1 and 3, up steps the index back by one and stops at 0; with index row * 4 + col,
      // that is one column left, wrapping to the end of the previous row.
      switch(this.mode) {
        case 1:
        case 3:
          if(this.cursor > 0) {
            --this.cursor;
          }
          break;
        // Mode 2 only toggles within the pairs 8/9 and 10/11, the alternatives resetCursor picks
        // from for rarities 9 and 10; any other cursor stays put.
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
          // Steps the index forward by one and stops at 11.
          if(this.cursor < 11) {
            ++this.cursor;
          }
          break;
        case 2:
        // After the inner break, control falls into the outer default break, which ends the same
        // way as return.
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
          // Left and right move by 4, one row, and only while the result stays within 0 to 11.
          // Example: from cursor 2, left would give -2, so the cursor stays at 2.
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
    else if(Fonts.isFire(key, false)) {
      switch(this.mode) {
        case 1:
        case 3:
          buildMenu();
          break;
        case 2:
          // Mode 2 records the target slot before building, and the 3049 handler later reads it as
          // the item's position.
          GameState.equipSlot = this.cursor;
          buildMenu();
          break;
        default:
          break;
      }

      // The list opens only when there are options. In mode 3, for example, a slot needing no
      // repair while available is false yields none.
      if(this.menuItems != null && !this.menuItems.isEmpty()) {
        this.host.selectList = new ItemMenu(this.host, Fonts.white, null, this.menuItems, true, true);
      }
    }
    else if(Fonts.isBack(key)) {
      reset();
    }
  }

  public final void keyReleased(int key) {
  }

  public final void onCommand(byte selection) {
    // An index one past the last option counts as a dismissal: the slot is zeroed and the options
    // are dropped without acting.
    if(selection == this.menuItems.size()) {
      GameState.equipSlot = 0;
      this.menuItems.removeAllElements();
      return;
    }

    MenuItem item;
    switch((item = (MenuItem) this.menuItems.elementAt(selection)).commandId) {
      case -126:
        // The item being unequipped is stored as removedItem, which a successful 3049 reply moves
        // back into the bag; only mode 1 sends the request.
        GameState.removedItem = GameState.currentScreen.getItemAt(this.cursor);
        switch(this.mode) {
          case 1:
            GameState.equipSlot = this.cursor;
            this.host.request((byte) 0, true, true, (short) 3049, GameState.serverUrl);
            break;
          default:
            break;
        }
        return;
      case 31:
        GameState.selectedItem = GameState.currentScreen.getItemAt(this.cursor);
        this.host.overlay = new ItemMakeScreen(this.host, (byte) 1);
        return;
      case 32:
      case 33:
        // Equip and replace both record the target slot and its current occupant, which is null
        // for an empty slot.
        GameState.equipSlot = this.cursor;
        GameState.removedItem = GameState.currentScreen.getItemAt(this.cursor);
        switch(this.mode) {
          case 1:
            // battleReady makes a successful 3001 reply open InventoryMenu(8) as an overlay
            // instead of replacing the panel.
            this.battleReady = true;
            if(this.fromBattle) {
              this.host.overlay = new InventoryMenu(this.host, (byte) 8);
            }
            else {
              this.host.request((byte) 0, true, true, (short) 3001, GameState.serverUrl);
            }
            return;
          case 2:
            // If the slot is occupied, ReplaceEquipmentScreen opens before anything is sent.
            if(GameState.removedItem != null) {
              this.host.secondaryOverlay = new ReplaceEquipmentScreen(this.host);
              return;
            }

            // An unequipped pending item with textIndex 2 gets prompt 41 instead of a request.
            if(!GameState.selectedItem.equipped && GameState.selectedItem.textIndex == 2) {
              this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 41), (byte) 2);
            }
            else {
              this.host.request((byte) 0, true, true, (short) 3049, GameState.serverUrl);
            }
            return;
          default:
            break;
        }
        return;
      case 34:
        // repairAll false tells the 3013 handler to restore only selectedItem; case 35 below sets
        // it true and repairs every item.
        GameState.repairAll = false;
        GameState.repairSlot = 0;
        GameState.selectedItem = GameState.currentScreen.getItemAt(this.cursor);
        this.host.request((byte) 0, true, true, (short) 3013, GameState.serverUrl);
        return;
      case 35:
        GameState.repairAll = true;
        GameState.repairSlot = 0;
        this.host.request((byte) 0, true, true, (short) 3013, GameState.serverUrl);
      default:
        break;
    }
  }

  public final void reset() {
    if(this.menuItems != null) {
      this.menuItems.removeAllElements();
      this.menuItems = null;
    }

    // Closes only the topmost layer: the overlay if one exists, otherwise the panel, which also
    // refreshes and clears the equipment before returning to the menu.
    if(this.host.overlay != null) {
      this.host.overlay = null;
    }
    else if(this.host.panel != null) {
      this.host.panel = null;
      GameState.currentScreen.refresh();
      GameState.currentScreen.clearEquipment();
      this.host.returnToMenu();
    }
  }

  public final void onVisibilityChange(boolean visible) {
    if(visible) {
      // Becoming visible asks for 3049 again. Hiding clears removedItem so that a later 3049 reply
      // does not move it back into the bag.
      this.host.request((byte)0, true, true, (short) 3049, GameState.serverUrl);
    }
    else {
      GameState.removedItem = null;
    }
  }

  public final void onMessage(ServerRequest request, byte result) {
    if(request == null) {
      return;
    }

    switch(request.protocolId) {
      // On 3001 success the option list is dropped, and mode decides which inventory screen comes
      // next; result 2 shows the generic error, and other results are ignored.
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
                  GameState.currentScreen.clearEquipment();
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
                GameState.currentScreen.clearEquipment();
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
            GameState.currentScreen.clearEquipment();
            // The 3008 success path replaces the panel with BattleStatusScreen after clearing the
            // equipment.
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
            // Repair-all restores everything and clears available. A single repair sets weight to
            // durability, so buildMenu stops offering REPAIR for that slot.
            if(GameState.repairAll) {
              GameState.currentScreen.repairAll();
              this.available = false;
            }
            else {
              GameState.selectedItem.soundHandle.weight = GameState.selectedItem.soundHandle.durability;
            }

            GameState.selectedItem = null;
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
            // gold collects the net change to slotCount from level-4 items: plus the count of the
            // one equipped, minus the count of the one removed. Example: equipping count 10 in
            // place of count 6 gives +4, and unequipping a count-6 item alone gives -6.
            gold = 0;
            if(GameState.selectedItem != null) {
              // The pending item leaves the bag and takes equipSlot as its position, which is the
              // slot paint draws it in.
              GameState.currentScreen.removeItem(GameState.selectedItem.level, false);
              GameState.selectedItem.soundHandle.position = GameState.equipSlot;
              GameState.currentScreen.equipItem(GameState.selectedItem);

              if((details = GameState.selectedItem.soundHandle) != null) {
                // A level-1 item of grade 2 sends the occupant of slot 5 back to the bag. A
                // level-2 item with slot 1 does the same to a grade-2 item in slot 6.
                switch(details.level) {
                  case 1:
                    if(details.grade == 2 && (item = GameState.currentScreen.getItemAt(5)) != null) {
                      GameState.currentScreen.unequipItem(item.level, false);
                      GameState.currentScreen.addItem(item);
                    }
                    break;
                  case 2:
                    if(details.slot == 1 && (item = GameState.currentScreen.getItemAt(6)) != null && item.soundHandle.grade == 2) {
                      GameState.currentScreen.unequipItem(item.level, false);
                      GameState.currentScreen.addItem(item);
                    }
                    break;
                  case 4:
                    gold = (short) GameState.selectedItem.soundHandle.count;
                  default:
                    break;
                }
              }
            }

            if(GameState.removedItem != null) {
              GameState.currentScreen.unequipItem(GameState.removedItem.level, false);
              GameState.currentScreen.addItem(GameState.removedItem);
              if(GameState.removedItem.soundHandle != null && GameState.removedItem.soundHandle.level == 4) {
                gold -= GameState.removedItem.soundHandle.count;
              }
            }

            if(gold != 0) {
              // The visible InventoryMenu is refreshed, with the overlay checked before the panel.
              GameState.currentScreen.slotCount = (short) (GameState.currentScreen.slotCount + gold);
              if(this.host.overlay != null && this.host.overlay instanceof InventoryMenu) {
                this.host.overlay.update();
              }
              else if(this.host.panel != null && this.host.panel instanceof InventoryMenu) {
                this.host.panel.update();
              }
            }

            // With no removedItem, a plain equip, this layer closes; after a replace or unequip
            // the screen stays open.
            if(GameState.removedItem == null) {
              reset();
            }

            // The shared fields are cleared so that the next command starts fresh; equipSlot -1
            // marks no pending slot.
            GameState.selectedItem = null;
            GameState.removedItem = null;
            GameState.equipSlot = -1;
            return;
          case 2:
            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
            return;
          case 3:
            // Results 3 to 8 each show their own message index, and other results are ignored.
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
    // The vector is reused and emptied rather than replaced.
    if(this.menuItems == null) {
      this.menuItems = new Vector();
    }
    else {
      this.menuItems.removeAllElements();
    }

    // The options offered depend on whether the cursor slot is occupied.
    Graphic item = GameState.currentScreen.getItemAt(this.cursor);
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
        // REPAIR needs weight below a positive durability. Example: weight 3 with durability 10
        // qualifies, and durability 0 never does.
        if(item != null && item.soundHandle.weight < item.soundHandle.durability && item.soundHandle.durability > 0) {
          this.menuItems.addElement(new MenuItem("REPAIR", (byte) 34, true));
        }

        // REPAIR ALL follows available, whatever the cursor holds.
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
    // Acts only in mode 2 with a pending item that has details; otherwise the cursor stays at its
    // default of 0. Example: rarity 9 with slot 8 filled and slot 9 empty gives 9, and with both
    // filled gives 8.
    if(this.mode == 2 && GameState.selectedItem != null && (details = GameState.selectedItem.soundHandle) != null) {
      switch(details.rarity) {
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
          if(GameState.currentScreen.getItemAt(8) == null) {
            this.cursor = 8;
            return;
          }

          if(GameState.currentScreen.getItemAt(9) == null) {
            this.cursor = 9;
            return;
          }

          this.cursor = 8;
          return;
        case 10:
          if(GameState.currentScreen.getItemAt(10) == null) {
            this.cursor = 10;
            return;
          }

          if(GameState.currentScreen.getItemAt(11) == null) {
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
