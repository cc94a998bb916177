package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// friend list screen
public final class FriendMenu extends BaseScreen {
    private byte selectedIndex = 0;
    /**
     * This is the last page the server confirmed. A failed page change (3023, result 2) restores
     * it.
     */
    private byte savedPage = GameState.friendIndex;
    private byte friendCount,firstVisible,rowsVisible,rowHeight;
    private int scrollOffset;
    private ScrollingText detailPanel;
    private ScrollBar scrollBar;
    private Vector actions;

    public FriendMenu(GameCanvas host_) {
        super(host_);
        if (GameState.friends != null && !GameState.friends.isEmpty()) {
            friendCount = (byte)GameState.friends.size();
            // Each row holds two text lines with three gaps plus 4 pixels. For example, line
            // height 12 and gap 2 give 24 + 6 + 4 = 34. The value is stored in a byte, so it must
            // stay at 127 or below.
            rowHeight = (byte)(Fonts.bodyFont.lineHeight * 2 + Fonts.bodyFont.lineGap * 3 + 4);
            // Rows that fit in the 208-pixel height after the two button bars, the label, the
            // divider and an 8-pixel margin. For example, 208 - 2*20 - 16 - 4 - 8 = 140, and 140 /
            // 34 gives 4 rows.
            rowsVisible = (byte)((208 - 2 * GameAssets.bgBtnImage.getHeight() - GameAssets.bgLabelImage.getHeight() - GameAssets.bgLineImage.getHeight() - 8) / (int)rowHeight);
            if (friendCount > rowsVisible) {
                // The scroll bar exists only when the list is longer than the window. Its track is
                // the visible height and its content is the full list height.
                scrollBar = new ScrollBar((int)rowsVisible * (int)rowHeight, (int)friendCount * (int)rowHeight);
            }
            // update runs only for a non-empty list, so with no friends actions stays null and no
            // MENU soft key is offered.
            update();
        }
    }

    public final void paint(Graphics g) {
        this.host.paintSelector(g, (byte)3, (byte)0);
        int y = 0;
        y += GameAssets.bgLabelImage.getHeight() + 3;
        g.drawImage(GameAssets.arrowLabelImage, 126, y, 0);
        DrawUtil.drawMirrored(g, GameAssets.arrowLabelImage, 176 - GameAssets.arrowLabelImage.getWidth(), y, DrawUtil.MIRROR);
        Fonts.symbolFont.drawText(g, "*", 126 + GameAssets.arrowLabelImage.getWidth() - 2, y + ((int)GameAssets.arrowLabelImage.getHeight() - Fonts.titleFont.lineHeight) / 2, 8);
        Fonts.symbolFont.drawText(g, "#", 178 - GameAssets.arrowLabelImage.getWidth(), y + ((int)GameAssets.arrowLabelImage.getHeight() - Fonts.titleFont.lineHeight) / 2, 4);
        Fonts.bodyFont.drawText(g, new StringBuffer().append(GameState.friendIndex).append("/").append(GameState.friendTotal).toString(), 151, y + (14 - Fonts.bodyFont.lineHeight) / 2, 1);
        // With no friends, the screen shows only a notice and a BACK soft key.
        if (this.friendCount == (byte)0) {
            Fonts.emptyFont.drawText(g, "NO FRIEND", 88, 104, 1);
            this.host.request(g, null, "BACK", false);
            return;
        }
        y = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 4;
        int rowWidth = 172;
        if (scrollBar != null) {
            scrollBar.paint(g, 174 - GameAssets.scrollBarImage.getWidth(), y, scrollOffset);
            rowWidth = 172 - (2 + GameAssets.scrollBarImage.getWidth());
        }
        // The loop draws rows from firstVisible up to firstVisible + rowsVisible, stopping early
        // at friendCount on a short last page.
        for (byte row = this.firstVisible; row < (this.firstVisible + rowsVisible < friendCount ? this.firstVisible + rowsVisible : (int)friendCount); row++) {
            Friend friend = (Friend)GameState.friends.elementAt(row);
            if (selectedIndex == row) {
                DrawUtil.fillHighlight(g, 4608894, 2, y - Fonts.bodyFont.lineGap, rowWidth, rowHeight);
            }
            // online friends use the first icon frame, offline ones the second
            if (friend.online) {
                DrawUtil.drawFrame(g, GameAssets.statusIcon, 4, y + (rowHeight - GameAssets.statusIcon.getHeight()) / 2, 2, GameAssets.statusIcon.getWidth() / 2, GameAssets.statusIcon.getHeight(), 0);
            } else {
                DrawUtil.drawFrame(g, GameAssets.statusIcon, 4, y + (rowHeight - GameAssets.statusIcon.getHeight()) / 2, 2, GameAssets.statusIcon.getWidth() / 2, GameAssets.statusIcon.getHeight(), 1);
            }
            // The status icon is a strip of two frames, so only half its width is taken before the
            // text.
            int textX = 2 + (4 + GameAssets.statusIcon.getWidth() / 2);
            Fonts.fontFor((byte)0, friend.online).drawText(g, friend.name, textX, y, 4);
            String levelText = new StringBuffer().append("LV").append(friend.level).append(" - ").toString();
            Fonts.fontFor((byte)1, friend.online).drawText(g, levelText, textX, y + Fonts.bodyFont.lineHeight + Fonts.bodyFont.lineGap, 4);
            int levelWidth = Fonts.bodyFont.charsWidth(new StringBuffer().append("LV").append(friend.level).append(" - ").toString().toCharArray());
            // Only the selected row uses the scrolling detail panel. Other rows clip their status
            // text to the space left after the level prefix.
            if (selectedIndex == row && detailPanel != null) {
                detailPanel.paint(g, textX + levelWidth, y + Fonts.bodyFont.lineHeight + Fonts.bodyFont.lineGap, rowWidth - 4 - GameAssets.statusIcon.getWidth() / 2 - levelWidth);
            } else {
                Fonts.fontFor((byte)1, friend.online)
                        .drawClippedText(g, friend.statusText, textX + levelWidth, y + Fonts.bodyFont.lineHeight + Fonts.bodyFont.lineGap, textX + levelWidth, rowWidth - 4 - GameAssets.statusIcon.getWidth() / 2 - levelWidth,
                        4);
            }
            // classId is 1-based. A value of 0 would index -1 and throw.
            Fonts.fontFor((byte)2, friend.online).drawText(g, GameText.classNames[friend.classId - 1], 172 - GameAssets.scrollBarImage.getWidth(), y, 8);
            y += rowHeight;
        }
        // The MENU soft key appears only when the selected friend has actions.
        if (actions != null && !actions.isEmpty()) {
            this.host.request(g, "MENU", "BACK", false);
            return;
        }
        this.host.request(g, null, "BACK", false);
    }

    public final void keyPressed(int key) {
        if (Fonts.isHotKey(key)) {
            // The hot key asks to add a friend. A successful 3018 reply opens FriendAddScreen.
            host.sendRequest((byte)0, true, true, (short)3018, GameState.connection);
            return;
        }
        // '*' and '#' switch between friend list pages
        if (Fonts.isStarKey(key)) {
            // Pages run from 1 to friendTotal. The page number changes before 3023 is sent, and
            // the response either confirms it into savedPage or rolls it back.
            if (GameState.friendIndex > 1) {
                GameState.friendIndex--;
                host.sendRequest((byte)0, true, true, (short)3023, GameState.connection);
                return;
            }
        } else if (Fonts.isPoundKey(key)) {
            if (GameState.friendIndex < GameState.friendTotal) {
                GameState.friendIndex++;
                host.sendRequest((byte)0, true, true, (short)3023, GameState.connection);
                return;
            }
        } else if (Fonts.isUpKey(key, false)) {
            if (selectedIndex > 0) {
                selectedIndex--;
                // The selection is kept inside the visible window. Each row scrolled moves
                // scrollOffset by one row height.
                if (selectedIndex < firstVisible) {
                    firstVisible--;
                    scrollOffset -= rowHeight;
                }
                update();
                return;
            }
        } else if (Fonts.isDownKey(key, false)) {
            // With an empty list friendCount - 1 is -1, so Down does nothing.
            if (selectedIndex < friendCount - 1) {
                selectedIndex++;
                if (selectedIndex >= firstVisible + rowsVisible) {
                    firstVisible++;
                    scrollOffset += rowHeight;
                }
                update();
                return;
            }
        } else if (Fonts.isSelectKey(key, false)) {
            if (actions != null && !actions.isEmpty()) {
                // onMenuSelected and the response handlers act on GameState.selectedFriend, so it
                // has to be set before the popup opens. onMenuSelected ignores any choice while it
                // is null.
                GameState.selectedFriend = (Friend)GameState.friends.elementAt(selectedIndex);
                host.popupMenu = new PopupMenu(host, Fonts.titleFont, null, actions, true, true);
                return;
            }
        } else if (Fonts.isBackKey(key)) {
            close();
        }
    }

    public final void keyReleased(int key) {}

    public final void onMenuSelected(byte index) {
        if (GameState.selectedFriend == null) {
            return;
        }
        if (actions != null && index < actions.size()) {
            MenuItem item;
            switch ((item = (MenuItem)actions.elementAt(index)).id) {
                // REMOVE only opens a confirmation. onConfirm sends 3025 or clears the selection.
                // The break leads to the return below, so the selected friend is kept while the
                // dialog is open.
                case -126:
                    host.dialog = new MessageBox(host, GameText.prompt((byte)18), (byte)2);
                    break;
                case -120:
                    host.mailComposer = new MailComposer(host, GameState.selectedFriend.id, GameState.selectedFriend.name);
                    return;
                case -118:
                    if (GameState.selectedFriend != null) {
                        GameState.pendingMessage = new PrivateMessage();
                        GameState.pendingMessage.senderId = GameState.player.id;
                        GameState.pendingMessage.senderName = GameState.player.name;
                        GameState.pendingMessage.receiverId = GameState.selectedFriend.id;
                        GameState.pendingMessage.receiverName = GameState.selectedFriend.name;
                        host.chatInput = new ChatInput(host, (byte)1,
                                new StringBuffer().append("[PRIVATE:").append(GameState.pendingMessage.receiverName).append("] ").toString(),
                                (byte)0);
                        return;
                    }
                    break;
                // Any trade left from before is cleared so the new session starts empty. This side
                // is marked as the initiator.
                case 3:
                    GameState.pendingAction = 1;
                    if (GameState.trade != null) {
                        System.out.println("-----Alert: you forget to clear last trade data.-----");
                        GameState.trade.clear();
                        GameState.trade = null;
                    }
                    GameState.trade = new TradeSession();
                    GameState.trade.initiator = true;
                    GameState.trade.partnerId = GameState.selectedFriend.id;
                    GameState.trade.partnerName = GameState.selectedFriend.name;
                    host.sendRequest((byte)0, true, true, (short)3030, GameState.connection);
                    return;
                case 4:
                    host.sendRequest((byte)0, true, true, (short)3039, GameState.connection);
                    return;
                case 10:
                    GameState.pendingAction = 1;
                    host.sendRequest((byte)0, true, true, (short)3054, GameState.connection);
                    return;
                default:
                    break;
            }
            // Chosen actions return here with selectedFriend still set, because their responses
            // may need it. Only an out-of-range index clears it.
            return;
        }
        GameState.selectedFriend = null;
    }

    public final void close() {
        // This resets shared paging and list state, so the next friend screen starts on page 1.
        // host.screen is cleared before goBack.
        GameState.friendIndex = 1;
        GameState.friendTotal = 1;
        if (GameState.friends != null) {
            GameState.friends.removeAllElements();
        }
        GameState.friends = null;
        host.screen = null;
        scrollBar = null;
        if (actions != null) {
            actions.removeAllElements();
        }
        actions = null;
        host.goBack();
    }

    public final void onConfirm(boolean confirmed) {
        if (confirmed) {
            host.sendRequest((byte)0, true, true, (short)3025, GameState.connection);
            return;
        }
        GameState.selectedFriend = null;
    }

    public final void onResponse(Response response, byte result) {
        if (response == null) {
            return;
        }
        switch (response.code) {
            case 3018:
                switch (result) {
                    case 1:
                        // This is the same teardown as close, but it moves to the add-friend
                        // screen instead of going back.
                        GameState.friendIndex = 1;
                        GameState.friendTotal = 1;
                        if (GameState.friends != null) {
                            GameState.friends.removeAllElements();
                        }
                        GameState.friends = null;
                        host.screen = null;
                        scrollBar = null;
                        if (actions != null) {
                            actions.removeAllElements();
                        }
                        actions = null;
                        host.screen = new FriendAddScreen(host);
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.message((byte)-1), (byte)0);
                        break;
                    default:
                        break;
                }
                break;
            case 3023:
                switch (result) {
                    case 1:
                        // After a page change the selection returns to the first row.
                        selectedIndex = 0;
                        savedPage = GameState.friendIndex;
                        update();
                        break;
                    case 2:
                        // page change failed, go back to the page shown before
                        GameState.friendIndex = savedPage;
                        host.dialog = new MessageBox(host, GameText.message((byte)-1), (byte)0);
                        break;
                    default:
                        break;
                }
                break;
            case 3025:
                switch (result) {
                    case 1:
                        // This removes the row at selectedIndex, so the selection must not move
                        // between the REMOVE confirmation and this response.
                        GameState.friends.removeElementAt(selectedIndex);
                        this.friendCount = (byte)GameState.friends.size();
                        GameAssets.bgLabelImage.getHeight();
                        GameAssets.bgBtnImage.getHeight();
                        GameAssets.bgLineImage.getHeight();
                        if (this.friendCount > rowsVisible) {
                            int contentHeight = this.friendCount * rowHeight;
                            scrollBar = new ScrollBar(rowsVisible * rowHeight, contentHeight);
                        } else {
                            scrollBar = null;
                        }
                        // If the removed friend was the last row, the selection moves up one row
                        // and the window scrolls back if that row is now above it. An emptied list
                        // leaves selectedIndex at 0.
                        if (selectedIndex >= this.friendCount && selectedIndex > 0) {
                            selectedIndex--;
                            if (selectedIndex < firstVisible) {
                                firstVisible--;
                                scrollOffset -= rowHeight;
                            }
                        }
                        update();
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.message((byte)-1), (byte)0);
                        break;
                    default:
                        break;
                }
                break;
            case 3030:
                switch (result) {
                    case 1:
                        GameState.pendingAction = 0;
                        GameState.tradeStep = 0;
                        if (GameState.tradeItems != null) {
                            GameState.tradeItems.removeAllElements();
                        }
                        // close runs first because it calls goBack. The waiting dialog and the
                        // 3032 request must come after it.
                        close();
                        host.dialog = new WaitingDialog(host, (byte)1);
                        host.sendRequest((byte)2, false, false, (short)3032, GameState.connection);
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.message((byte)-1), (byte)0);
                        break;
                    case 3:
                        host.dialog = new MessageBox(host, GameText.message((byte)43), (byte)0);
                        break;
                    case 4:
                        host.dialog = new MessageBox(host, GameText.message((byte)44), (byte)0);
                        break;
                    default:
                        break;
                }
                break;
            case 3039:
                switch (result) {
                    case 1:
                        GameState.selectedFriend = null;
                        host.dialog = new MessageBox(host, GameText.message((byte)60), (byte)0);
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.message((byte)-1), (byte)0);
                        break;
                    case 3:
                        host.dialog = new MessageBox(host, GameText.message((byte)43), (byte)0);
                        break;
                    case 4:
                        host.dialog = new MessageBox(host, GameText.message((byte)57), (byte)0);
                        break;
                    case 5:
                        host.dialog = new MessageBox(host, GameText.message((byte)56), (byte)0);
                        break;
                    case 6:
                        host.dialog = new MessageBox(host, GameText.message((byte)27), (byte)0);
                        break;
                    case 7:
                        host.dialog = new MessageBox(host, GameText.message((byte)58), (byte)0);
                        break;
                    case 8:
                        host.dialog = new MessageBox(host, GameText.message((byte)59), (byte)0);
                        break;
                    default:
                        break;
                }
                break;
            case 3050:
                switch (result) {
                    case 1:
                        // A confirmed private message is stored as sent, and the pending copy is
                        // dropped.
                        Messages.store((byte)1, GameState.pendingMessage);
                        GameState.pendingMessage = null;
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.message((byte)-1), (byte)0);
                        break;
                    default:
                        break;
                }
                break;
            case 3054:
                switch (result) {
                    case 1:
                        GameState.selectedFriend = null;
                        host.dialog = new MessageBox(host, GameText.message((byte)60), (byte)0);
                        return;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.message((byte)-1), (byte)0);
                        return;
                    case 3:
                        host.dialog = new MessageBox(host, GameText.prompt((byte)36), (byte)0);
                        return;
                    case 4:
                        host.dialog = new MessageBox(host, GameText.message((byte)73), (byte)0);
                        return;
                    case 5:
                        host.dialog = new MessageBox(host, GameText.message((byte)75), (byte)0);
                        return;
                    case 6:
                        host.dialog = new MessageBox(host, GameText.message((byte)74), (byte)0);
                        return;
                    case 7:
                        host.dialog = new MessageBox(host, GameText.message((byte)78), (byte)0);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    // rebuilds the detail text and the action menu for the selected friend
    public final void update() {
        // The actions are rebuilt only while selectedIndex points inside the list. Otherwise they
        // are emptied, which hides MENU and makes Select do nothing.
        if (GameState.friends != null && !GameState.friends.isEmpty() && selectedIndex < GameState.friends.size()) {
            Friend friend = (Friend)GameState.friends.elementAt(selectedIndex);
            if (actions == null) {
                actions = new Vector();
            } else {
                actions.removeAllElements();
            }
            // A new panel is made on every change of selection, so the text restarts for the newly
            // selected friend.
            detailPanel = new ScrollingText(Fonts.fontFor((byte)1, friend.online), friend.statusText, 176, 208);
            // Menu order is TALK, MAIL, TEAM, UNION, TRADE, REMOVE. TALK, TEAM and TRADE need the
            // friend to be online, and MAIL and REMOVE are always offered. The ids are the ones
            // handled in onMenuSelected.
            if (friend.online) {
                actions.addElement(new MenuItem("TALK", (byte)-118, true));
            }
            actions.addElement(new MenuItem("MAIL", (byte)-120, true));
            if (friend.online) {
                actions.addElement(new MenuItem("TEAM", (byte)4, true));
            }
            // UNION is offered only when the player belongs to a union and their role is not 3.
            if (GameState.player.unionId != 0 && GameState.player.unionRole != 3) {
                actions.addElement(new MenuItem("UNION", (byte)10, true));
            }
            if (friend.online) {
                actions.addElement(new MenuItem("TRADE", (byte)3, true));
            }
            actions.addElement(new MenuItem("REMOVE", (byte)-126, true));
        } else if (actions != null) {
            actions.removeAllElements();
            return;
        }
    }
}
