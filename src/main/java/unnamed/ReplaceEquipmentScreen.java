/*
 * Splits the screen into an upper and a lower item area, separated by a REPLACE WITH label. Up and
 * down pick a side, * and # scroll that side's details, and fire sends request 3049. When an item
 * is already equipped, fire first shows prompt 33, and the request is sent from
 * onVisibilityChange(true). A status 1 reply updates the equipped items, the bag and the bag size
 * in GameState.currentScreen, refreshes any open inventory or equipment view, and clears
 * GameState's swap fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Confirms swapping an equipped item. The upper panel shows GameState.removedItem and the lower
 * one GameState.selectedItem; request 3049 carries out the swap.
 */
public final class ReplaceEquipmentScreen extends BaseScreen {
    /**
     * Detail panel for removedItem, drawn in the upper area between topY and splitY1.
     */
    private ItemDetailPanel leftPanel = null;
    /**
     * Detail panel for selectedItem, drawn in the lower area between splitY2 and bottomY.
     */
    private ItemDetailPanel rightPanel = null;
    private int topY;
    private int splitY1;
    private int splitY2;
    private int bottomY;
    /**
     * 0 for the upper area and 1 for the lower one. It chooses which area is highlighted and which
     * panel * and # scroll.
     */
    private byte selectedSide;

    public ReplaceEquipmentScreen(GameCanvas canvas) {
        super(canvas);
        this.leftPanel = new ItemDetailPanel();
        this.rightPanel = new ItemDetailPanel();
        // Boundaries of the two areas, each with a 10-pixel margin. With bars of 20, lines of 4
        // and a label of 16: topY = 34, splitY1 = 96 - 4 - 10 = 82, splitY2 = 112 + 4 + 10 = 126,
        // and bottomY = 178.
        this.topY = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 10;
        this.splitY1 = (208 - GameAssets.bgLabelImage.getHeight()) / 2 - GameAssets.bgLineImage.getHeight() - 10;
        this.splitY2 = (208 + GameAssets.bgLabelImage.getHeight()) / 2 + GameAssets.bgLineImage.getHeight() + 10;
        this.bottomY = 208 - GameAssets.bgBtnImage.getHeight() - 10;
    }

    public final void paint(Graphics g) {
        GameCanvas.paintBackground(g, (byte) 0);
        Fonts.title.drawString(g, "REPLACE EQUIPMENT", 88, 3 + (14 - Fonts.title.ascent) / 2, 1);
        if (this.selectedSide == 0) {
            // The highlight covers the area plus its margins. With the numbers above, the upper
            // one spans y 24 to 92 and the lower one 116 to 188, which meet the separator and the
            // button bar.
            DrawUtil.fillRect(g, 4608894, 0, this.topY - 10, 176, this.splitY1 - this.topY + 20);
        } else {
            DrawUtil.fillRect(g, 4608894, 0, this.splitY2 - 10, 176, this.bottomY - this.splitY2 + 20);
        }

        // The separator is a line at splitY1 + 10, the label below it, and a second line ending at
        // splitY2 - 10. In the 82/126 example these sit at 92, 96 and 112.
        g.drawImage(GameAssets.bgLineImage, 0, this.splitY1 + 10, 0);
        g.drawImage(GameAssets.bgLabelImage, 0, GameAssets.bgLineImage.getHeight() + this.splitY1 + 10, 0);
        g.drawImage(GameAssets.bgLineImage, 0, this.splitY2 - 10 - GameAssets.bgLineImage.getHeight(), 0);
        Fonts.white.drawString(g, "REPLACE WITH", 88, this.splitY1 + (this.splitY2 - this.splitY1 - Fonts.white.ascent) / 2, 1);
        if (GameState.removedItem != null) {
            this.leftPanel.drawItem(this.host, g, GameState.removedItem, 10, this.topY, this.splitY1);
            // Arrows are drawn at the right edge, rotated so the image height becomes its width,
            // hence x = 176 - 2 - height. The * sits by the top arrow and the # by the bottom one.
            DrawUtil.drawTransformedImage(g, GameAssets.arrowLabelImage, 176 - 2 - GameAssets.arrowLabelImage.getHeight(), this.topY, DrawUtil.ROTATE_270);
            DrawUtil.drawTransformedImage(g, GameAssets.arrowLabelImage, 176 - 2 - GameAssets.arrowLabelImage.getHeight(), this.splitY1 - GameAssets.arrowLabelImage.getWidth(), DrawUtil.ROTATE_90);
            Fonts.yellow.drawString(g, "*", 176 - 2 - GameAssets.arrowLabelImage.getHeight() / 2, this.topY + 3, 1);
            Fonts.yellow.drawString(g, "#", 176 - 2 - GameAssets.arrowLabelImage.getHeight() / 2, this.splitY1 - GameAssets.arrowLabelImage.getWidth() - 2, 1);
        }

        if (GameState.selectedItem != null) {
            this.rightPanel.drawItem(this.host, g, GameState.selectedItem, 10, this.splitY2, this.bottomY);
            DrawUtil.drawTransformedImage(g, GameAssets.arrowLabelImage, 176 - 2 - GameAssets.arrowLabelImage.getHeight(), this.splitY2, DrawUtil.ROTATE_270);
            DrawUtil.drawTransformedImage(g, GameAssets.arrowLabelImage, 176 - 2 - GameAssets.arrowLabelImage.getHeight(), this.bottomY - GameAssets.arrowLabelImage.getWidth(), DrawUtil.ROTATE_90);
            Fonts.yellow.drawString(g, "*", 176 - 2 - GameAssets.arrowLabelImage.getHeight() / 2, this.splitY2 + 3, 1);
            Fonts.yellow.drawString(g, "#", 176 - 2 - GameAssets.arrowLabelImage.getHeight() / 2, this.bottomY - GameAssets.arrowLabelImage.getWidth() - 2, 1);
        }

        this.host.paintButtons(g, "REPLACE", "BACK", false);
    }

    public final void keyPressed(int keyCode) {
        // There are only two sides, so up and down just switch between them.
        if (Fonts.isUp(keyCode, false)) {
            if (this.selectedSide == 1) {
                this.selectedSide = 0;
            }
        } else if (Fonts.isDown(keyCode, false)) {
            if (this.selectedSide == 0) {
                this.selectedSide = 1;
            }
        } else if (Fonts.isStarCode(keyCode)) {
            // * scrolls the highlighted panel with true, and # scrolls it with false.
            if (this.selectedSide == 0) {
                this.leftPanel.scroll(true);
            } else {
                this.rightPanel.scroll(true);
            }
        } else if (Fonts.isHashCode(keyCode)) {
            if (this.selectedSide == 0) {
                this.leftPanel.scroll(false);
            } else {
                this.rightPanel.scroll(false);
            }
        } else if (Fonts.isFire(keyCode, false)) {
            // An empty slot is swapped at once. Otherwise prompt 33, a message box with mode 2,
            // asks first.
            if (GameState.removedItem == null) {
                this.host.request((byte) 0, true, true, (short) 3049, GameState.serverUrl);
            } else {
                this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 33), (byte) 2);
            }
        } else if (Fonts.isBack(keyCode)) {
            this.reset();
        }

    }

    public final void keyReleased(int keyCode) {
    }

    public final void onCommand(byte command) {
    }

    public final void reset() {
        // Closes only the top layer: secondaryOverlay if present, otherwise overlay.
        if (this.host.secondaryOverlay != null) {
            this.host.secondaryOverlay = null;
        } else if (this.host.overlay != null) {
            this.host.overlay = null;
        }

        // Both panels are reset, then released along with the screen.
        this.leftPanel.reset();
        this.rightPanel.reset();
        this.leftPanel = null;
        this.rightPanel = null;
    }

    public final void onVisibilityChange(boolean visible) {
        // Called with true only by the YES of prompt 33 (keyPressed), which confirms request 3049.
        if (visible) {
            // Sends the same request as the direct path in keyPressed.
            this.host.request((byte) 0, true, true, (short) 3049, GameState.serverUrl);
        }

    }

    public final void onMessage(ServerRequest message, byte status) {
        if (message == null) {
            return;
        }
        switch (message.protocolId) {
            default:
                break;
            case 3049:
                switch (status) {
                    default:
                        break;
                    case 1:
                        // Swap the equipped items and apply any resulting bag size change.
                        short bonusDelta = 0;
                        ItemDetails details;
                        if (GameState.selectedItem != null) {
                            // The new item leaves the bag list, takes the chosen slot and is
                            // equipped.
                            GameState.currentScreen.removeItem(GameState.selectedItem.level, false);
                            // The item's details take the slot from GameState.equipSlot before it
                            // is equipped; equipSlot goes back to -1 once the swap is done.
                            GameState.selectedItem.soundHandle.position = GameState.equipSlot;
                            GameState.currentScreen.equipItem(GameState.selectedItem);
                            if ((details = GameState.selectedItem.soundHandle) != null) {
                                Graphic slotItem;
                                // Some items push a conflicting one back into the bag. A weapon with
                                // grade 2 frees slot 5. An armor of slot type 1 frees slot 6 when
                                // the item there is grade 2.
                                switch (details.level) {
                                    case 1:
                                        if (details.grade == 2 && (slotItem = GameState.currentScreen.getItemAt(5)) != null) {
                                            GameState.currentScreen.unequipItem(slotItem.level, false);
                                            GameState.currentScreen.addItem(slotItem);
                                        }
                                        break;
                                    case 2:
                                        if (details.slot == 1 && (slotItem = GameState.currentScreen.getItemAt(6)) != null && slotItem.soundHandle.grade == 2) {
                                            GameState.currentScreen.unequipItem(slotItem.level, false);
                                            GameState.currentScreen.addItem(slotItem);
                                        }
                                        break;
                                    case 4:
                                        // Level 4 items (bags) carry a slot count, and the change
                                        // applied is new minus old. Equipping 5 over 3 adds 2.
                                        bonusDelta = (short) GameState.selectedItem.soundHandle.count;
                                }
                            }
                        }

                        // The old item goes back into the bag, and any open inventory or equipment
                        // view, as overlay or as panel, is refreshed to show it.
                        if (GameState.removedItem != null) {
                            GameState.currentScreen.unequipItem(GameState.removedItem.level, false);
                            GameState.currentScreen.addItem(GameState.removedItem);
                            if (this.host.overlay != null && (this.host.overlay instanceof InventoryMenu || this.host.overlay instanceof EquipMenuScreen)) {
                                this.host.overlay.update();
                            }
                            if (this.host.panel != null && (this.host.panel instanceof InventoryMenu || this.host.panel instanceof EquipMenuScreen)) {
                                this.host.panel.update();
                            }

                            if (GameState.removedItem.soundHandle != null) {
                                details = GameState.removedItem.soundHandle;
                                // Subtracting the old bag's count completes the new-minus-old
                                // change. With no new item, removing a bag of 3 gives -3.
                                if (details.level == 4) {
                                    bonusDelta -= (short) details.count;
                                }
                            }
                        }

                        // InventoryMenu is refreshed a second time only when the bag size actually
                        // changed.
                        if (bonusDelta != 0) {
                            // slotCount is the bag size and changes only by the difference, so
                            // swapping a bag for one of equal size leaves it unchanged.
                            GameState.currentScreen.slotCount += bonusDelta;
                            if (this.host.overlay != null && this.host.overlay instanceof InventoryMenu) {
                                this.host.overlay.update();
                            } else if (this.host.panel != null && this.host.panel instanceof InventoryMenu) {
                                this.host.panel.update();
                            }
                        }

                        // Clears the swap state shared through GameState, so the next swap starts
                        // from nothing.
                        GameState.selectedItem = null;
                        GameState.removedItem = null;
                        GameState.equipSlot = -1;
                        // Unlike reset, this closes both layers, and it resets the panels without
                        // releasing them.
                        if (this.host.secondaryOverlay != null) {
                            this.host.secondaryOverlay = null;
                        }

                        if (this.host.overlay != null) {
                            this.host.overlay = null;
                        }

                        this.leftPanel.reset();
                        this.rightPanel.reset();
                        break;
                    // Statuses 2 to 8 each open a message box with their own text; any other
                    // status does nothing.
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 33), (byte) 0);
                        break;
                    case 4:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 65), (byte) 0);
                        break;
                    case 5:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 66), (byte) 0);
                        break;
                    case 6:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 67), (byte) 0);
                        break;
                    case 7:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 14), (byte) 0);
                        break;
                    case 8:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 69), (byte) 0);
                }
        }

    }
}
