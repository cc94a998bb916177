/*
 * Lists the cards in GameState.cardList as tall rows, each with a flag frame, name, class, level
 * line and HP bar, and lets the player pick one and act on it. Moving the selection rebuilds an
 * action menu for that card. Fire opens the menu as an ItemMenu, and onCommand either sends a
 * request at once or opens a confirmation whose request is later sent from onVisibilityChange
 * through pendingAction. Server replies arrive in onMessage, which updates the list, shows a
 * message or closes the screen. The picked card is shared through GameState.card, and reset
 * empties the shared list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FriendListScreen extends BaseScreen {
    /**
     * Selects the request onVisibilityChange sends: 0 sends 3041, while 1 and 2 both send 3043.
     */
    private byte pendingAction;
    /**
     * Actions for the selected row, rebuilt on every selection change; whether it is empty decides
     * if MENU is shown and if fire opens anything.
     */
    private Vector menuItems;
    /**
     * Scroll bar position, moved by one fixed step each time the visible window shifts by one row.
     */
    private int scrollOffset;
    /**
     * Cached size of GameState.cardList, set here and refreshed only after a successful removal.
     */
    private byte friendCount;
    /**
     * Exists only while entries outnumber visibleRows; paint and the removal handler test it for
     * null.
     */
    private ScrollBar scrollBar;

    /**
     * Index into GameState.cardList of the highlighted entry, not a position within the window.
     */
    private byte selectedRow;
    private int rowHeight;
    /**
     * Scrolling text of the selected card, replaced by rebuildMenu; unselected rows draw their
     * text clipped instead.
     */
    private ScrollingText detailPanel;
    /**
     * Index of the top row on screen; the window covers firstRow to firstRow + visibleRows - 1.
     */
    private byte firstRow;
    private byte visibleRows;

    /**
     * Height of the HP line: the larger of the font ascent and the bar frame image height.
     */
    private int headerHeight;

    public FriendListScreen(GameCanvas game) {
        super(game);

        friendCount = (byte) GameState.cardList
                .size();

        // A row is one descent margin plus three lines: the name line and the level line each take
        // ascent + descent, and the HP line takes headerHeight + descent. For example, ascent 10,
        // descent 2 and an 8 pixel frame give 2 + 24 + 10 + 2 = 38.
        rowHeight = Fonts.white.descent;
        rowHeight += 2 *
                (Fonts.white.ascent + Fonts.white.descent);
        headerHeight =
                Fonts.white.ascent >=
                        GameAssets.cornerBarImage
                                .getHeight() ?
                        Fonts.white.ascent :
                        GameAssets.cornerBarImage
                                .getHeight();
        rowHeight += headerHeight +
                Fonts.white.descent;

        // Counts the rows that fit once two button heights, the label and line heights and 4
        // pixels are taken from 208, rounded down; with 52 pixels taken and 38 pixel rows this is
        // 156 / 38 = 4.
        visibleRows = (byte) ((208 -
                (GameAssets.bgBtnImage.getHeight() * 2 +
                        GameAssets.bgLabelImage.getHeight() +
                        GameAssets.bgLineImage
                                .getHeight() + 4)) /
                        rowHeight);

        if (friendCount > visibleRows) {
            // Viewport and content heights in pixels, for example 4 * 38 = 152 shown out of 10 *
            // 38 = 380.
            scrollBar = new ScrollBar(
                    visibleRows *
                            rowHeight,
                    friendCount *
                            rowHeight);
        }

        // rebuildMenu reads the entry at selectedRow 0, so the list must hold at least one entry
        // when this screen is created.
        rebuildMenu();
    }

    public final void paint(Graphics graphics) {
        int[] hpFrameColors = {
                13107, 8022860, 13107
        };
        host.paintSelector(graphics, (byte) 4, (byte) 0);

        int rowY = 0;
        // Rows start below the label, button and line images plus a 4 pixel gap, the same space
        // the visibleRows calculation sets aside.
        rowY += GameAssets.bgLabelImage.getHeight() +
                GameAssets.bgBtnImage.getHeight() +
                GameAssets.bgLineImage.getHeight() + 4;
        int rightEdge = 172;
        if (scrollBar != null) {
            scrollBar.drawBar(graphics,
                    174 -
                            GameAssets.scrollImage
                                    .getWidth(),
                    rowY,
                    scrollOffset);
            // With a scroll bar present, the row area narrows by the bar image width plus 2, so
            // highlights and clipped text stay clear of the bar.
            rightEdge = 172 -
                    (2 + GameAssets.scrollImage
                            .getWidth());
        }

        // Draws from firstRow up to the smaller of firstRow + visibleRows and friendCount, so a
        // short last page stops at the final entry.
        for (byte row = firstRow; row < (firstRow +
                visibleRows < friendCount ?
                firstRow +
                        visibleRows :
                friendCount); ++row) {
            Card card =
                    (Card) GameState.cardList
                            .elementAt(row);
            if (selectedRow == row) {
                // The highlight starts one descent above rowY so it covers the top margin included
                // in rowHeight, and it spans the full row height.
                DrawUtil.fillRect(
                        graphics,
                        4608894,
                        2,
                        rowY -
                                Fonts.white.descent,
                        rightEdge,
                        rowHeight);
            }

            int portraitY = rowY + 2;
            // The flag frame is half the flag image wide. For equipped cards the captain flag is
            // drawn just below it, shifted right by a quarter of the difference between the half
            // width and its own width.
            DrawUtil.drawClippedFrame(graphics,
                    GameAssets.flagOlImage, 4, portraitY, 2, GameAssets.flagOlImage
                            .getWidth() / 2,
                    GameAssets.flagOlImage.getHeight(), 0);
            if (card.equipped) {
                graphics.drawImage(
                        GameAssets.flagCaptainImage,
                        4 +
                                (GameAssets.flagOlImage
                                        .getWidth() / 2 -
                                        GameAssets.flagCaptainImage
                                                .getWidth()) /
                                        4,
                        portraitY
                                + GameAssets.flagOlImage
                                        .getHeight(),
                        0);
            }

            // The text column begins 2 pixels right of the flag frame, which itself starts at x 4.
            int textX = 2 + (4 + GameAssets.flagOlImage.getWidth() /
                    2);
            Fonts.white
                    .drawString(graphics,
                            card.name,
                            textX, rowY,
                            4);
            // classId is 1-based, so class 1 reads classNames[0]. The name sits at the right edge,
            // kept left of the scroll image width whether or not a bar is shown.
            Fonts.white
                    .drawString(
                            graphics,
                            GameText.classNames[card.classId - 1],
                            171 -
                                    GameAssets.scrollImage
                                            .getWidth(),
                            rowY,
                            8);
            rowY += Fonts.white.ascent +
                    Fonts.white.descent;

            // The level prefix, for example "LV12 - ", is measured so the card text can start
            // right after it.
            String levelText = new StringBuffer()
                    .append("LV")
                    .append(card.level)
                    .append(" - ")
                    .toString();
            Fonts.pickByState((byte) 1, true)
                    .drawString(graphics,
                            levelText, textX, rowY,
                            4);
            int levelWidth = Fonts.white
                    .textWidth(levelText
                            .toCharArray());
            // Only the selected row scrolls its text through detailPanel. Every other row clips
            // card.text to the same width: the row area left after the flag frame, a 4 pixel
            // margin and the level prefix.
            if (selectedRow == row &&
                    detailPanel != null) {
                detailPanel
                        .drawScroll(
                                graphics,
                                textX + levelWidth,
                                rowY,
                                rightEdge -
                                        4 -
                                        GameAssets.flagOlImage
                                                .getWidth() /
                                                2 -
                                        levelWidth);
            } else {
                Fonts
                        .pickByState((byte) 1, true)
                        .drawStringClipped(
                                graphics,
                                card.text,
                                textX + levelWidth,
                                rowY,
                                textX + levelWidth,
                                rightEdge -
                                        4 -
                                        GameAssets.flagOlImage
                                                .getWidth() /
                                                2 -
                                        levelWidth,
                                4);
            }

            rowY += Fonts.white.ascent +
                    Fonts.white.descent;
            Fonts.white
                    .drawString(graphics,
                            "HP:",
                            textX,
                            rowY +
                                    (headerHeight -
                                            Fonts.white.ascent) /
                                            2,
                            4);

            // The bar frame starts right after the "HP:" label and is 98 pixels plus two corner
            // widths wide.
            int barX = textX + Fonts.white
                    .textWidth("HP:"
                            .toCharArray());
            DrawUtil.drawHalfPanel(graphics, GameAssets.cornerBarImage,
                    hpFrameColors, 13107, barX, rowY +
                    (headerHeight -
                            GameAssets.cornerBarImage
                                    .getHeight()) /
                            2, 98 +
                    GameAssets.cornerBarImage.getWidth() * 2, GameAssets.cornerBarImage
                    .getHeight());
            // Gets the percent of HP left, truncated, and keeps 0 when maxHp is not positive so
            // the division is never by zero; 45 of 120 HP gives 4500 / 120 = 37, and the fill
            // below is that many pixels wide.
            int hpPercent = 0;
            if (card.stats.maxHp > 0) {
                hpPercent = card.stats.hp *
                        100 / card.stats.maxHp;
            }

            // Three one-pixel lines in different colours at offsets 3, 4 and 5 form the fill,
            // starting at the last column of the left corner image.
            DrawUtil.fillRect(graphics, 14199692, barX +
                            GameAssets.cornerBarImage.getWidth() -
                            1,
                    rowY + 3 +
                            (headerHeight -
                                    GameAssets.cornerBarImage.getHeight()) /
                                    2, hpPercent, 1);
            DrawUtil.fillRect(graphics, 16724736, barX +
                            GameAssets.cornerBarImage.getWidth() -
                            1,
                    rowY + 4 +
                            (headerHeight -
                                    GameAssets.cornerBarImage.getHeight()) /
                                    2, hpPercent, 1);
            DrawUtil.fillRect(graphics, 13369395, barX +
                            GameAssets.cornerBarImage.getWidth() -
                            1,
                    rowY + 5 +
                            (headerHeight -
                                    GameAssets.cornerBarImage.getHeight()) /
                                    2, hpPercent, 1);
            rowY += headerHeight +
                    Fonts.white.descent;
        }

        // rowY was advanced by the loop, so it is recomputed to draw the scroll bar again at the
        // top of the list area.
        rowY = 0;
        rowY += GameAssets.bgLabelImage.getHeight() +
                GameAssets.bgBtnImage.getHeight() +
                GameAssets.bgLineImage.getHeight() + 4;
        if (scrollBar != null) {
            scrollBar.drawBar(graphics,
                    174 -
                            GameAssets.scrollImage
                                    .getWidth(),
                    rowY,
                    scrollOffset);
        }

        // MENU is offered only when rebuildMenu produced actions; BACK is always shown.
        if (menuItems == null ||
                menuItems.isEmpty()) {
            host.paintButtons(graphics,
                    null, "BACK", false);
        } else {
            host.paintButtons(graphics,
                    "MENU", "BACK", false);
        }

    }

    public final void keyPressed(int key) {
        // Up and down keep selectedRow within 0 to friendCount - 1, and the window shifts by one
        // row only when the selection leaves it.
        if (Fonts.isUp(key, false)) {
            if (selectedRow > 0) {
                --selectedRow;
                if (selectedRow < firstRow) {
                    --firstRow;
                    // The bar moves by visibleRows * rowHeight / friendCount per row, truncated: 4
                    // rows of 38 over 10 entries give 152 / 10 = 15.
                    scrollOffset -=
                            visibleRows *
                                    rowHeight /
                                    friendCount;
                }

                // Each selection change rebuilds the action menu and the scrolling detail text for
                // the new row.
                rebuildMenu();
            }
        } else if (Fonts.isDown(key, false)) {
            if (selectedRow < friendCount -
                    1) {
                ++selectedRow;
                if (selectedRow >= firstRow +
                        visibleRows) {
                    ++firstRow;
                    scrollOffset +=
                            visibleRows *
                                    rowHeight /
                                    friendCount;
                }

                rebuildMenu();
            }
        } else if (Fonts.isFire(key, false)) {
            // GameState.card is captured here. onCommand does nothing without it.
            if (menuItems != null &&
                    !menuItems.isEmpty()) {
                GameState.card =
                        (Card) GameState.cardList
                                .elementAt(selectedRow);
                host.selectList = new ItemMenu(host,
                        Fonts.white,
                        null, menuItems,
                        true, true);
            }
        } else if (Fonts.isBack(key)) {
            // Back empties the shared card list and returns to the menu through reset.
            this.reset();
        }
    }

    public final void keyReleased(int key) {
    }

    public final void onCommand(byte command) {
        if (GameState.card == null) {
            return;
        }

        // command is the index of the picked entry in menuItems, and that entry's commandId
        // selects the action; an index past the end drops the captured card instead.
        if (menuItems != null &&
                command < menuItems.size()) {
            MenuItem item;
            switch ((item =
                    (MenuItem) menuItems
                            .elementAt(command)).commandId) {
            // REMOVE, LEAVE and DISSOLVE only open a confirmation. pendingAction tells
            // onVisibilityChange which request to send.
            case -126:
                pendingAction = 0;
                host.dialog = new MessageBox(host,
                        GameText.getPromptMessage((byte) 29),
                        (byte) 2);
                break;
            default:
                break;
            case -120:
                // MAIL needs no request; it opens a compose overlay addressed with the card's unit
                // id and name.
                host.overlay = new MailComposeScreen(host,
                        GameState.card.unitId,
                        GameState.card.name);
                break;
            case 1:
                if (GameState.card != null) {
                    // recordInfo carries the sender's id and name and the target's id and
                    // name. The target name forms the "[PRIVATE:name] " prefix. It is sent and
                    // cleared on a 3050 result of 1.
                    GameState.recordInfo =
                            new RecordInfo();
                    GameState.recordInfo.count =
                            GameState.mainCharacter.id;
                    GameState.recordInfo.label =
                            GameState.mainCharacter.label;
                    GameState.recordInfo.level =
                            GameState.card.unitId;
                    GameState.recordInfo.description =
                            GameState.card.name;
                    host.subPanel =
                            new MessageComposerScreen(host,
                                    (byte) 1,
                                    new StringBuffer()
                                            .append(
                                                    "[PRIVATE:")
                                            .append(
                                                    GameState.recordInfo.description)
                                            .append(
                                                    "] ")
                                            .toString(),
                                    (byte) 0);
                }
                break;
            case 2:
                // The friend request passes its target through GameState.listEntry, which a 3024
                // result of 1 clears again.
                GameState.listEntry = new ListEntry();
                GameState.listEntry.index =
                        GameState.card.unitId;

                GameState.listEntry.title =
                        GameState.card.name;

                host.request((byte) 0,
                        true, true,
                        (short) 3024,
                        GameState.serverUrl);
                break;
            case 3:
                // TRADE marks a reply as expected and starts a new TradeSession for the target,
                // whose weight holds the unit id and whose label holds the name; any earlier
                // session still set is cleared first.
                GameState.replyFlag = 1;
                if (GameState.trade != null) {
                    System.out
                            .println("-----Alert: you forget to clear last trade data.-----");
                    GameState.trade.clearAll();
                    GameState.trade = null;
                }

                GameState.trade =
                        new TradeSession();
                GameState.trade.enabled =
                        true;

                GameState.trade.weight =
                        GameState.card.unitId;

                GameState.trade.label =
                        GameState.card.name;
                host.request((byte) 0,
                        true, true,
                        (short) 3030,
                        GameState.serverUrl);
                break;
            case 6:
                // LEAVE and DISSOLVE use pendingAction 2 and 1, but both end up sending 3043.
                pendingAction = 2;
                host.dialog = new MessageBox(host,
                        GameText.getPromptMessage((byte) 30),
                        (byte) 2);
                break;
            case 7:
                pendingAction = 1;
                host.dialog = new MessageBox(host,
                        GameText.getPromptMessage((byte) 31),
                        (byte) 2);
                break;
            }
        } else {
            GameState.card = null;
        }

    }

    /**
     * Besides closing the screen, this empties GameState.cardList, which other code shares, and
     * drops GameState.card before returning to the menu.
     */
    public final void reset() {
        host.panel = null;

        GameState.cardList.removeAllElements();
        GameState.card = null;
        scrollBar = null;
        if (menuItems != null) {
            menuItems.removeAllElements();
        }

        menuItems = null;
        host.returnToMenu();
    }

    public final void onVisibilityChange(boolean visible) {
        // Sends the request recorded in pendingAction each time visible is true; nothing is sent
        // when the screen is hidden.
        if (visible) {
            switch (pendingAction) {
            case 0:
                host.request((byte) 0,
                        true, true,
                        (short) 3041,
                        GameState.serverUrl);
                break;
            case 1:
                host.request((byte) 0,
                        true, true,
                        (short) 3043,
                        GameState.serverUrl);
                break;
            case 2:
                host.request((byte) 0,
                        true, true,
                        (short) 3043,
                        GameState.serverUrl);
                break;
            default:
                break;
            }
        }

    }

    public final void onMessage(ServerRequest request, byte result) {
        if (request == null) {
            return;
        }

        switch (request.protocolId) {
        // 3024 answers the friend request: 1 clears the captured card and listEntry and shows text
        // 28, and 2 to 5 show error texts -1, 29, 27 and 31.
        case 3024:
            switch (result) {
            case 1:
                GameState.card = null;
                GameState.listEntry = null;
                host.dialog = new MessageBox(host,
                        GameText.getErrorMessage((byte) 28),
                        (byte) 0);
                break;
            case 2:
                host.dialog = new MessageBox(host,
                        GameText.getErrorMessage((byte) -1),
                        (byte) 0);
                break;
            case 3:
                host.dialog = new MessageBox(host,
                        GameText.getErrorMessage((byte) 29),
                        (byte) 0);
                break;
            case 4:
                host.dialog = new MessageBox(host,
                        GameText.getErrorMessage((byte) 27),
                        (byte) 0);
                break;
            case 5:
                host.dialog = new MessageBox(host,
                        GameText.getErrorMessage((byte) 31),
                        (byte) 0);
            }
            break;
        case 3030:
            switch (result) {
            case 1:
                // When the server accepts the trade, this clears replyFlag, pendingCount and the
                // chat log, closes this screen, and then shows a WaitingAlert and sends 3032.
                GameState.replyFlag = 0;
                GameState.pendingCount = 0;
                if (GameState.chatLog != null) {
                    GameState.chatLog
                            .removeAllElements();
                }

                this.reset();
                host.dialog = new WaitingAlert(
                        host,
                        (byte) 1);
                host.request((byte) 2,
                        false, false,
                        (short) 3032,
                        GameState.serverUrl);
                break;
            case 2:
                host.dialog = new MessageBox(host,
                        GameText.getErrorMessage((byte) -1),
                        (byte) 0);
                break;
            case 3:
                host.dialog = new MessageBox(host,
                        GameText.getErrorMessage((byte) 43),
                        (byte) 0);
                break;
            case 4:
                host.dialog = new MessageBox(host,
                        GameText.getErrorMessage((byte) 44),
                        (byte) 0);
            }
            break;
        case 3041:
            switch (result) {
            case 1:
                // A successful removal deletes the selected entry and recomputes the count,
                // visible rows and scroll bar the same way the constructor does. When all entries
                // fit again, the window and bar position return to the top.
                GameState.cardList
                        .removeElementAt(selectedRow);

                friendCount =
                        (byte) GameState.cardList
                                .size();
                visibleRows =
                        (byte) ((208 -
                                (GameAssets.bgBtnImage
                                        .getHeight() *
                                        2 +
                                GameAssets.bgLabelImage
                                        .getHeight() +
                                GameAssets.bgLineImage
                                        .getHeight() + 4)) /
                                this.rowHeight);
                if (friendCount > visibleRows) {
                    int totalHeight =
                            friendCount *
                                    this.rowHeight;
                    scrollBar =
                            new ScrollBar(
                                    visibleRows *
                                            this.rowHeight,
                                    totalHeight);
                } else {
                    scrollBar = null;
                    firstRow = 0;
                    scrollOffset = 0;
                }

                // With one entry or none left, the screen closes with text 55. Otherwise a
                // selection past the new end steps back one: removing index 4 of 5 leaves 4
                // entries and selects index 3.
                if (GameState.cardList.size() <= 1) {
                    host.dialog = new MessageBox(host,
                            GameText.getErrorMessage((byte) 55),
                            (byte) 0);
                    this.reset();
                } else {
                    if (selectedRow >= GameState.cardList
                            .size()) {
                        --selectedRow;
                    }

                    this.rebuildMenu();
                }
                break;
            case 2:
                host.dialog = new MessageBox(host,
                        GameText.getErrorMessage((byte) -1),
                        (byte) 0);
                break;
            case 3:
                host.dialog = new MessageBox(host,
                        GameText.getErrorMessage((byte) 59),
                        (byte) 0);
                break;
            case 4:
                host.dialog = new MessageBox(host,
                        GameText.getErrorMessage((byte) 61),
                        (byte) 0);
            }

            // The captured card is dropped after every 3041 result, including results with no case
            // above.
            GameState.card = null;
            break;
        case 3043:
            switch (result) {
            case 1:
                this.reset();
                break;
            case 2:
                host.dialog = new MessageBox(host,
                        GameText.getErrorMessage((byte) -1),
                        (byte) 0);
                break;
            case 3:
                host.dialog = new MessageBox(host,
                        GameText.getErrorMessage((byte) 61),
                        (byte) 0);
            }

            // As with 3041, the card is dropped whatever the result, and success closes the
            // screen.
            GameState.card = null;
            break;
        case 3050:
            switch (result) {
            case 1:
                ChatChannels.addMessage((byte) 1,
                        GameState.recordInfo);
                GameState.recordInfo = null;
                break;
            case 2:
                host.dialog = new MessageBox(host,
                        GameText.getErrorMessage((byte) -1),
                        (byte) 0);
            }
        }

    }

    /**
     * Builds the actions for the card at selectedRow. A card whose unitId differs from the main
     * character id gets TALK, MAIL, TRADE and the friend entry, plus REMOVE when hasLeaderEntry
     * holds. The player's own card gets DISSOLVE if it is equipped and LEAVE if not. detailPanel
     * is recreated for that card's text.
     */
    private void rebuildMenu() {
        if (menuItems == null) {
            menuItems = new Vector();
        } else {
            menuItems
                    .removeAllElements();
        }

        Card card =
                (Card) GameState.cardList
                        .elementAt(selectedRow);

        detailPanel =
                new ScrollingText(
                        Fonts
                                .pickByState(
                                        (byte) 1,
                                        true),
                        card.text,
                        176, 208);
        if (card != null) {
            if (card.unitId != GameState.mainCharacter.id) {
                menuItems
                        .addElement(new MenuItem(
                                "TALK",
                                (byte) 1, true));

                menuItems
                        .addElement(new MenuItem(
                                "MAIL",
                                (byte) -120,
                                true));

                menuItems
                        .addElement(new MenuItem(
                                "TRADE",
                                (byte) 3, true));

                menuItems
                        .addElement(new MenuItem(
                                "FIREND",
                                (byte) 2, true));

                // Only the leader may remove other members
                if (hasLeaderEntry()) {
                    menuItems
                            .addElement(new MenuItem(
                                    "REMOVE",
                                    (byte) -126,
                                    true));
                }
            } else if (card.equipped) {
                menuItems
                        .addElement(new MenuItem(
                                "DISSOLVE",
                                (byte) 7, true));
            } else {
                menuItems
                        .addElement(new MenuItem(
                                "LEAVE",
                                (byte) 6, true));
            }
        }

    }

    /**
     * True when some card is both equipped and the main character's own. An empty list gives
     * false, and the scan stops at the first match.
     */
    private static boolean hasLeaderEntry() {
        boolean found = false;

        for (int index = 0; index < GameState.cardList
                .size(); ++index) {
            Card card;
            if ((card = (Card) GameState.cardList
                    .elementAt(index)).equipped &&
                    card.unitId == GameState.mainCharacter.id) {
                found = true;
                break;
            }
        }

        return found;
    }
}
