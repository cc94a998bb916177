/*
 * Shows the current bag as a grid of five slots per row, moves a selection through it, and turns
 * the chosen slot into actions that either open another screen or send a numbered request through
 * the host. The constructor and update() size the grid from GameState.currentScreen.slotCount.
 * Each move of the selection rebuilds the action list in buildActionMenu(), and onCommand() maps a
 * picked entry back to its command id. The chosen item is kept in GameState.selectedItem, and
 * onMessage() reads it when the matching response arrives. After that it updates the bag, shows an
 * error text, or opens the next screen. The mode byte passed at construction decides which
 * actions, soft-key labels and Fire behaviour apply.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class InventoryMenu extends BaseScreen {
    /**
     * Screen variant chosen by the caller. The code tests the values 0, 1, 2, 4, 5, 6, 7, 8 and 9,
     * and any other value takes the default branches in paint, keyPressed and buildActionMenu.
     */
    private byte mode;
    /**
     * Flat slot index, counted as row * 5 + col, so row 2, column 3 is slot 13. It is a byte, so
     * it can hold slot indices only up to 127.
     */
    private byte selected = 0;
    /**
     * Number of grid rows drawn at once. With five slots per row this makes a window of 20 slots,
     * and update() uses the same limit to decide whether a scroll bar is needed.
     */
    private byte visibleRows = 4;
    /**
     * Number of rows needed for slotCount, rounded up. update() recomputes it, and both paint's
     * loop and the scroll step read it.
     */
    private byte totalRows = 3;
    /**
     * Top row of the visible window. The key handlers move it by one whenever the selection
     * crosses above or below the window.
     */
    private byte firstRow = 0;
    /**
     * Vertical step between grid rows, set once in the constructor from the cell image height.
     */
    private int rowHeight;
    /**
     * Position handed to ScrollBar.drawBar. It moves by rowHeight * visibleRows / totalRows for
     * each row scrolled, so with rowHeight 32 and 6 rows each step is 128 / 6 = 21 (integer
     * division).
     */
    private int scrollOffset;
    /**
     * Created only when the slots do not fit in the window. It is null otherwise, and paint then
     * draws no bar.
     */
    private ScrollBar scrollBar;
    /**
     * Set after the first successful 3010 response that had needsRefresh set. After that, equip
     * actions open EquipMenuScreen(2) at once instead of sending 3010 again.
     */
    private boolean inShop;
    /**
     * Decides whether REPAIR ALL is offered. It starts from needsRepair() and is cleared after a
     * successful repair-all response.
     */
    private boolean canManage;
    /**
     * Chooses the branch taken in the 3010 response. Equip paths set it to true, which opens the
     * equip screen. The first-code key clears it, which rebuilds the panel instead.
     */
    private boolean needsRefresh;
    /**
     * Action entries for the selected slot, rebuilt on every selection move. onCommand receives an
     * index into this vector, not a command id.
     */
    private Vector items;
    /**
     * The mode stays fixed for the life of the screen, and the action list is built for slot 0.
     * Mode 4 skips the list because its Fire key sends request 3028 directly.
     */
    public InventoryMenu(GameCanvas host, byte mode) {
        super(host);
        this.mode = mode;
        this.selected = 0;
        // The 2 extra pixels are the gap between grid rows. This value must be set before
        // update(), because the ScrollBar sizes are derived from it.
        this.rowHeight = GameAssets.bgBagImage.getHeight() + 2;
        // Computes totalRows and possibly the scroll bar from the current slot count before the
        // first paint.
        this.update();
        if (this.mode != 4) {
            this.buildActionMenu();
        } else if (this.mode == 8) {
            this.inShop = true;
            this.needsRefresh = true;
        }
        // Read once here. The successful repair-all response is the only place in this class that
        // changes it later.
        this.canManage = GameState.currentScreen.needsRepair();
    }

    /**
     * Draws the selector, the item counter, the visible rows of the grid, the scroll bar, and the
     * soft-key labels that match the mode and the current selection.
     */
    public final void paint(Graphics g) {
        this.host.paintSelector(g, (byte)0, (byte)2);
        int labelHeight = GameAssets.bgLabelImage.getHeight();
        // Builds the counter text from getItemCount and slotCount. For example, 12 items in 20
        // slots gives "12/20 SLOTS FREE".
        String slotsText = (new StringBuffer()).append(GameState.currentScreen.getItemCount())
                .append("/").append(GameState.currentScreen.slotCount).append(" ").append("SLOTS FREE").toString();
        Fonts.orange.drawString(g, slotsText, 171, labelHeight + 10 - Fonts.orange.ascent / 2, 8);
        // The grid starts below the label, the button strip and the divider line, plus a 5-pixel
        // margin.
        int gridTop = labelHeight + (GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 5);

        // Draws rows from firstRow up to firstRow + visibleRows, capped at totalRows. With
        // firstRow 2 and 5 rows in total, rows 2, 3 and 4 are drawn.
        for (int row = this.firstRow; row < (this.firstRow + this.visibleRows < this.totalRows ? this.firstRow + this.visibleRows : this.totalRows); ++row) {
            // The last row can be partial. With 23 slots, row 4 stops after column 2, because 4 *
            // 5 + 3 = 23 is not below slotCount.
            for (int col = 0; col < 5 && row * 5 + col < GameState.currentScreen.slotCount; ++col) {
                // Each cell is half the bag image wide. The final argument to drawClippedFrame is
                // 1 for the selected cell and 0 for every other cell.
                if (row * 5 + col == this.selected) {
                    DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, 8 + col * (GameAssets.bgBagImage.getWidth() / 2), gridTop + (row - this.firstRow) * this.rowHeight, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 1);
                } else {
                    DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, 8 + col * (GameAssets.bgBagImage.getWidth() / 2), gridTop + (row - this.firstRow) * this.rowHeight, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);
                }

                // Slots at or above getItemCount keep only their empty cell background. Items fill
                // the lowest indices.
                if (row * 5 + col < GameState.currentScreen.getItemCount()) {
                    Graphic item = GameState.currentScreen.getItem(row * 5 + col);
                    if (item.icon != null) {
                        // Centres the icon in its cell by adding half the difference between the
                        // cell size and the icon size on each axis.
                        g.drawImage(item.icon, 8 + col * (GameAssets.bgBagImage.getWidth() / 2) + (GameAssets.bgBagImage.getWidth() / 2 - item.icon.getWidth()) / 2, gridTop + (row - this.firstRow) * this.rowHeight + (GameAssets.bgBagImage.getHeight() - item.icon.getHeight()) / 2, 0);
                    }

                    // Stack counts are printed only when above 1, near the bottom-right corner of
                    // the cell.
                    if (item.rank > 1) {
                        Fonts.small.drawString(g, String.valueOf(item.rank), 4 + (col + 1) * (GameAssets.bgBagImage.getWidth() / 2), gridTop + (row - this.firstRow + 1) * this.rowHeight - 4 - Fonts.small.ascent, 8);
                    }
                }
            }
        }

        if (this.scrollBar != null) {
            // The bar sits against the right edge at x 174 minus its own width, aligned with the
            // top of the grid.
            this.scrollBar.drawBar(g, 174 - GameAssets.scrollImage.getWidth(), gridTop, this.scrollOffset);
        }

        // Mode 4 offers HOTKEY only when canUseHotkey passes for the selected slot. Otherwise only
        // BACK is shown.
        if (this.mode == 4) {
            if (this.canUseHotkey()) {
                this.host.paintButtons(g, "HOTKEY", "BACK", false);
            } else {
                this.host.paintButtons(g, null, "BACK", false);
            }

        } else if (this.mode != 6 && this.mode != 7 && this.mode != 5) {
            if (this.mode == 9) {
                if (this.canEnchantItem()) {
                    this.host.paintButtons(g, "ENCHANT", "BACK", false);
                } else {
                    this.host.paintButtons(g, null, "BACK", false);
                }

            } else if (this.items != null && !this.items.isEmpty()) {
                if (this.host.panel instanceof InventoryMenu) {
                    if (this.host.overlay == null && this.host.secondaryOverlay == null) {
                        this.host.paintButtons(g, "MENU", "BACK", false);
                    }
                } else if (this.host.overlay != null && this.host.overlay instanceof InventoryMenu && this.host.secondaryOverlay == null) {
                    this.host.paintButtons(g, "MENU", "BACK", false);
                }

            } else {
                this.host.paintButtons(g, null, "BACK", false);
            }
        } else if (this.canPutItem()) {
            this.host.paintButtons(g, "PUT", "BACK", false);
        } else {
            this.host.paintButtons(g, null, "BACK", false);
        }
    }

    /**
     * Movement keys change selected and scroll the window, then rebuild the action list. Fire acts
     * on an occupied slot according to the mode. Back closes one layer through reset().
     */
    public final void keyPressed(int key) {
        // Clearing needsRefresh first makes the 3010 response rebuild the panel as EquipMenuScreen
        // 3 or 1, instead of opening the equip overlay.
        if (Fonts.isOneCode(key)) {
            this.needsRefresh = false;
            if (this.mode == 0 || this.mode == 1) {
                host.request((byte) 0, true, true, (short) 3010, GameState.serverUrl);
            }
        } else if (Fonts.isThreeCode(key)) {
            // The third-code key works only in mode 0. A successful 3002 response replaces the
            // panel with QuestListScreen.
            if (this.mode == 0) {
                host.request((byte) 0, true, true, (short) 3002, GameState.serverUrl);
            }
        } else {
            // Up moves back one slot. Going from slot 5 to slot 4 with firstRow 1 gives 4 < 5, so
            // the window scrolls up to row 0.
            if (Fonts.isUp(key, false)) {
                if (this.selected > 0) {
                    --this.selected;
                    if (this.selected < this.firstRow * 5) {
                        --this.firstRow;
                        this.scrollOffset -= this.rowHeight * this.visibleRows / this.totalRows;
                    }
                }
                this.buildActionMenu();
            } else if (Fonts.isDown(key, false)) {
                // Down moves forward one slot but stops at slotCount - 1. It scrolls once the
                // index reaches the first slot below the window, for example slot 20 when firstRow
                // is 0.
                if (this.selected < GameState.currentScreen.slotCount - 1) {
                    ++this.selected;
                    if (this.selected >= (this.firstRow + this.visibleRows) * 5) {
                        ++this.firstRow;
                        this.scrollOffset += this.rowHeight * this.visibleRows / this.totalRows;
                    }
                }
                this.buildActionMenu();
            } else if (Fonts.isLeft(key, false)) {
                // Left moves back a whole row of five. It does nothing when that would go below
                // slot 0, but the action list is still rebuilt.
                if (this.selected - 5 >= 0) {
                    this.selected -= 5;
                    if (this.selected < this.firstRow * 5) {
                        --this.firstRow;
                        this.scrollOffset -= this.rowHeight * this.visibleRows / this.totalRows;
                    }
                }
                this.buildActionMenu();
            } else if (Fonts.isRight(key, false)) {
                // Right returns early on the last slot, so in that case the action list is not
                // rebuilt.
                if (this.selected == GameState.currentScreen.slotCount - 1) {
                    return;
                }
                // Right moves forward a row of five, clamped to the last slot. With 23 slots, slot
                // 20 becomes 25 and is clamped to 22.
                this.selected += 5;
                if (this.selected >= GameState.currentScreen.slotCount) {
                    this.selected = (byte) (GameState.currentScreen.slotCount - 1);
                }

                if (this.selected >= (this.firstRow + this.visibleRows) * 5) {
                    ++this.firstRow;
                    this.scrollOffset += this.rowHeight * this.visibleRows / this.totalRows;
                }
                this.buildActionMenu();
            } else if (Fonts.isFire(key, false)) {

                // Fire is ignored on empty slots, so every mode branch below can rely on a
                // non-null selected item.
                if (this.selected < GameState.currentScreen.getItemCount()) {
                    // This shared field carries the choice to the request handlers and to
                    // onMessage, which read it after the response arrives.
                    GameState.selectedItem = GameState.currentScreen.getItem(this.selected);

                    switch (this.mode) {
                        case 4:
                            if (this.canUseHotkey()) {
                                host.request((byte) 0, true, true, (short) 3028, GameState.serverUrl);
                            }
                            break;
                        case 5:
                            if (this.canPutItem()) {
                                // Mode 5 drops the scroll bar and replaces any secondary overlay
                                // before opening ItemMakeScreen(8) for the full stack.
                                if (this.scrollBar != null) {
                                    this.scrollBar = null;
                                }

                                if (host.secondaryOverlay != null) {
                                    host.secondaryOverlay = null;
                                }

                                // Starts the quantity at the whole stack. rank is the same value
                                // that paint prints as the stack count.
                                GameState.selectedItem.selectedCount = GameState.selectedItem.rank;
                                host.secondaryOverlay = new ItemMakeScreen(host, (byte) 8);
                            }
                            break;
                        case 6:
                            if (this.canPutItem()) {
                                // Opens the item screen only while the trade has a free place.
                                // Otherwise it shows prompt 27 instead.
                                if (GameState.trade.getCapacity() > GameState.trade.getItemCount()) {
                                    GameState.selectedItem.selectedCount = GameState.selectedItem.rank;
                                    host.secondaryOverlay = new ItemMakeScreen(host, (byte) 7);
                                } else {
                                    host.dialog = new MessageBox(host, GameText.getPromptMessage((byte) 27), (byte) 0);
                                }
                            }
                            break;
                        case 7:
                            if (this.canPutItem()) {
                                GameState.selectedItem.selectedCount = GameState.selectedItem.rank;
                                // Prefills a price of minValue times the quantity. For example, a
                                // stack of 3 with minValue 10 starts at 30.
                                GameState.selectedItem.cost = GameState.selectedItem.minValue * GameState.selectedItem.selectedCount;
                                host.secondaryOverlay = new ConsignScreen(host);
                            }
                            break;
                        case 9:
                            if (this.canEnchantItem()) {
                                host.request((byte) 0, true, true, (short) 3017, GameState.serverUrl);
                            }
                            break;
                        default:
                            // Other modes open the action list as the host's selectList. ItemMenu
                            // later reports the picked index back through onCommand.
                            if (this.items != null && !this.items.isEmpty()) {
                                host.selectList = new ItemMenu(host, Fonts.white, null, this.items, true, true);
                            }
                    }
                }
            } else if (Fonts.isBack(key)) {
                // Back runs the same teardown as the successful hotkey and equip responses,
                // closing only the topmost open layer.
                this.reset();
            }

        }
    }

    public final void keyReleased(int key) {
    }

    /**
     * commandId is the position of the picked entry in items. The entry's own commandId then
     * selects the action: 31 VIEW, 36 SELL, -126 GIVE UP, and the rest are passed on by item kind.
     */
    public final void onCommand(byte commandId) {
        // Nothing to act on if the selection was cleared, for example by hiding the screen.
        if (GameState.selectedItem == null) {
            return;
        }

        // An index outside the current list cancels the selection instead of acting.
        if (this.items != null && commandId < this.items.size()) {
            MenuItem menuItem = (MenuItem) this.items.elementAt(commandId);
            // SELL and GIVE UP open an ItemMakeScreen for the full stack and stop here. VIEW opens
            // ItemMakeScreen(1) but breaks, so it still reaches the kind dispatch below.
            switch (menuItem.commandId) {
                default:
                    break;
                case -126:
                    GameState.selectedItem.selectedCount = GameState.selectedItem.rank;
                    // New screens go into overlay when it is free, and otherwise stack as
                    // secondaryOverlay. This mirrors the order in which reset() closes them.
                    if (host.overlay == null) {
                        host.overlay = new ItemMakeScreen(host, (byte) 6);
                    } else {
                        host.secondaryOverlay = new ItemMakeScreen(host, (byte) 6);
                    }
                    return;
                case 36:
                    GameState.selectedItem.selectedCount = GameState.selectedItem.rank;
                    if (host.overlay == null) {
                        host.overlay = new ItemMakeScreen(host, (byte) 5);
                    } else {
                        host.secondaryOverlay = new ItemMakeScreen(host, (byte) 5);
                    }
                    return;
                case 31:
                    if (host.overlay == null) {
                        host.overlay = new ItemMakeScreen(host, (byte) 1);
                    } else {
                        host.secondaryOverlay = new ItemMakeScreen(host, (byte) 1);
                    }
                    break;
            }

            // Kind 1 goes to the effect-based handler, kind 2 to the equipment handler and kind 4
            // to the default handler. Kinds -1 and 3 need nothing more here.
            switch (GameState.selectedItem.kind) {
                case -1:
                case 3:
                default:
                    break;
                case 1:
                    this.handleItemAction(menuItem.commandId);
                    break;
                case 2:
                    this.handleMenuAction(menuItem.commandId);
                    break;
                case 4:
                    this.handleDefaultAction(menuItem.commandId);
                    break;
            }

        } else {
            GameState.selectedItem = null;
        }
    }

    /**
     * Handles EQUIP (32), REPAIR (34) and REPAIR ALL (35) for kind-2 items. Other ids do nothing
     * here.
     */
    private void handleMenuAction(byte commandId) {
        switch (commandId) {
            case 32:
                switch (this.mode) {
                    case 0:
                        // An unequipped item with textIndex 2 is refused with prompt 41 before any
                        // state changes or requests.
                        if (!GameState.selectedItem.equipped && GameState.selectedItem.textIndex == 2) {
                            host.dialog = new MessageBox(host, GameText.getPromptMessage((byte) 41), (byte) 2);
                            return;
                        }

                        // needsRefresh makes the 3010 response open EquipMenuScreen(2) and set
                        // inShop. Once inShop is set, later equips open that screen without a
                        // request.
                        this.needsRefresh = true;
                        if (this.inShop) {
                            host.overlay = new EquipMenuScreen(host, (byte) 2);
                        } else {
                            host.request((byte) 0, true, true, (short) 3010, GameState.serverUrl);
                        }
                        return;
                    default:
                        break;
                    case 8:
                        if (!GameState.selectedItem.equipped && GameState.selectedItem.textIndex == 2) {
                            host.dialog = new MessageBox(host, GameText.getPromptMessage((byte) 41), (byte) 2);
                            return;
                        }

                        // When an item is already waiting to be removed, a replacement screen
                        // opens first. Otherwise the equip request 3049 is sent straight away.
                        if (GameState.removedItem != null) {
                            host.secondaryOverlay = new ReplaceEquipmentScreen(host);
                        } else {
                            host.request((byte) 0, true, true, (short) 3049, GameState.serverUrl);
                        }
                }
                return;
            default:
                break;
            case 34:
                // repairAll is read back in the 3013 response to choose between the whole-set
                // update and the single-item update. Both paths send slot 1.
                GameState.repairAll = false;
                GameState.repairSlot = 1;
                host.request((byte) 0, true, true, (short) 3013, GameState.serverUrl);
                break;
            case 35:
                GameState.repairAll = true;
                GameState.repairSlot = 1;
                host.request((byte) 0, true, true, (short) 3013, GameState.serverUrl);
        }

    }

    /**
     * Sends the request for HOTKEY (-115), OPEN (-60) or USE (30) on a kind-1 item. Items without
     * effect data send nothing.
     */
    private void handleItemAction(byte commandId) {
        ItemData data = GameState.selectedItem.effectHandle;
        if (data == null) {
            return;
        }
        switch (commandId) {
            case -115:
                host.request((byte) 0, true, true, (short) 3027, GameState.serverUrl);
                break;
            case -60:
                host.request((byte) 0, true, true, (short) 5007, GameState.serverUrl);
                break;
            case 30:
                // USE picks the request from data.kind: 1 to 3 send 5004, 4 and 5 send 5005, 6
                // sends 5008, and 8 sends 5011. Kind 7 sends nothing here, because buildActionMenu
                // offers OPEN for it instead of USE.
                switch (data.kind) {
                    case 1:
                    case 2:
                    case 3:
                        host.request((byte) 0, true, true, (short) 5004, GameState.serverUrl);
                        break;
                    case 4:
                    case 5:
                        host.request((byte) 0, true, true, (short) 5005, GameState.serverUrl);
                        break;
                    case 6:
                        host.request((byte) 0, true, true, (short) 5008, GameState.serverUrl);
                        break;
                    case 7:
                    default:
                        break;
                    case 8:
                        host.request((byte) 0, true, true, (short) 5011, GameState.serverUrl);
                }
            default:
        }
    }

    /**
     * Kind-4 items send 5001 for USE. A successful response opens QuestDetailPanel.
     */
    private void handleDefaultAction(byte commandId) {
        switch (commandId) {
            case 30:
                host.request((byte) 0, true, true, (short) 5001, GameState.serverUrl);
                break;
            default:
                host.dialog = new MessageBox(host, "TODO: Add code to deal item menus", (byte) 0);
        }

    }

    /**
     * Clears the selection, the action list, the scroll bar and the host effect, then closes one
     * layer only: the secondary overlay first, then the overlay, then the panel.
     */
    public final void reset() {
        GameState.selectedItem = null;
        if (this.items != null) {
            this.items.removeAllElements();
        }

        this.items = null;
        this.scrollBar = null;
        // The effect's session is reset before the reference is dropped.
        if (host.effect != null) {
            host.effect.resetSession();
        }

        host.effect = null;
        if (host.secondaryOverlay != null) {
            host.secondaryOverlay = null;
        } else if (host.overlay != null) {
            host.overlay = null;
        } else if (host.panel != null) {
            // Closing the panel, the bottom layer, also refreshes the bag, clears equipment and
            // returns the host to its menu.
            host.panel = null;
            GameState.currentScreen.refresh();
            GameState.currentScreen.clearEquipment();
            host.returnToMenu();
        }

    }

    /**
     * Rounds the slot count up to whole rows. 20 slots give 4 rows, and 23 give 4 + 1 = 5.
     */
    public final void update() {
        short slots = GameState.currentScreen.slotCount;
        this.totalRows = (byte) (slots % 5 == 0 ? slots / 5 : slots / 5 + 1);
        // The bar is needed only above 20 slots. Its two sizes are the visible height and the full
        // grid height, both in pixels.
        if (GameState.currentScreen.slotCount > 5 * this.visibleRows) {
            this.scrollBar = new ScrollBar(this.rowHeight * this.visibleRows, this.totalRows * this.rowHeight);
        }

    }

    /**
     * Showing the screen again in modes 0 and 8 repeats the same equip flow as the EQUIP command.
     * Hiding it drops the selection.
     */
    public final void onVisibilityChange(boolean show) {
        if (show) {
            switch (this.mode) {
                case 0:
                    this.needsRefresh = true;
                    if (this.inShop) {
                        host.overlay = new EquipMenuScreen(host, (byte) 2);
                    } else {
                        host.request((byte) 0, true, true, (short) 3010, GameState.serverUrl);
                    }
                    return;
                case 8:
                    if (GameState.removedItem != null) {
                        host.secondaryOverlay = new ReplaceEquipmentScreen(host);
                    } else {
                        host.request((byte) 0, true, true, (short) 3049, GameState.serverUrl);
                    }
                default:
                    return;
            }
        } else {
            GameState.selectedItem = null;
        }
    }

    /**
     * Applies a server response by its protocol id. success 1 carries out the change, 2 shows the
     * generic error -1, and higher values show specific error texts. A null response is ignored.
     */
    public final void onMessage(ServerRequest response, byte success) {
        if (response == null) {
            return;
        }
        switch (response.protocolId) {
            // On success the selection is cleared, the bag refreshed, and the panel replaced with
            // QuestListScreen.
            case 3002:
                switch (success) {
                    case 1:
                        GameState.selectedItem = null;
                        GameState.currentScreen.refresh();
                        host.panel = null;
                        host.panel = new QuestListScreen(host);
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                    default:
                        break;
                }
                return;
            case 3010:
                switch (success) {
                    case 1:
                        // The equip path reaches this branch with needsRefresh set. It marks
                        // inShop so that later equips skip the request.
                        if (this.needsRefresh) {
                            this.inShop = true;
                            host.overlay = new EquipMenuScreen(host, (byte) 2);
                        } else {

                            // Otherwise it tears down like reset(), closing the overlay or the
                            // panel, and then installs an EquipMenuScreen panel. Mode 1 gets
                            // variant 3 and every other mode gets variant 1.
                            GameState.selectedItem = null;
                            if (this.items != null) {
                                this.items.removeAllElements();
                            }

                            this.items = null;
                            this.scrollBar = null;
                            if (host.effect != null) {
                                host.effect.resetSession();
                            }

                            host.effect = null;
                            if (host.overlay != null) {
                                host.overlay = null;
                            } else if (host.panel != null) {
                                host.panel = null;
                                GameState.currentScreen.refresh();
                            }

                            if (this.mode == 1) {
                                host.panel = new EquipMenuScreen(host, (byte) 3);
                            } else {
                                host.panel = new EquipMenuScreen(host, (byte) 1);
                            }
                        }
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                    default:
                        break;
                }
                return;
            case 3013:
                /* 3013 = repair
                 */
                switch (success) {
                    case 1:
                        // Repair-all updates the whole bag and clears canManage, so REPAIR ALL
                        // disappears from later action lists.
                        if (GameState.repairAll) {
                            GameState.currentScreen.repairAll();
                            this.canManage = false;
                        } else {
                            // A single repair sets weight equal to durability. The REPAIR check
                            // weight < durability then fails, so the entry is no longer offered
                            // for this item.
                            GameState.selectedItem.soundHandle.weight = GameState.selectedItem.soundHandle.durability;
                        }

                        GameState.selectedItem = null;
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 79), (byte) 0);
                        break;
                    case 4:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 15), (byte) 0);
                }
                return;
            case 3017:
                /* 3017 = enchant
                 */
                switch (success) {
                    // On success the action list and the overlay are dropped. A bonus increments a
                    // counter in the slot found by findSlot(9) and reports the new value after
                    // prompt 47.
                    case 1:
                        GameState.selectedItem = null;
                        if (this.items != null) {
                            this.items.removeAllElements();
                        }

                        this.items = null;
                        this.scrollBar = null;
                        host.overlay = null;
                        if (GameState.hasBonus) {
                            short[] counters = GameState.currentScreen.findSlot(9);
                            if (counters != null) {
                                ++counters[1];
                                host.dialog = new MessageBox(host, (new StringBuffer()).append(GameText.getPromptMessage((byte) 47)).append(counters[1]).append(".").toString(), (byte) 0);
                            }
                        }
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 22), (byte) 0);
                        break;
                    case 4:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 33), (byte) 0);
                        break;
                    case 5:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 85), (byte) 0);
                        break;
                    case 6:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 86), (byte) 0);
                }
                return;
            case 3027:
                /* use 3027 for setting an item hot key
                 */
                switch (success) {
                    // Success opens MainMenuScreen in mode 1 as the overlay.
                    case 1:
                        host.overlay = new MainMenuScreen(host, (byte) 1);
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    default:
                }

                return;
            case 3028:
                switch (success) {
                    case 1:
                        Graphic hotkeyItem;
                        // Removes at most one existing entry, the first whose quality and type
                        // match the cursor pair. This keeps one listed item per cursor position.
                        if (GameState.itemList != null) {
                            for (int i = 0; i < GameState.itemList.size(); ++i) {
                                hotkeyItem = (Graphic) GameState.itemList.elementAt(i);
                                ItemData data = hotkeyItem.effectHandle;
                                if (data != null && data.quality == GameState.cursor[0]
                                        && data.type == GameState.cursor[1]) {
                                    GameState.itemList.removeElementAt(i);
                                    break;
                                }
                            }
                        } else {
                            // The list is created on first use, so it can be null before any
                            // hotkey is stored.
                            GameState.itemList = new Vector();
                        }

                        // Stamps the cursor pair on the item. canUseHotkey requires both values to
                        // be -1, so this item is not offered HOTKEY again.
                        ItemData itemData = GameState.selectedItem.effectHandle;
                        itemData.quality = GameState.cursor[0];
                        itemData.type = GameState.cursor[1];
                        GameState.itemList.addElement(GameState.selectedItem);
                        GameState.selectedItem = null;
                        this.reset();
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                }
                return;
            case 3049:
                /* equip
                 */
                switch (success) {
                    case 1:
                        // Tracks the change in bag capacity: plus the count of an equipped item
                        // with level 4, minus the count of a removed item with level 4.
                        short slotDelta = 0;
                        Graphic other;
                        if (GameState.selectedItem != null) {
                            // The item leaves the bag before it is equipped into the slot picked
                            // in GameState.equipSlot, so it is never counted in both places.
                            GameState.currentScreen.removeItem(GameState.selectedItem.level, false);
                            // Stores the slot picked in GameState.equipSlot on the item before
                            // equipItem runs.
                            GameState.selectedItem.soundHandle.position = GameState.equipSlot;
                            GameState.currentScreen.equipItem(GameState.selectedItem);
                            ItemDetails details = GameState.selectedItem.soundHandle;
                            if (details != null) {
                                switch (details.level) {
                                    case 1:
                                        // Equipping a level-1 item of grade 2 also moves any item
                                        // equipped at position 5 back into the bag.
                                        if (details.grade == 2 && (other = GameState.currentScreen.getItemAt(5)) != null) {
                                            GameState.currentScreen.unequipItem(other.level, false);
                                            GameState.currentScreen.addItem(other);
                                        }
                                        break;
                                    case 2:
                                        // A level-2 item with slot 1 moves the item at position 6
                                        // back into the bag, but only if that item has grade 2.
                                        if (details.slot == 1 && (other = GameState.currentScreen.getItemAt(6)) != null) {
                                            details = other.soundHandle;
                                            if (details.grade == 2) {
                                                GameState.currentScreen.unequipItem(other.level, false);
                                                GameState.currentScreen.addItem(other);
                                            }
                                        }
                                        break;
                                    case 4:
                                        slotDelta = (short) GameState.selectedItem.soundHandle.count;
                                        break;
                                    case 3:
                                    default:
                                }
                            }
                        }

                        // The replaced item goes back into the bag. If it has level 4, its count
                        // is taken back out of the capacity change.
                        if (GameState.removedItem != null) {
                            GameState.currentScreen.unequipItem(GameState.removedItem.level, false);
                            GameState.currentScreen.addItem(GameState.removedItem);
                            if (GameState.removedItem.soundHandle != null && GameState.removedItem.soundHandle.level == 4) {
                                slotDelta = (short) (slotDelta - GameState.removedItem.soundHandle.count);
                            }
                        }

                        // Equipping a count-6 item in place of a count-4 item gives +2, so 20
                        // slots become 22. The open InventoryMenu then recomputes its rows and
                        // scroll bar.
                        if (slotDelta != 0) {
                            GameState.currentScreen.slotCount = (short) (GameState.currentScreen.slotCount + slotDelta);
                            if (host.overlay != null && host.overlay instanceof InventoryMenu) {
                                host.overlay.update();
                            } else if (host.panel != null && host.panel instanceof InventoryMenu) {
                                host.panel.update();
                            }
                        }

                        // Clears all equip state, including equipSlot set to -1, before reset
                        // closes the topmost layer.
                        GameState.selectedItem = null;
                        GameState.removedItem = null;
                        GameState.equipSlot = -1;
                        this.reset();
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 33), (byte) 0);
                        break;
                    case 4:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 65), (byte) 0);
                        break;
                    case 5:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 66), (byte) 0);
                        break;
                    case 6:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 67), (byte) 0);
                        break;
                    case 7:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 14), (byte) 0);
                        break;
                    case 8:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 69), (byte) 0);
                        break;
                    default:
                }
                return;
            case 5001:
                switch (success) {
                    case 1:
                        host.overlay = new QuestDetailPanel(host, (byte) 1, true);
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                    default:
                        break;
                }

                return;
            case 5004:
                switch (success) {
                    case 1:
                        // One unit of the used item is consumed, then the row count is recomputed
                        // in case the slot count changed.
                        GameState.currentScreen.consumeItem(GameState.selectedItem.level, 1, true);
                        update();
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 33), (byte) 0);
                        break;
                    case 4:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 37), (byte) 0);
                        break;
                    case 5:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 38), (byte) 0);
                        break;
                }
                return;
            case 5005:
                switch (success) {
                    case 1:
                        GameState.currentScreen.consumeItem(GameState.selectedItem.level, 1, true);
                        update();
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 33), (byte) 0);
                        break;
                    case 4:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 37), (byte) 0);
                        break;
                    case 5:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 38), (byte) 0);
                        break;
                    case 6:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 94), (byte) 0);
                        break;
                    case 7:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 13), (byte) 0);
                        break;
                    case 8:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 39), (byte) 0);
                        break;
                    case 9:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 16), (byte) 0);
                        break;
                    case 10:
                        // Error 95 is followed by the name of the profession id from the request
                        // state.
                        host.dialog = new MessageBox(host, (new StringBuffer())
                                .append(GameText.getErrorMessage((byte) 95))
                                .append(GameText.getProfessionName(GameState.professionId)).append(" AT FIRST.").toString(), (byte) 0);
                        break;
                    case 11:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 96), (byte) 0);
                        break;
                    case 12:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 18), (byte) 0);
                        break;
                }
                // The profession id is reset after every 5005 response, whatever the success
                // value.
                GameState.professionId = (byte) -1;
                return;
            case 5007:
                switch (success) {
                    case 1:
                        // reset runs before the new panel is assigned, so its own teardown cannot
                        // clear the BagScreen.
                        this.reset();
                        host.panel = new BagScreen(host, false);
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 33), (byte) 0);
                        break;
                    case 4:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 37), (byte) 0);
                        break;
                    case 5:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 38), (byte) 0);
                        break;
                    case 6:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 40), (byte) 0);
                        break;
                    case 7:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 41), (byte) 0);
                }
                return;
            case 5008:
                switch (success) {
                    case 1:
                        host.overlay = new TransporterScreen(host, (byte) 1);
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 97), (byte) 0);
                }
                return;
            case 5011:
                switch (success) {
                    case 1:
                        // Consumes one unit, recomputes the rows, and shows message 99.
                        GameState.currentScreen.consumeItem(GameState.selectedItem.level, 1, true);
                        this.update();
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 99), (byte) 0);
                        return;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 33), (byte) 0);
                    default:
                        return;
                }

            default:
        }

    }

    /**
     * Rebuilds the action list in place for the selected slot. The entry order matters, because
     * onCommand receives positions in this list.
     */
    private void buildActionMenu() {
        if (this.items == null) {
            this.items = new Vector();
        } else {
            this.items.removeAllElements();
        }

        // An empty slot leaves the list empty. paint then shows only BACK, and Fire opens no menu.
        Graphic item = GameState.currentScreen.getItem(this.selected);
        if (item != null) {
            // VIEW is added first for every item, so it is always at index 0.
            this.items.addElement(new MenuItem("VIEW", (byte) 31, true));
            switch (item.kind) {
                case -1:
                    switch (this.mode) {
                        case 2:
                            if (item.frozen) {
                                this.items.addElement(new MenuItem("SELL", (byte) 36, true));
                            }
                        default:
                            break;
                    }

                    break;
                case 1:
                    switch (this.mode) {
                        case 0:
                            ItemData data = item.effectHandle;
                            if (data != null) {
                                switch (data.kind) {
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 8:
                                        // USE requires the bag filter to accept the item and a
                                        // tier of 1 or 3. canUseHotkey accepts tiers 2 and 3, so a
                                        // tier-3 item gets both USE and HOTKEY.
                                        if (matchesFilter(item)
                                                && (data.tier == 1 || data.tier == 3)) {
                                            this.items.addElement(new MenuItem("USE", (byte) 30, true));
                                        }
                                        break;
                                    case 7:
                                        // Data kind 7 gets OPEN instead of USE. handleItemAction
                                        // sends 5007 for it.
                                        this.items.addElement(new MenuItem("OPEN", (byte) -60, true));
                                }
                            }
                            break;
                        case 2:
                            if (item.frozen) {
                                this.items.addElement(new MenuItem("SELL", (byte) 36, true));
                            }
                        default:
                            break;
                    }

                    break;
                case 2:
                    ItemDetails details = item.soundHandle;
                    switch (this.mode) {
                        case 0:
                            if (this.canEquipItem()) {
                                this.items.addElement(new MenuItem("EQUIP", (byte) 32, true));
                            }
                            break;
                        case 1:
                            // REPAIR is offered only for damaged items that track durability,
                            // meaning the maximum durability is above 0.
                            if (details != null && details.weight < details.durability && details.durability > 0) {
                                this.items.addElement(new MenuItem("REPAIR", (byte) 34, true));
                            }

                            // Offered in mode 1 while canManage holds, even when the selected item
                            // itself needs no repair.
                            if (this.canManage) {
                                this.items.addElement(new MenuItem("REPAIR ALL", (byte) 35, true));
                            }
                            break;
                        case 2:
                            if (item.frozen) {
                                this.items.addElement(new MenuItem("SELL", (byte) 36, true));
                            }
                            break;
                        case 8:
                            if (this.canEquipItem()) {
                                this.items.addElement(new MenuItem("EQUIP", (byte) 32, true));
                            }
                    }
                    break;
                case 3:
                    switch (this.mode) {
                        case 2:
                            if (item.frozen) {
                                this.items.addElement(new MenuItem("SELL", (byte) 36, true));
                            }
                        default:
                            break;
                    }

                    break;
                case 4:
                    switch (this.mode) {
                        default:
                            // Kind-4 items get USE in every mode, with no filter or tier check.
                            this.items.addElement(new MenuItem("USE", (byte) 30, true));
                    }
            }

            // GIVE UP is added after the kind-specific entries for any poisoned item, whatever the
            // mode.
            if (item.poisoned) {
                this.items.addElement(new MenuItem("GIVE UP", (byte) -126, true));
            }

            // HOTKEY is offered as a list entry only in mode 0. Mode 4 uses the soft key and the
            // Fire key instead.
            if (this.mode == 0 && this.canUseHotkey()) {
                this.items.addElement(new MenuItem("HOTKEY", (byte) -115, true));
            }

        }
    }

    /**
     * True only for an item with effect data that passes the filter, has tier 2 or 3, and has no
     * cursor pair yet (both quality and type are -1).
     */
    private boolean canUseHotkey() {
        Graphic item;
        if ((item = GameState.currentScreen.getItem(this.selected)) != null) {
            ItemData data = item.effectHandle;
            if (data != null && this.matchesFilter(item)
                    && (data.tier == 2 || data.tier == 3)
                    && data.quality == -1 && data.type == -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * An item can be put only if it is not equipped and its frozen flag is set. Empty slots give
     * false.
     */
    private boolean canPutItem() {
        Graphic item;
        return (item = GameState.currentScreen.getItem(this.selected)) == null ? false : !item.equipped && item.frozen;
    }

    /**
     * Only kind-2 items whose details have level 1 or 2 can be enchanted. Missing details give
     * false.
     */
    private boolean canEnchantItem() {
        Graphic item;
        if ((item = GameState.currentScreen.getItem(this.selected)) == null || item.soundHandle == null) {
            return false;
        }
        if (item.kind == 2) {
            switch (item.soundHandle.level) {
                case 1:
                case 2:
                    return true;
                case 3:
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Equipping needs the level requirement met and details present. Items with durability at or
     * below 0 are refused unless the maximum durability is 0. In mode 8 the item must also fit the target
     * slot.
     */
    private boolean canEquipItem() {
        Graphic item;
        if ((item = GameState.currentScreen.getItem(this.selected)) == null) {
            return false;
        }
        // The item's tier is compared with the bag's level, so an item of tier 12 is refused when
        // the level is 10.
        if (item.tier > GameState.currentScreen.level) {
            return false;
        }
        ItemDetails details = item.soundHandle;
        if (details == null) {
            return false;
        }
        // Weight 0 with durability 50 is refused. Weight 0 with durability 0 passes on to the slot
        // check (mode 8 only) and then to the filter.
        return (details.weight <= 0 && details.durability > 0) ? false : (this.mode == 8 && !matchesItemClass(GameState.equipSlot, details) ? false : this.matchesFilter(item));
    }

    /**
     * Maps details.rarity to the equip slot ids it may occupy. Rarities 9 and 10 each accept two
     * slots, and unknown rarities accept none.
     */
    private static boolean matchesItemClass(byte itemClass, ItemDetails details) {
        switch (details.rarity) {
            case 1:
                return itemClass == 0;
            case 2:
                return itemClass == 7;
            case 3:
                return itemClass == 1;
            case 4:
                return itemClass == 6;
            case 5:
                return itemClass == 5;
            case 6:
                return itemClass == 2;
            case 7:
                return itemClass == 3;
            case 8:
                return itemClass == 4;
            case 9:
                return itemClass == 8 || itemClass == 9;
            case 10:
                return itemClass == 10 || itemClass == 11;
            default:
                return false;
        }
    }

    /**
     * filterMode 1–6 selects one item kind. Any other value lets every item through.
     */
    private static boolean matchesFilter(Graphic item) {
        // Cases 1 to 3 narrow kind-2 items further by their details level. A missing details
        // object rejects the item.
        switch (GameState.currentScreen.filterMode) {
            case 1:
                return item.kind == 2 && item.soundHandle != null && item.soundHandle.level == 1;
            case 2:
                return item.kind == 2 && item.soundHandle != null && item.soundHandle.level == 2;
            case 3:
                return item.kind == 2 && item.soundHandle != null && item.soundHandle.level == 3;
            case 4:
                return item.kind == 1;
            case 5:
                return item.kind == 3;
            case 6:
                return item.kind == 4;
            default:
                return true;
        }
    }
}
