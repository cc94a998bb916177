/*
 * Runs a two-tab trade screen: the TRADE tab shows the partner's four slots and money above the
 * player's own, and the CHAT tab shows the trade chat log. Keys move a side and cursor pair over
 * those slots, Fire opens a menu that buildMenu fills for that slot, and onCommand turns the
 * chosen entry into a numbered server request. onMessage applies each reply to the shared
 * GameState.trade, using GameState.replyFlag to tell which answer went out. GameState.trade.mode
 * chooses the dialog that drawDialog paints and the keys that handleMainKey accepts, and reset
 * tears all trade state down once a trade ends.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TradeScreen extends BaseScreen {
    /**
     * Menu entries for the slot under the cursor, cleared and refilled by buildMenu. onCommand
     * indexes into it, and whether it is empty switches the left button label between TRADE and
     * MENU.
     */
    private Vector offers;
    /**
     * Index 0 is the TRADE tab and index 1 the CHAT tab, matching the values of tab used by paint
     * and keyPressed.
     */
    private String[] tabNames = new String[]{"TRADE", "CHAT"};
    private byte tab;
    /**
     * 0 is the partner's upper panel and 1 the player's own lower panel. The constructor starts it
     * at 1.
     */
    private byte side;
    /**
     * 0 to 3 pick an item slot and 5 picks the money row. On side 1 the money row can be reached
     * only with Right.
     */
    private byte cursor;
    /**
     * Created only when the chat content is taller than the visible chat area.
     */
    private ScrollBar scrollBar;
    private int lineHeight;
    private int scrollOffset;
    /**
     * Vertical limits of the chat area. chatState compares yPos against them.
     */
    private int topBound;
    private int bottomBound;
    /**
     * Drawing position that drawChat carries from entry to entry and that chatState reads.
     */
    private int yPos;
    /**
     * Zero or negative pixel shift of the chat content, moved in steps of lineHeight by
     * handleChatKey.
     */
    private int chatScroll;
    /**
     * Set at the start of every chat paint and cleared only when drawChat gets through every entry
     * without running past the bottom, so it stays true while more chat lies below. Right scrolls
     * down only while it is true.
     */
    private boolean needsRedraw;
    /**
     * Set after the first successful 3001 reply, so later PUT ITEM commands open the inventory
     * without sending 3001 again.
     */
    private boolean sentCommand;

    public TradeScreen(GameCanvas root) {
        super(root);
        // Same header offset that paint uses as contentTop, so the chat bounds line up with where
        // content is drawn.
        this.topBound = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 2;
        // The bottom limit stops 2 pixels above a button-height strip measured up from y 208.
        this.bottomBound = 208 - GameAssets.bgBtnImage.getHeight() - 2;
        this.lineHeight = Fonts.white.ascent + Fonts.white.descent;
        // A 3032 request that already exists is kept, so reopening the screen does not start a
        // second 3032 thread; a request for any other protocol is replaced by a new 3032 one.
        if (GameState.retryRequest == null) {
            GameState.retryRequest = new ServerRequest(this.host, (byte) 2, false, (short) 3032, GameState.serverUrl);
            new Thread(GameState.retryRequest).start();
        } else if (GameState.retryRequest.protocolId != 3032) {
            GameState.retryRequest = new ServerRequest(this.host, (byte) 2, false, (short) 3032, GameState.serverUrl);
            new Thread(GameState.retryRequest).start();
        }
        // The cursor starts at slot 0 of the player's own panel, and buildMenu fills the menu for
        // that slot at once.
        this.side = (byte) 1;
        this.buildMenu();
    }

    @Override
    public final void paint(Graphics g) {
        // Header row: an arrow at each edge, with the right one mirrored, and the digits 1 and 3
        // beside them naming the keys that switch tabs in keyPressed.
        GameCanvas.paintBackground(g, (byte) 0);
        g.drawImage(GameAssets.arrowLabelImage, 2, 10 - GameAssets.arrowLabelImage.getHeight() / 2, 0);
        DrawUtil.drawTransformedImage(g, GameAssets.arrowLabelImage, 174 - GameAssets.arrowLabelImage.getWidth(), 10 - GameAssets.arrowLabelImage.getHeight() / 2, DrawUtil.FLIP_HORIZONTAL);
        Fonts.yellow.drawString(g, "1", GameAssets.arrowLabelImage.getWidth() - DrawUtil.getTextWidth(Fonts.yellow, "1"), 10 - Fonts.yellow.ascent / 2, 4);
        Fonts.yellow.drawString(g, "3", 176 - GameAssets.arrowLabelImage.getWidth(), 10 - Fonts.yellow.ascent / 2, 4);
        // Tab labels start just right of the left arrow.
        int tabX = 5 + GameAssets.arrowLabelImage.getWidth();
        for (int i = 0; i < this.tabNames.length; ++i) {
            // The current tab gets a filled box 4 pixels wider and taller than its text.
            if (this.tab == i) {
                DrawUtil.fillRect(g, 4608894, tabX, 8 - Fonts.white.ascent / 2, 4 + Fonts.white.textWidth(this.tabNames[i].toCharArray()), 4 + Fonts.white.ascent);
            }
            Fonts.white.drawString(g, this.tabNames[i], 2 + tabX, 10 - Fonts.white.ascent / 2, 4);
            // Each label moves x on by its text width plus 8, which leaves room for the highlight
            // padding and a gap.
            tabX += 8 + Fonts.white.textWidth(this.tabNames[i].toCharArray());
        }
        int contentTop = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 2;
        switch (this.tab) {
            case 0:
                this.drawOffers(g, 5, contentTop);
                break;
            case 1:
                this.drawChat(g, 5, contentTop);
                break;
        }
        // The player's gold is drawn centred on x 88, just above the bottom edge.
        GameCanvas.drawNumberIconsCentered(g, 88, 208 - GameAssets.moneyImages[0].getHeight() - 2, GameState.currentScreen.stats.gold);
    }

    private void drawOffers(Graphics g, int startX, int startY) {
        int y;
        int x = startX;
        // The partner's half is headed by trade.label.
        Fonts.title.drawString(g, GameState.trade.label, x, startY, 4);
        // Item slots and money panels all start after the width of "Money:", so the labels on both
        // rows right-align at the same x.
        int itemX = 7 + Fonts.orange.textWidth("Money:".toCharArray());
        // y is the top of the slot row below the title, and itemY centres the "Item:" label on the
        // slot height.
        int itemY = (y = startY + (Fonts.title.ascent + Fonts.title.descent)) + (GameAssets.bgBagImage.getHeight() - Fonts.orange.ascent) / 2;
        Fonts.orange.drawString(g, "Item:", itemX - 2, itemY, 8);
        // Each of the four slots is half the bag image wide. The last drawClippedFrame argument is
        // 1 for the slot under the cursor and 0 otherwise.
        for (int i = 0; i < 4; ++i) {
            if (this.side == 0 && this.cursor == i) {
                DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, itemX, y, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 1);
            } else {
                DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, itemX, y, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);
            }
            // Partner slots come from getEntry. A null entry leaves only the empty frame.
            Graphic item = GameState.trade.getEntry(i);
            if (item != null) {
                if (item.icon != null) {
                    g.drawImage(item.icon, itemX + (GameAssets.bgBagImage.getWidth() / 2 - item.icon.getWidth()) / 2, y + (GameAssets.bgBagImage.getHeight() - item.icon.getHeight()) / 2, 0);
                }
                // The chosen count is drawn right-aligned near the slot's lower right corner.
                Fonts.small.drawString(g, String.valueOf(item.selectedCount), itemX + GameAssets.bgBagImage.getWidth() / 2 - 4, y + GameAssets.bgBagImage.getHeight() - 4 - Fonts.small.ascent, 8);
            }
            itemX += GameAssets.bgBagImage.getWidth() / 2;
        }
        // The money panel is 24 high and four half-cells wide, so it matches the slot row above
        // it.
        int moneyX = 7 + Fonts.orange.textWidth("Money:".toCharArray());
        int moneyY = y + (GameAssets.bgBagImage.getHeight() + 10);
        Fonts.orange.drawString(g, "Money:", moneyX - 2, moneyY + (24 - Fonts.orange.ascent) / 2, 8);
        // Cursor 5 highlights the money panel with the lighter fill colour.
        if (this.side == 0 && this.cursor == 5) {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894, moneyX, moneyY, GameAssets.bgBagImage.getWidth() / 2 * 4, 24);
        } else {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, moneyX, moneyY, GameAssets.bgBagImage.getWidth() / 2 * 4, 24);
        }
        // The partner's money comes from trade.rank.
        GameCanvas.drawNumberIcons(g, moneyX + 22, moneyY + (24 - GameAssets.moneyImages[0].getHeight()) / 2, GameState.trade.rank);
        // A divider at y 104 splits the partner's half from the player's half.
        g.drawImage(GameAssets.bgLineImage, 0, 104, 0);
        int meY = 104 + GameAssets.bgLineImage.getHeight() + 2;
        Fonts.green.drawString(g, "YOU", startX, meY, 4);
        int myItemX = 7 + Fonts.orange.textWidth("Money:".toCharArray());
        int myItemY = meY + (Fonts.green.ascent + Fonts.green.descent);
        Fonts.orange.drawString(g, "Item:", myItemX - 2, myItemY + (GameAssets.bgBagImage.getHeight() - Fonts.orange.ascent) / 2, 8);
        for (int i = 0; i < 4; ++i) {
            if (this.side == 1 && this.cursor == i) {
                DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, myItemX, myItemY, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 1);
            } else {
                DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, myItemX, myItemY, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);
            }
            // The player's own slots come from getItem, the same source buildMenu and the Fire
            // handler use for side 1.
            Graphic item = GameState.trade.getItem(i);
            if (item != null) {
                if (item.icon != null) {
                    g.drawImage(item.icon, myItemX + (GameAssets.bgBagImage.getWidth() / 2 - item.icon.getWidth()) / 2, myItemY + (GameAssets.bgBagImage.getHeight() - item.icon.getHeight()) / 2, 0);
                }
                Fonts.small.drawString(g, String.valueOf(item.selectedCount), myItemX + GameAssets.bgBagImage.getWidth() / 2 - 4, myItemY + GameAssets.bgBagImage.getHeight() - 4 - Fonts.small.ascent, 8);
            }
            myItemX += GameAssets.bgBagImage.getWidth() / 2;
        }
        int myMoneyX = 7 + Fonts.orange.textWidth("Money:".toCharArray());
        int myMoneyY = myItemY + (GameAssets.bgBagImage.getHeight() + 10);
        Fonts.orange.drawString(g, "Money:", myMoneyX - 2, myMoneyY + (24 - Fonts.orange.ascent) / 2, 8);
        if (this.side == 1 && this.cursor == 5) {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894, myMoneyX, myMoneyY, GameAssets.bgBagImage.getWidth() / 2 * 4, 24);
        } else {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, myMoneyX, myMoneyY, GameAssets.bgBagImage.getWidth() / 2 * 4, 24);
        }
        // The player's money comes from trade.score, which a successful 3034 reply sets.
        GameCanvas.drawNumberIcons(g, myMoneyX + 22, myMoneyY + (24 - GameAssets.moneyImages[0].getHeight()) / 2, GameState.trade.score);
        // The mode dialog is painted over both panels.
        TradeScreen.drawDialog(g);

        // Buttons are drawn only while no overlay is open. The left label is TRADE when the
        // current slot has no menu entries and MENU when it has some.
        if (this.host.overlay == null) {
            if (this.offers == null || this.offers.isEmpty()) {
                this.host.paintButtons(g, "TRADE", "CANCEL", false);
            } else {
                this.host.paintButtons(g, "MENU", "CANCEL", false);
            }
        }
    }

    private static void drawDialog(Graphics g) {
        String message = null;
        // Only modes 5 to 10 have a dialog; any other mode leaves message null and nothing is
        // drawn.
        switch (GameState.trade.mode) {
            case 5:
                message = GameText.getPromptMessage((byte) 24);
                break;
            case 6:
                if (GameState.trade.locked) {
                    message = GameText.getPromptMessage((byte) 26);
                } else {
                    message = GameText.getPromptMessage((byte) 22);
                }
                break;
            case 7:
                message = GameText.getPromptMessage((byte) 23);
                break;
            case 8:
                // Painting mode 8 or 10 clears trade.locked as a side effect, so the flag is
                // already false before Fire returns the trade to mode 4.
                GameState.trade.locked = false;
                message = GameText.getPromptMessage((byte) 25);
                break;
            case 9:
                message = GameText.getPromptMessage((byte) 44);
                break;
            case 10:
                GameState.trade.locked = false;
                message = GameText.getPromptMessage((byte) 45);
                break;
        }
        if (message == null) {
            return;
        }
        // Box height is 20 pixels of padding plus one line height per wrapped line at width 126.
        // For example, 2 lines with ascent 10 and descent 2 give 20 + 24 = 44.
        int boxHeight = 20 + Fonts.white.layoutLines(message, 126).length * (Fonts.white.ascent + Fonts.white.descent);
        int boxWidth = 5 + Fonts.white.ascent;
        // A button row of 5 + ascent is added before centring. With the numbers above, 44 + 15 =
        // 59 and the box top is (208 - 59) / 2 = 74.
        int boxY = (208 - (boxHeight += boxWidth)) / 2;
        DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, 15, boxY, 146, boxHeight);
        Fonts.white.drawWrappedAt(g, message, 25, boxY + 10, 126, 4);
        // The button row sits 10 pixels above the box's bottom edge.
        int buttonY = boxY + (boxHeight - 10 - Fonts.white.ascent);
        switch (GameState.trade.mode) {
            // In mode 6 a locked trade offers only CANCEL on the right and an unlocked one offers
            // YES and NO. The return skips the OK label.
            case 6:
                if (GameState.trade.locked) {
                    Fonts.white.drawString(g, "CANCEL", 151, buttonY, 8);
                } else {
                    Fonts.white.drawString(g, "YES", 25, buttonY, 4);
                    Fonts.white.drawString(g, "NO", 151, buttonY, 8);
                }
                return;
        }
        // Every other mode with a dialog shows a single OK on the left.
        Fonts.white.drawString(g, "OK", 25, buttonY, 4);
    }

    private void drawChat(Graphics g, int startX, int startY) {
        // Called on every chat paint, so needsRedraw is true again before the walk below.
        this.updateChatLayout();
        if (this.scrollBar != null) {
            // The non-negative scroll distance is scaled into bar units through the bar's
            // trackLength and maxValue.
            this.scrollOffset = -this.chatScroll * this.scrollBar.trackLength / this.scrollBar.maxValue;
            this.scrollBar.drawBar(g, 174 - GameAssets.scrollImage.getWidth(), startY, this.scrollOffset);
        }
        if (this.host.subPanel == null) {
            this.host.paintButtons(g, "CHAT", null, false);
        }
        // The walk starts at the top of the content shifted by chatScroll, so with chatScroll of
        // -24 the first header begins 24 pixels above topBound.
        this.yPos = startY + this.chatScroll;
        if (GameState.chatLog != null) {
            for (int i = 0; i < GameState.chatLog.size(); ++i) {
                NamedValue entry = (NamedValue) GameState.chatLog.elementAt(i);
                // A header is drawn only while it starts inside the area. Value 0 marks another
                // speaker's line and any other value the player's own.
                if (this.chatState(0) == 2) {
                    if (entry.value == 0) {
                        Fonts.green.drawString(g, new StringBuffer().append(entry.name).append(" said:").toString(), startX, this.yPos, 4);
                    } else {
                        Fonts.green.drawString(g, "You said:", startX, this.yPos, 4);
                    }
                } else if (this.chatState(0) == 1) {
                    // The first header past the bottom ends the walk, which leaves needsRedraw
                    // true so Right may scroll further.
                    return;
                }
                // yPos advances even for entries skipped above the top, so later entries keep
                // their places.
                this.yPos += this.lineHeight;
                // The wrap width is the same one updateChatLayout uses, so the heights measured
                // there match what is drawn here.
                short[][] lines = Fonts.white.layoutLines(entry.description, 166 - GameAssets.scrollImage.getWidth());
                // The wrapped text counts as visible only if the top of its last line fits above
                // bottomBound.
                if (this.chatState((lines.length - 1) * this.lineHeight) == 2) {
                    Fonts.white.drawWrappedAt(g, entry.description, startX, this.yPos, 166 - GameAssets.scrollImage.getWidth(), 4);
                } else if (this.chatState((lines.length - 1) * this.lineHeight) == 1) {
                    return;
                }
                this.yPos += lines.length * this.lineHeight;
            }
        }
        // Reached only when every entry fit, which stops Right from scrolling past the end.
        this.needsRedraw = false;
    }

    @Override
    public final void keyPressed(int keyCode) {
        // Keys 1 and 3 always switch tabs, clamped to 0 and 1. The tab handlers see only the
        // keys these checks reject.
        if (Fonts.isOneCode(keyCode)) {
            if (this.tab > 0) {
                --this.tab;
            }
        } else if (Fonts.isThreeCode(keyCode)) {
            if (this.tab < 1) {
                ++this.tab;
            }
        } else {
            switch (this.tab) {
                case 0:
                    this.handleMainKey(keyCode);
                    break;
                case 1:
                    this.handleChatKey(keyCode);
                    break;
            }
        }
    }

    private void handleMainKey(int keyCode) {
        switch (GameState.trade.mode) {
            // Mode 4 is editing, the only mode in which the cursor moves or a menu opens.
            case 4:
                if (Fonts.isRight(keyCode, false)) {
                    // Right goes from the partner panel to slot 0 of the player's panel, and from
                    // the player's slots to the money row.
                    if (this.side == 0) {
                        this.side = (byte) 1;
                        this.cursor = 0;
                    } else if (this.side == 1) {
                        this.cursor = 5;
                    }
                } else if (Fonts.isLeft(keyCode, false)) {
                    // Left goes from the player's slots to slot 0 of the partner panel, and from
                    // the money row back to the player's slot 0. On the partner side Left does
                    // nothing.
                    if (this.side == 1) {
                        if (this.cursor < 5) {
                            this.side = 0;
                            this.cursor = 0;
                        } else {
                            this.cursor = 0;
                        }
                    }
                } else if (Fonts.isUp(keyCode, false)) {
                    if (this.cursor > 0) {
                        --this.cursor;
                    }
                } else if (Fonts.isDown(keyCode, false)) {
                    if (this.side == 0) {
                        // On the partner side Down is limited by the trade's capacity, not by the
                        // four slots drawn.
                        if (this.cursor < GameState.trade.getCapacity() - 1) {
                            ++this.cursor;
                        }
                    } else if (this.side == 1 && this.cursor < 3) {
                        ++this.cursor;
                    }
                } else if (Fonts.isFire(keyCode, false)) {
                    // The menu is rebuilt for the current cursor before opening, and selectedItem
                    // is set to the item under the cursor. onCommand reads both.
                    this.buildMenu();
                    // An empty menu, such as for an empty partner slot, opens nothing and leaves
                    // selectedItem as it was.
                    if (this.offers != null && !this.offers.isEmpty()) {
                        if (this.side == 0) {
                            GameState.selectedItem = GameState.trade.getEntry(this.cursor);
                        } else {
                            GameState.selectedItem = GameState.trade.getItem(this.cursor);
                        }
                        this.host.selectList = new ItemMenu(this.host, Fonts.white, null, this.offers, true, true);
                    }
                } else if (Fonts.isBack(keyCode)) {
                    // Back sends 3037. Its success reply shows a message and calls reset.
                    this.host.request((byte) 0, true, true, (short) 3037, GameState.serverUrl);
                }
                break;
            case 5:
            // In modes 5, 7 and 9 Fire ends the trade through reset.
            case 7:
            case 9:
                if (Fonts.isFire(keyCode, false)) {
                    this.reset();
                }
                break;
            case 6:
                if (GameState.trade.locked) {
                    if (Fonts.isBack(keyCode)) {
                        // replyFlag records which answer went out with 3036. The 3036 success
                        // reply branches on it: 0 returns to editing, 1 waits for the partner, 2
                        // settles the money.
                        GameState.replyFlag = 0;
                        this.host.request((byte) 0, true, true, (short) 3036, GameState.serverUrl);
                    }
                } else if (Fonts.isFire(keyCode, false)) {
                    GameState.replyFlag = 2;
                    this.host.request((byte) 0, true, true, (short) 3036, GameState.serverUrl);
                } else if (Fonts.isBack(keyCode)) {
                    GameState.replyFlag = 0;
                    this.host.request((byte) 0, true, true, (short) 3036, GameState.serverUrl);
                }
                break;
            case 8:
            // In modes 8 and 10 Fire returns to editing in mode 4.
            case 10:
                if (Fonts.isFire(keyCode, false)) {
                    GameState.trade.locked = false;
                    GameState.trade.mode = 4;
                }
                break;
        }
    }

    private void handleChatKey(int keyCode) {
        if (Fonts.isLeft(keyCode, false)) {
            // Left scrolls up by one line, and the clamp keeps chatScroll from going above 0.
            if (this.chatScroll < 0) {
                this.chatScroll += this.lineHeight;
                this.needsRedraw = true;
            }
            if (this.chatScroll > 0) {
                this.chatScroll = 0;
            }
        } else if (Fonts.isRight(keyCode, false)) {
            // Right scrolls down only while the last chat paint ran out of room.
            if (this.needsRedraw) {
                this.chatScroll -= this.lineHeight;
            }
        } else if (Fonts.isFire(keyCode, false)) {
            // Fire opens a message composer for the trade chat.
            this.host.subPanel = new MessageComposerScreen(this.host, (byte) -1, "[TRADE]", (byte) 1);
        }
    }

    @Override
    public final void keyReleased(int keyCode) {
    }

    /**
     * cmd is an index into the current offers, so its order must match buildMenu. An index past
     * the end clears selectedItem and does nothing else.
     */
    @Override
    public final void onCommand(byte cmd) {
        if (this.offers == null) {
            return;
        }
        if (cmd >= this.offers.size()) {
            GameState.selectedItem = null;
            return;
        }
        MenuItem item = (MenuItem) this.offers.elementAt(cmd);
        // The command ids match those that buildMenu assigns.
        switch (item.commandId) {
            case 3:
                // TRADE sends 3036 with flag 1, and its success locks the trade in mode 6 to wait.
                GameState.replyFlag = 1;
                this.host.request((byte) 0, true, true, (short) 3036, GameState.serverUrl);
                break;
            case 38:
                if (this.sentCommand) {
                    this.host.overlay = new InventoryMenu(this.host, (byte) 6);
                } else {
                    this.host.request((byte) 0, true, true, (short) 3001, GameState.serverUrl);
                }
                break;
            case 39:
                // The amount input opens preloaded with the current trade.score.
                this.host.overlay = new CodeInputScreen(this.host, GameState.trade.score, (byte) 1);
                break;
            case -126:
                // REMOVE uses flag 0, so the 3033 success removes the slot under the cursor.
                GameState.replyFlag = 0;
                this.host.request((byte) 0, true, true, (short) 3033, GameState.serverUrl);
                break;
            case -123:
                // VIEW reads selectedItem, which the Fire handler set before opening the menu. A
                // successful 2014 reply opens the item screen.
                GameState.pendingCategory = GameState.selectedItem.level;
                GameState.checkTarget = GameState.selectedItem.id;
                this.host.request((byte) 0, true, true, (short) 2014, GameState.serverUrl);
                break;
        }
    }

    /**
     * Tears down all trade state: the trade, the chat log, the entered money and the background
     * 3032 request. Afterwards GameState.trade is null, and the loaded bag is dropped last.
     */
    public final void reset() {
        this.host.panel = null;
        // clearAll must run before the reference is dropped, because afterwards there is nothing
        // left to clear.
        GameState.trade.clearAll();
        GameState.trade = null;
        if (GameState.chatLog != null) {
            GameState.chatLog.removeAllElements();
        }
        GameState.chatLog = null;
        GameState.pendingPrice = 0;
        if (GameState.retryRequest != null) {
            // The 3032 request is cancelled before its reference is dropped, so no running request
            // is left without a holder.
            GameState.retryRequest.cancel();
            GameState.retryRequest = null;
        }
        GameState.currentScreen.refresh();
    }

    @Override
    public final void onVisibilityChange(boolean visible) {
    }

    @Override
    public final void onMessage(ServerRequest rec, byte msgType) {
        // A null request is ignored.
        if (rec == null) {
            return;
        }
        switch (rec.protocolId) {
            case 2014:
                // msgType 1 is success and 2 is the generic error shown with message -1. Higher
                // values map to specific messages for each protocol.
                switch (msgType - 1) {
                    case 0:
                        this.host.overlay = new ItemMakeScreen(this.host, (byte) 1);
                        break;
                    case 1:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                }
                break;
            case 3001:
                switch (msgType - 1) {
                    case 0:
                        // The flag is set before the inventory opens, so later PUT ITEM commands
                        // skip the 3001 round trip.
                        this.sentCommand = true;
                        this.host.overlay = new InventoryMenu(this.host, (byte) 6);
                        break;
                    case 1:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                }
                break;
            case 3033:
                switch (msgType - 1) {
                    case 0:
                        if (GameState.replyFlag == 0) {
                            // The slot removed is the one under the cursor when the reply arrives.
                            // This applies only when replyFlag is 0, as set by REMOVE.
                            GameState.trade.removeItemAt(this.cursor);
                            this.buildMenu();
                        }
                        break;
                    case 1:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 24), (byte) 0);
                        break;
                    case 3:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 46), (byte) 0);
                        break;
                    case 4:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 47), (byte) 0);
                        break;
                    case 5:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 48), (byte) 0);
                        break;
                    case 6:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 34), (byte) 0);
                        break;
                }
                break;
            case 3034:
                switch (msgType - 1) {
                    case 0:
                        // The stored amount comes from GameState.pendingPrice, so that must still
                        // hold the value sent.
                        GameState.trade.score = GameState.pendingPrice;
                        break;
                    case 1:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 24), (byte) 0);
                        break;
                    case 3:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 46), (byte) 0);
                        break;
                    case 4:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 15), (byte) 0);
                        break;
                }
                break;
            case 3036:
                switch (msgType - 1) {
                    case 0:
                        switch (GameState.replyFlag) {
                            case 0:
                                GameState.trade.locked = false;
                                GameState.trade.mode = 4;
                                break;
                            case 1:
                                GameState.trade.locked = true;
                                GameState.trade.mode = 6;
                                break;
                            case 2:
                                // trade completed: apply the money difference to the wallet
                                int moneyDelta = GameState.trade.rank - GameState.trade.score;
                                GameState.currentScreen.stats.gold = GameState.currentScreen.stats.gold + moneyDelta;
                                this.reset();
                                this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 23), (byte) 0);
                                break;
                        }
                        break;
                    case 1:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 49), (byte) 0);
                        break;
                    case 3:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 50), (byte) 0);
                        break;
                    case 4:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 51), (byte) 0);
                        break;
                    case 5:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 11), (byte) 0);
                        break;
                    case 6:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 52), (byte) 0);
                        break;
                    case 7:
                        this.host.dialog = new MessageBox(this.host, "THE TRADE DOES NOT BE FINISHED, BECAUSE THE OTHER SIDE HAS CANCELED.", (byte) 0);
                        break;
                }
                break;
            case 3037:
                switch (msgType - 1) {
                    case 0:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 53), (byte) 0);
                        // The message box is set first, and reset then clears the trade and
                        // refreshes the current screen.
                        this.reset();
                        break;
                    case 1:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 24), (byte) 0);
                        break;
                    case 3:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 50), (byte) 0);
                        break;
                }
                break;
        }
    }

    private void updateChatLayout() {
        this.needsRedraw = true;
        // The layout is measured again only when the chat log exists and GameState.chatDirty is
        // set.
        if (GameState.chatLog == null || !GameState.chatDirty) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < GameState.chatLog.size(); ++i) {
            NamedValue entry = (NamedValue) GameState.chatLog.elementAt(i);
            totalHeight += this.lineHeight;
            // Each entry takes a header line plus its wrapped lines. For example, 3 entries of 2
            // lines each at lineHeight 12 total 3 × 36 = 108.
            totalHeight += Fonts.white.layoutLines(entry.description, 166 - GameAssets.scrollImage.getWidth()).length * this.lineHeight;
        }
        // The bar is created only when the content is taller than the area; otherwise scrollBar
        // keeps whatever value it had.
        if (totalHeight > this.bottomBound - this.topBound) {
            this.scrollBar = new ScrollBar(this.bottomBound - this.topBound, totalHeight);
        }
    }

    private void buildMenu() {
        // The vector is cleared in place instead of replaced after the first build.
        if (this.offers == null) {
            this.offers = new Vector<MenuItem>();
        } else {
            this.offers.removeAllElements();
        }
        switch (this.side) {
            case 0:
                // A partner slot with an item offers TRADE then VIEW. An empty partner slot, or a
                // cursor of 5 or more there, gets no entries.
                if (this.cursor < 5) {
                    Graphic item = GameState.trade.getEntry(this.cursor);
                    if (item != null) {
                        this.offers.addElement(new MenuItem("TRADE", (byte) 3, true));
                        this.offers.addElement(new MenuItem("VIEW", (byte) -123, true));
                    }
                }
                break;
            case 1:
                // An own slot with an item offers TRADE, REMOVE and VIEW, and an empty one offers
                // TRADE and PUT ITEM. The order sets the indexes that onCommand receives.
                if (this.cursor < 5) {
                    Graphic item = GameState.trade.getItem(this.cursor);
                    if (item != null) {
                        this.offers.addElement(new MenuItem("TRADE", (byte) 3, true));
                        this.offers.addElement(new MenuItem("REMOVE", (byte) -126, true));
                        this.offers.addElement(new MenuItem("VIEW", (byte) -123, true));
                    } else {
                        this.offers.addElement(new MenuItem("TRADE", (byte) 3, true));
                        this.offers.addElement(new MenuItem("PUT ITEM", (byte) 38, true));
                    }
                } else if (this.cursor == 5) {
                    this.offers.addElement(new MenuItem("TRADE", (byte) 3, true));
                    this.offers.addElement(new MenuItem("PUT MONEY", (byte) 39, true));
                }
                break;
        }
    }

    // 0: above the visible chat area, 1: past its bottom, 2: visible
    private byte chatState(int offset) {
        // The top test uses yPos alone, while the bottom test adds offset, so a block counts as
        // visible only if its last line starts above bottomBound.
        if (this.yPos < this.topBound) {
            return 0;
        }
        if (this.yPos + offset > this.bottomBound) {
            return 1;
        }
        return 2;
    }
}
