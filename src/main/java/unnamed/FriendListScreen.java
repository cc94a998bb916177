package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable view of GameState.cardList. Each row holds three lines: name and class, level and
 * description, and an HP bar. The menu offered depends on the selected row.
 */
public final class FriendListScreen extends Screen {
    private byte pendingAction;
    private Vector menuItems;
    private int scrollOffset;
    private byte friendCount;
    private ScrollBar scrollBar;

    private byte selectedRow;
    private int rowHeight;
    private ScrollingText detailPanel;
    private byte firstRow;
    private byte visibleRows;

    private int headerHeight;

    public FriendListScreen(GameCanvas game) {
        super(game);

        // The count is cast to byte, so it is exact only up to 127 entries.
        friendCount = (byte) GameState.cardList
                .size();

        // rowHeight = padding + 2 × (lineHeight + padding) + headerHeight + padding. With
        // lineHeight 10, padding 2 and headerHeight 10 this is 2 + 24 + 12 = 38.
        rowHeight = Fonts.smallFont.padding;
        rowHeight += 2 *
                (Fonts.smallFont.lineHeight + Fonts.smallFont.padding);
        // The HP line is as tall as the taller of the text and the bar frame, so both fit.
        headerHeight =
                Fonts.smallFont.lineHeight >=
                        GameAssets.hpBarFrame
                                .getHeight() ?
                        Fonts.smallFont.lineHeight :
                        GameAssets.hpBarFrame
                                .getHeight();
        rowHeight += headerHeight +
                Fonts.smallFont.padding;

        // Free height below the bars divided by rowHeight, truncated. If the bars plus margin take
        // 54 pixels, (208 - 54) / 38 = 4 rows.
        visibleRows = (byte) ((208 -
                (GameAssets.frameBar.getHeight() * 2 +
                        GameAssets.tabBar.getHeight() +
                        GameAssets.titleBar
                                .getHeight() + 4)) /
                        rowHeight);

        // The scroll bar exists only when not every row fits. Without it the rows use the full
        // width.
        if (friendCount > visibleRows) {
            scrollBar = new ScrollBar(
                    visibleRows *
                            rowHeight,
                    friendCount *
                            rowHeight);
        }

        rebuildMenu();
    }

    public final void paint(Graphics graphics) {
        int[] hpFrameColors = {
                13107, 8022860, 13107
        };
        game.drawPanel(graphics, (byte) 4, (byte) 0);

        int rowY = 0;
        rowY += GameAssets.tabBar.getHeight() +
                GameAssets.frameBar.getHeight() +
                GameAssets.titleBar.getHeight() + 4;
        // With a scroll bar, rows are narrowed by the track width plus 2.
        int rightEdge = 172;
        if (scrollBar != null) {
            scrollBar.draw(graphics,
                    174 -
                            GameAssets.scrollTrack
                                    .getWidth(),
                    rowY,
                    scrollOffset);
            rightEdge = 172 -
                    (2 + GameAssets.scrollTrack
                            .getWidth());
        }

        // Draws from firstRow to the smaller of firstRow + visibleRows and friendCount.
        for (byte row = firstRow; row < (firstRow +
                visibleRows < friendCount ?
                firstRow +
                        visibleRows :
                friendCount); ++row) {
            Card card =
                    (Card) GameState.cardList
                            .elementAt(row);
            // The highlight starts one padding above the row's first text line.
            if (selectedRow == row) {
                DrawUtil.fillRect(
                        graphics,
                        4608894,
                        2,
                        rowY -
                                Fonts.smallFont.padding,
                        rightEdge,
                        rowHeight);
            }

            int portraitY = rowY + 2;
            // Only the left half of the portrait image is drawn.
            DrawUtil.drawRegion(graphics,
                    GameAssets.portraits, 4, portraitY, 2, GameAssets.portraits
                            .getWidth() / 2,
                    GameAssets.portraits.getHeight(), 0);
            if (card.isLeader) {
                graphics.drawImage(
                        GameAssets.leaderBadge,
                        4 +
                                (GameAssets.portraits
                                        .getWidth() / 2 -
                                        GameAssets.leaderBadge
                                                .getWidth()) /
                                        4,
                        portraitY
                                + GameAssets.portraits
                                        .getHeight(),
                        0);
            }

            int textX = 2 + (4 + GameAssets.portraits.getWidth() /
                    2);
            Fonts.iconFont
                    .drawText(graphics,
                            card.playerName,
                            textX, rowY,
                            4);
            // classNames is indexed by classId - 1, so class ids start at 1.
            Fonts.mediumFont
                    .drawText(
                            graphics,
                            GameText.classNames[card.classId - 1],
                            171 -
                                    GameAssets.scrollTrack
                                            .getWidth(),
                            rowY,
                            8);
            rowY += Fonts.mediumFont.lineHeight +
                    Fonts.smallFont.padding;

            String levelText = new StringBuffer()
                    .append("LV")
                    .append(card.level)
                    .append(" - ")
                    .toString();
            Fonts.getFont((byte) 1, true)
                    .drawText(graphics,
                            levelText, textX, rowY,
                            4);
            int levelWidth = Fonts.smallFont
                    .measureWidth(levelText
                            .toCharArray());
            // Only the selected row uses the scrolling detail panel. Other rows draw their
            // description clipped.
            if (selectedRow == row &&
                    detailPanel != null) {
                detailPanel
                        .drawScroll(
                                graphics,
                                textX + levelWidth,
                                rowY,
                                rightEdge -
                                        4 -
                                        GameAssets.portraits
                                                .getWidth() /
                                                2 -
                                        levelWidth);
            } else {
                Ui
                        .getFont((byte) 1, true)
                        .drawTextInRect(
                                graphics,
                                card.description,
                                textX + levelWidth,
                                rowY,
                                textX + levelWidth,
                                rightEdge -
                                        4 -
                                        GameAssets.portraits
                                                .getWidth() /
                                                2 -
                                        levelWidth,
                                4);
            }

            rowY += Fonts.smallFont.lineHeight +
                    Fonts.smallFont.padding;
            Fonts.smallFont
                    .drawText(graphics,
                            "HP:",
                            textX,
                            rowY +
                                    (headerHeight -
                                            Fonts.smallFont.lineHeight) /
                                            2,
                            4);

            int barX = textX + Fonts.smallFont
                    .measureWidth("HP:"
                            .toCharArray());
            DrawUtil.drawFrame(graphics, GameAssets.hpBarFrame,
                    hpFrameColors, 13107, barX, rowY +
                    (headerHeight -
                            GameAssets.hpBarFrame
                                    .getHeight()) /
                            2, 98 +
                    GameAssets.hpBarFrame.getWidth() * 2, GameAssets.hpBarFrame
                    .getHeight());
            int hpPercent = 0;
            // Guards the division when max is 0. The result is the fill width in pixels, for
            // example 45 of 120 gives 4500 / 120 = 37.
            if (card.health.max > 0) {
                hpPercent = card.health.current *
                        100 / card.health.max;
            }

            // Three one-pixel fills at offsets 3, 4 and 5 form the bar's three colour bands.
            DrawUtil.fillRect(graphics, 14199692, barX +
                            GameAssets.hpBarFrame.getWidth() -
                            1,
                    rowY + 3 +
                            (headerHeight -
                                    GameAssets.hpBarFrame.getHeight()) /
                                    2, hpPercent, 1);
            DrawUtil.fillRect(graphics, 16724736, barX +
                            GameAssets.hpBarFrame.getWidth() -
                            1,
                    rowY + 4 +
                            (headerHeight -
                                    GameAssets.hpBarFrame.getHeight()) /
                                    2, hpPercent, 1);
            DrawUtil.fillRect(graphics, 13369395, barX +
                            GameAssets.hpBarFrame.getWidth() -
                            1,
                    rowY + 5 +
                            (headerHeight -
                                    GameAssets.hpBarFrame.getHeight()) /
                                    2, hpPercent, 1);
            rowY += headerHeight +
                    Fonts.smallFont.padding;
        }

        // The scroll bar is drawn again after the rows so that highlights painted later do not
        // cover it.
        rowY = 0;
        rowY += GameAssets.tabBar.getHeight() +
                GameAssets.frameBar.getHeight() +
                GameAssets.titleBar.getHeight() + 4;
        if (scrollBar != null) {
            scrollBar.draw(graphics,
                    174 -
                            GameAssets.scrollTrack
                                    .getWidth(),
                    rowY,
                    scrollOffset);
        }

        // The MENU key is offered only when the selected row has actions.
        if (menuItems == null ||
                menuItems.isEmpty()) {
            game.drawSoftKeys(graphics,
                    null, "BACK", false);
        } else {
            game.drawSoftKeys(graphics,
                    "MENU", "BACK", false);
        }

    }

    public final void keyPressed(int key) {
        if (Fonts.isUpKey(key, false)) {
            // firstRow follows the selection. Each step moves scrollOffset by visibleRows ×
            // rowHeight / friendCount, for example 4 × 38 / 10 = 15.
            if (selectedRow > 0) {
                --selectedRow;
                if (selectedRow < firstRow) {
                    --firstRow;
                    scrollOffset -=
                            visibleRows *
                                    rowHeight /
                                    friendCount;
                }

                rebuildMenu();
            }
        } else if (Fonts.isDownKey(key, false)) {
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
        } else if (Fonts.isFireKey(key, false)) {
            // selectedCard is captured here. menuSelected does nothing without it.
            if (menuItems != null &&
                    !menuItems.isEmpty()) {
                GameState.selectedCard =
                        (Card) GameState.cardList
                                .elementAt(selectedRow);
                game.selectList = new SelectList(game,
                        Fonts.iconFont,
                        null, menuItems,
                        true, true);
            }
        } else if (Fonts.isBackKey(key)) {
            this.close();
        }
    }

    public final void keyReleased(int key) {
    }

    /**
     * command is an index into menuItems. An out-of-range index clears the selection.
     */
    public final void menuSelected(byte command) {
        if (GameState.selectedCard == null) {
            return;
        }

        if (menuItems != null &&
                command < menuItems.size()) {
            MenuItem item;
            switch ((item =
                    (MenuItem) menuItems
                            .elementAt(command)).command) {
            // REMOVE, LEAVE and DISSOLVE only open a confirmation. pendingAction tells
            // dialogClosed which request to send.
            case -126:
                pendingAction = 0;
                game.dialog = new MessageBox(game,
                        GameText.promptText((byte) 29),
                        (byte) 2);
                break;
            default:
                break;
            case -120:
                game.overlay = new MailComposer(game,
                        GameState.selectedCard.unionId,
                        GameState.selectedCard.playerName);
                break;
            case 1:
                if (GameState.selectedCard != null) {
                    // pendingRecord carries the sender's union id and name and the target's id and
                    // name. The target name forms the "[PRIVATE:name] " prefix. It is sent and
                    // cleared on a 3050 result of 1.
                    GameState.pendingRecord =
                            new ChatMessage();
                    GameState.pendingRecord.count =
                            GameState.mainCharacter.unionId;
                    GameState.pendingRecord.label =
                            GameState.mainCharacter.unionName;
                    GameState.pendingRecord.level =
                            GameState.selectedCard.unionId;
                    GameState.pendingRecord.description =
                            GameState.selectedCard.playerName;
                    game.subPanel =
                            new ChatInput(game,
                                    (byte) 1,
                                    new StringBuffer()
                                            .append(
                                                    "[PRIVATE:")
                                            .append(
                                                    GameState.pendingRecord.description)
                                            .append(
                                                    "] ")
                                            .toString(),
                                    (byte) 0);
                }
                break;
            case 2:
                GameState.pendingEntry = new FriendEntry();
                GameState.pendingEntry.id =
                        GameState.selectedCard.unionId;

                GameState.pendingEntry.name =
                        GameState.selectedCard.playerName;

                game.request((byte) 0,
                        true, true,
                        (short) 3024,
                        GameState.unionName);
                break;
            case 3:
                GameState.busyFlag = 1;
                // Any leftover trade session is closed first, so only one session exists at a
                // time.
                if (GameState.tradeSession != null) {
                    System.out
                            .println("-----Alert: you forget to clear last trade data.-----");
                    GameState.tradeSession.close();
                    GameState.tradeSession = null;
                }

                GameState.tradeSession =
                        new TradeSession();
                GameState.tradeSession.initiated =
                        true;

                GameState.tradeSession.partnerId =
                        GameState.selectedCard.unionId;

                GameState.tradeSession.partnerName =
                        GameState.selectedCard.playerName;
                game.request((byte) 0,
                        true, true,
                        (short) 3030,
                        GameState.unionName);
                break;
            case 6:
                pendingAction = 2;
                game.dialog = new MessageBox(game,
                        GameText.promptText((byte) 30),
                        (byte) 2);
                break;
            case 7:
                pendingAction = 1;
                game.dialog = new MessageBox(game,
                        GameText.promptText((byte) 31),
                        (byte) 2);
                break;
            }
        } else {
            GameState.selectedCard = null;
        }

    }

    /**
     * Empties the shared cardList and the selection, so the next list opened starts clean.
     */
    public final void close() {
        game.panel = null;

        GameState.cardList.removeAllElements();
        GameState.selectedCard = null;
        scrollBar = null;
        if (menuItems != null) {
            menuItems.removeAllElements();
        }

        menuItems = null;
        game.returnToMenu();
    }

    /**
     * Acts only when the dialog reports true. LEAVE (2) and DISSOLVE (1) both send 3043.
     */
    public final void dialogClosed(boolean visible) {
        if (visible) {
            switch (pendingAction) {
            case 0:
                game.request((byte) 0,
                        true, true,
                        (short) 3041,
                        GameState.unionName);
                break;
            case 1:
                game.request((byte) 0,
                        true, true,
                        (short) 3043,
                        GameState.unionName);
                break;
            case 2:
                game.request((byte) 0,
                        true, true,
                        (short) 3043,
                        GameState.unionName);
                break;
            default:
                break;
            }
        }

    }

    public final void onResponse(ServerRequest request, byte result) {
        if (request == null) {
            return;
        }

        switch (request.protocolId) {
        case 3024:
            switch (result) {
            case 1:
                GameState.selectedCard = null;
                GameState.pendingEntry = null;
                game.dialog = new MessageBox(game,
                        GameText.resultText((byte) 28),
                        (byte) 0);
                break;
            case 2:
                game.dialog = new MessageBox(game,
                        GameText.resultText((byte) -1),
                        (byte) 0);
                break;
            case 3:
                game.dialog = new MessageBox(game,
                        GameText.resultText((byte) 29),
                        (byte) 0);
                break;
            case 4:
                game.dialog = new MessageBox(game,
                        GameText.resultText((byte) 27),
                        (byte) 0);
                break;
            case 5:
                game.dialog = new MessageBox(game,
                        GameText.resultText((byte) 31),
                        (byte) 0);
            }
            break;
        case 3030:
            switch (result) {
            case 1:
                GameState.busyFlag = 0;
                GameState.tradeStep = 0;
                if (GameState.tradeItems != null) {
                    GameState.tradeItems
                            .removeAllElements();
                }

                // On acceptance the list closes, a wait dialog is shown and request 3032 follows.
                this.close();
                game.dialog = new WaitDialog(
                        game,
                        (byte) 1);
                game.request((byte) 2,
                        false, false,
                        (short) 3032,
                        GameState.unionName);
                break;
            case 2:
                game.dialog = new MessageBox(game,
                        GameText.resultText((byte) -1),
                        (byte) 0);
                break;
            case 3:
                game.dialog = new MessageBox(game,
                        GameText.resultText((byte) 43),
                        (byte) 0);
                break;
            case 4:
                game.dialog = new MessageBox(game,
                        GameText.resultText((byte) 44),
                        (byte) 0);
            }
            break;
        case 3041:
            switch (result) {
            case 1:
                // Removes the row at selectedRow, so the selection must still point at the entry
                // that was removed.
                GameState.cardList
                        .removeElementAt(selectedRow);

                friendCount =
                        (byte) GameState.cardList
                                .size();
                visibleRows =
                        (byte) ((208 -
                                (GameAssets.frameBar
                                        .getHeight() *
                                        2 +
                                GameAssets.tabBar
                                        .getHeight() +
                                GameAssets.titleBar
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
                }

                // With one entry or none left, a message is shown and the screen closes. Otherwise
                // the selection moves up when the last row was removed.
                if (GameState.cardList.size() <= 1) {
                    game.dialog = new MessageBox(game,
                            GameText.resultText((byte) 55),
                            (byte) 0);
                    this.close();
                } else {
                    if (selectedRow >= GameState.cardList
                            .size()) {
                        --selectedRow;
                    }

                    this.rebuildMenu();
                }
                break;
            case 2:
                game.dialog = new MessageBox(game,
                        GameText.resultText((byte) -1),
                        (byte) 0);
                break;
            case 3:
                game.dialog = new MessageBox(game,
                        GameText.resultText((byte) 59),
                        (byte) 0);
                break;
            case 4:
                game.dialog = new MessageBox(game,
                        GameText.resultText((byte) 61),
                        (byte) 0);
            }

            GameState.selectedCard = null;
            break;
        case 3043:
            switch (result) {
            case 1:
                this.close();
                break;
            case 2:
                game.dialog = new MessageBox(game,
                        GameText.resultText((byte) -1),
                        (byte) 0);
                break;
            case 3:
                game.dialog = new MessageBox(game,
                        GameText.resultText((byte) 61),
                        (byte) 0);
            }

            GameState.selectedCard = null;
            break;
        case 3050:
            switch (result) {
            case 1:
                Chat.send((byte) 1,
                        GameState.pendingRecord);
                GameState.pendingRecord = null;
                break;
            case 2:
                game.dialog = new MessageBox(game,
                        GameText.resultText((byte) -1),
                        (byte) 0);
            }
        }

    }

    /**
     * Rebuilds actions for the selected row. Another member gets TALK, MAIL, TRADE and a friend
     * request, plus REMOVE when the user is the leader. The user's own row gets DISSOLVE when
     * leader and LEAVE otherwise. detailPanel is recreated, so scrolling restarts.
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
                        Ui
                                .getFont(
                                        (byte) 1,
                                        true),
                        card.description,
                        176, 208);
        if (card != null) {
            if (card.unionId != GameState.mainCharacter.unionId) {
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
            } else if (card.isLeader) {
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
     * True when the entry marked as leader has the main character's union id. An empty list gives
     * false.
     */
    private static boolean hasLeaderEntry() {
        boolean found = false;

        for (int index = 0; index < GameState.cardList
                .size(); ++index) {
            Card card;
            if ((card = (Card) GameState.cardList
                    .elementAt(index)).isLeader &&
                    card.unionId == GameState.mainCharacter.unionId) {
                found = true;
                break;
            }
        }

        return found;
    }
}
