/*
 * Shows one page of the shared friend list in GameState.friends, with a selection cursor, a scroll
 * window and a popup of actions for the selected friend. Key presses move the cursor, change pages
 * or open the popup. onCommand turns a chosen action into a new screen or a server request, and
 * onMessage handles each reply by its protocol id and result code. The screen shares
 * GameState.currentPage, pageCount, friends and listEntry with the rest of the game, and reset
 * clears them before returning to the menu. update must run after any change to the selection or
 * the list, so the action menu and detail text match the selected row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// friend list screen
public final class FriendMenu extends BaseScreen {
    /**
     * Index into GameState.friends for the current page. Key handling keeps it from 0 to
     * friendCount - 1, and a removal keeps it in range too.
     */
    private byte selectedIndex = 0;
    /**
     * Last page number the server confirmed. Page requests change currentPage before they are
     * sent, so a failed 3023 or 3018 reply copies this value back.
     */
    private byte savedPage = GameState.currentPage;
    /**
     * firstVisible is the index of the top drawn row, rowsVisible is how many rows fit, and
     * rowHeight is the pixel height of one two-line row.
     */
    private byte friendCount,firstVisible,rowsVisible,rowHeight;
    /**
     * Pixel scroll position passed to the scroll bar. Every change to firstVisible moves this by
     * one rowHeight, and both reset to 0 together, so it always equals firstVisible * rowHeight.
     */
    private int scrollOffset;
    /**
     * Scrolling description for the selected row only. update rebuilds it each time the selection
     * changes.
     */
    private ScrollingText detailPanel;
    /**
     * Null when every row fits in the window. paint uses that to give rows the full width.
     */
    private ScrollBar scrollBar;
    /**
     * Actions offered for the selected friend. When this is null or empty, the MENU key is hidden
     * and fire does nothing.
     */
    private Vector actions;

    public FriendMenu(GameCanvas host_) {
        super(host_);
        // With no friends, every count stays 0 and paint shows the empty-list message.
        if (GameState.friends != null && !GameState.friends.isEmpty()) {
            friendCount = (byte)GameState.friends.size();
            // Two text lines plus spacing: with ascent 10 and descent 2 this gives 20 + 6 + 4 = 30
            // pixels.
            rowHeight = (byte)(Fonts.white.ascent * 2 + Fonts.white.descent * 3 + 4);
            // Space left in the 208-pixel area after two button bars, the label, the divider and
            // an 8-pixel margin, divided by rowHeight. For example, 208 - 40 - 16 - 2 - 8 = 142,
            // and 142 / 30 = 4 rows.
            rowsVisible = (byte)((208 - 2 * GameAssets.bgBtnImage.getHeight() - GameAssets.bgLabelImage.getHeight() - GameAssets.bgLineImage.getHeight() - 8) / (int)rowHeight);
            if (friendCount > rowsVisible) {
                // Built only when rows overflow the window. It takes the visible height and the
                // full content height, for example 4 * 30 and 6 * 30.
                scrollBar = new ScrollBar((int)rowsVisible * (int)rowHeight, (int)friendCount * (int)rowHeight);
            }
            // Builds the action menu and detail panel for row 0.
            update();
        }
    }

    public final void paint(Graphics g) {
        this.host.paintSelector(g, (byte)3, (byte)0);
        int y = 0;
        // The page header sits 3 pixels below the label image.
        y += GameAssets.bgLabelImage.getHeight() + 3;
        g.drawImage(GameAssets.arrowLabelImage, 126, y, 0);
        // The right arrow is the left arrow image mirrored. The '*' and '#' hints beside the
        // arrows match the paging keys in keyPressed.
        DrawUtil.drawTransformedImage(g, GameAssets.arrowLabelImage, 176 - GameAssets.arrowLabelImage.getWidth(), y, DrawUtil.FLIP_HORIZONTAL);
        Fonts.white.drawString(g, "*", 126 + GameAssets.arrowLabelImage.getWidth() - 2, y + (GameAssets.arrowLabelImage.getHeight() - Fonts.title.ascent) / 2, 8);
        Fonts.white.drawString(g, "#", 178 - GameAssets.arrowLabelImage.getWidth(), y + (GameAssets.arrowLabelImage.getHeight() - Fonts.title.ascent) / 2, 4);
        Fonts.white.drawString(g, new StringBuffer().append(GameState.currentPage).append("/").append(GameState.pageCount).toString(), 151, y + (14 - Fonts.white.ascent) / 2, 1);
        // An empty page draws only the message and BACK. Returning here skips the list and the
        // MENU key.
        if (this.friendCount == (byte)0) {
            Fonts.gray.drawString(g, "NO FRIEND", 88, 104, 1);
            this.host.paintButtons(g, null, "BACK", false);
            return;
        }
        // The list starts below the label, the button bar and the divider.
        y = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 4;
        int rowWidth = 172;
        if (scrollBar != null) {
            scrollBar.drawBar(g, 174 - GameAssets.scrollImage.getWidth(), y, scrollOffset);
            // Rows get narrower to leave the scroll bar's width plus a 2-pixel gap.
            rowWidth = 172 - (2 + GameAssets.scrollImage.getWidth());
        }
        // Stops at whichever comes first, the window end or the list end. For example,
        // firstVisible 3, rowsVisible 4 and friendCount 5 draw rows 3 and 4.
        for (byte row = this.firstVisible; row < (this.firstVisible + rowsVisible < friendCount ? this.firstVisible + rowsVisible : (int)friendCount); row++) {
            ListEntry friend = (ListEntry)GameState.friends.elementAt(row);
            if (selectedIndex == row) {
                // The highlight is shifted up by the font descent so it covers the text of the
                // row.
                DrawUtil.fillRect(g, 4608894, 2, y - Fonts.white.descent, rowWidth, rowHeight);
            }
            // online friends use the first icon frame, offline ones the second
            if (friend.usable) {
                // flagOlImage holds two frames side by side, each half the image width. The last
                // argument picks the frame.
                DrawUtil.drawClippedFrame(g, GameAssets.flagOlImage, 4, y + (rowHeight - GameAssets.flagOlImage.getHeight()) / 2, 2, GameAssets.flagOlImage.getWidth() / 2, GameAssets.flagOlImage.getHeight(), 0);
            } else {
                DrawUtil.drawClippedFrame(g, GameAssets.flagOlImage, 4, y + (rowHeight - GameAssets.flagOlImage.getHeight()) / 2, 2, GameAssets.flagOlImage.getWidth() / 2, GameAssets.flagOlImage.getHeight(), 1);
            }
            // Text starts after one icon frame plus its margins.
            int textX = 2 + (4 + GameAssets.flagOlImage.getWidth() / 2);
            Fonts.pickByState((byte)0, friend.usable).drawString(g, friend.title, textX, y, 4);
            String levelText = new StringBuffer().append("LV").append(friend.type).append(" - ").toString();
            Fonts.pickByState((byte)1, friend.usable).drawString(g, levelText, textX, y + Fonts.white.ascent + Fonts.white.descent, 4);
            // Measures the same "LVn - " prefix that was just drawn, so the description starts
            // right after it.
            int levelWidth = Fonts.white.textWidth(new StringBuffer().append("LV").append(friend.type).append(" - ").toString().toCharArray());
            // Only the selected row gets the scrolling panel. Other rows clip their description to
            // the width that is left.
            if (selectedIndex == row && detailPanel != null) {
                detailPanel.drawScroll(g, textX + levelWidth, y + Fonts.white.ascent + Fonts.white.descent, rowWidth - 4 - GameAssets.flagOlImage.getWidth() / 2 - levelWidth);
            } else {
                Fonts.pickByState((byte)1, friend.usable)
                        .drawStringClipped(g, friend.description, textX + levelWidth, y + Fonts.white.ascent + Fonts.white.descent, textX + levelWidth, rowWidth - 4 - GameAssets.flagOlImage.getWidth() / 2 - levelWidth,
                        4);
            }
            // power (the class) is 1-based. A value of 0 would index -1 and throw.
            Fonts.pickByState((byte)2, friend.usable).drawString(g, GameText.classNames[friend.power - 1], 172 - GameAssets.scrollImage.getWidth(), y, 8);
            y += rowHeight;
        }
        // Shows MENU under the same condition that lets fire open the popup.
        if (actions != null && !actions.isEmpty()) {
            this.host.paintButtons(g, "MENU", "BACK", false);
            return;
        }
        this.host.paintButtons(g, null, "BACK", false);
    }

    public final void keyPressed(int key) {
        if (Fonts.isThreeCode(key)) {
            // Key 3 asks for the mail list's first page (3018). A successful reply opens
            // MailListScreen; a failed one puts this list's page back.
            GameState.currentPage = 1;
            host.request((byte)0, true, true, (short)3018, GameState.serverUrl);
            return;
        }
        // '*' and '#' switch between friend list pages
        if (Fonts.isStarCode(key)) {
            // On the first page '*' falls through and does nothing. '#' does the same on the last
            // page.
            if (GameState.currentPage > 1) {
                GameState.currentPage--;
                // currentPage is already changed here. A success reply sets savedPage to it, and a
                // failure reply restores the old value.
                host.request((byte)0, true, true, (short)3023, GameState.serverUrl);
                return;
            }
        } else if (Fonts.isHashCode(key)) {
            if (GameState.currentPage < GameState.pageCount) {
                GameState.currentPage++;
                host.request((byte)0, true, true, (short)3023, GameState.serverUrl);
                return;
            }
        } else if (Fonts.isUp(key, false)) {
            // When the selection moves above the window, the window scrolls up one row.
            if (selectedIndex > 0) {
                selectedIndex--;
                if (selectedIndex < firstVisible) {
                    firstVisible--;
                    scrollOffset -= rowHeight;
                }
                update();
                return;
            }
        } else if (Fonts.isDown(key, false)) {
            if (selectedIndex < friendCount - 1) {
                selectedIndex++;
                // For example, with rowsVisible 4 and firstVisible 0, moving from row 3 to row 4
                // gives 4 >= 4, so the window shifts to start at row 1.
                if (selectedIndex >= firstVisible + rowsVisible) {
                    firstVisible++;
                    scrollOffset += rowHeight;
                }
                update();
                return;
            }
        } else if (Fonts.isFire(key, false)) {
            if (actions != null && !actions.isEmpty()) {
                // onCommand and the response handlers act on GameState.listEntry, so it
                // has to be set before the popup opens. onCommand ignores any choice while it
                // is null.
                GameState.listEntry = (ListEntry)GameState.friends.elementAt(selectedIndex);
                // The popup lists the same actions vector. onCommand treats its argument as an
                // index into it.
                host.selectList = new ItemMenu(host, Fonts.title, null, actions, true, true);
                return;
            }
        } else if (Fonts.isBack(key)) {
            // BACK drops all list state and leaves the screen.
            reset();
        }
    }

    public final void keyReleased(int key) {}

    public final void onCommand(byte index) {
        if (GameState.listEntry == null) {
            return;
        }
        // An index outside the action list falls through to clear listEntry.
        if (actions != null && index < actions.size()) {
            MenuItem item;
            // These command ids are the ones update gives to the menu items.
            switch ((item = (MenuItem)actions.elementAt(index)).commandId) {
                // REMOVE only opens a confirmation. onVisibilityChange sends 3025 or clears the selection.
                // The break leads to the return below, so the selected friend is kept while the
                // dialog is open.
                case -126:
                    host.dialog = new MessageBox(host, GameText.getPromptMessage((byte)18), (byte)2);
                    break;
                case -120:
                    // MAIL opens the compose overlay addressed with the friend's index and name.
                    host.overlay = new MailComposeScreen(host, GameState.listEntry.index, GameState.listEntry.title);
                    return;
                case -118:
                    if (GameState.listEntry != null) {
                        // TALK builds a record that pairs our character's id and label with the
                        // friend's index and name. The chat composer starts prefilled with a
                        // "[PRIVATE:name] " tag. When a 3050 reply succeeds, this record goes to
                        // ChatChannels and is then cleared.
                        GameState.recordInfo = new RecordInfo();
                        GameState.recordInfo.count = GameState.mainCharacter.id;
                        GameState.recordInfo.label = GameState.mainCharacter.label;
                        GameState.recordInfo.level = GameState.listEntry.index;
                        GameState.recordInfo.description = GameState.listEntry.title;
                        host.subPanel = new MessageComposerScreen(host, (byte)1,
                                new StringBuffer().append("[PRIVATE:").append(GameState.recordInfo.description).append("] ").toString(),
                                (byte)0);
                        return;
                    }
                    break;
                // TRADE: a leftover session is cleared before a new one is made. The new session
                // stores the friend's index in weight and the friend's name in label, then request
                // 3030 is sent.
                case 3:
                    GameState.replyFlag = 1;
                    if (GameState.trade != null) {
                        System.out.println("-----Alert: you forget to clear last trade data.-----");
                        GameState.trade.clearAll();
                        GameState.trade = null;
                    }
                    GameState.trade = new TradeSession();
                    GameState.trade.enabled = true;
                    GameState.trade.weight = GameState.listEntry.index;
                    GameState.trade.label = GameState.listEntry.title;
                    host.request((byte)0, true, true, (short)3030, GameState.serverUrl);
                    return;
                case 4:
                    // TEAM sends request 3039. Its reply clears listEntry only on success.
                    host.request((byte)0, true, true, (short)3039, GameState.serverUrl);
                    return;
                case 10:
                    // UNION sets replyFlag like TRADE does, then sends request 3054.
                    GameState.replyFlag = 1;
                    host.request((byte)0, true, true, (short)3054, GameState.serverUrl);
                    return;
                default:
                    break;
            }
            // Chosen actions return here with listEntry still set, because their responses
            // may need it. Only an out-of-range index clears it.
            return;
        }
        GameState.listEntry = null;
    }

    public final void reset() {
        // This resets shared paging and list state, so the next friend screen starts on page 1.
        // host.panel is cleared before returnToMenu.
        GameState.currentPage = 1;
        GameState.pageCount = 1;
        if (GameState.friends != null) {
            GameState.friends.removeAllElements();
        }
        GameState.friends = null;
        host.panel = null;
        scrollBar = null;
        if (actions != null) {
            actions.removeAllElements();
        }
        actions = null;
        host.returnToMenu();
    }

    /**
     * Called with the answer to the REMOVE dialog. Yes sends 3025, and no drops the selected
     * friend so later commands are ignored.
     */
    public final void onVisibilityChange(boolean confirmed) {
        if (confirmed) {
            host.request((byte)0, true, true, (short)3025, GameState.serverUrl);
            return;
        }
        GameState.listEntry = null;
    }

    /**
     * Dispatches on protocol id, then on result code. 1 means success, 2 shows the general error,
     * and other codes show specific messages. Unknown ids and codes are ignored.
     */
    public final void onMessage(ServerRequest response, byte result) {
        if (response == null) {
            return;
        }
        switch (response.protocolId) {
            case 3018:
                switch (result) {
                    case 1:
                        // This is the same teardown as reset, but it moves to the mail list
                        // screen instead of going back; the page count is the mail reply's.
                        GameState.currentPage = 1;
                        if (GameState.friends != null) {
                            GameState.friends.removeAllElements();
                        }
                        GameState.friends = null;
                        host.panel = null;
                        scrollBar = null;
                        if (actions != null) {
                            actions.removeAllElements();
                        }
                        actions = null;
                        // The mail list becomes the panel only after this screen's state is
                        // released.
                        host.panel = new MailListScreen(host);
                        break;
                    case 2:
                        GameState.currentPage = savedPage;
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
                        break;
                    default:
                        break;
                }
                break;
            case 3023:
                switch (result) {
                    case 1:
                        // After a page change the selection returns to the first row, and the
                        // row count and scroll bar follow the new page.
                        selectedIndex = 0;
                        firstVisible = 0;
                        scrollOffset = 0;
                        // Rereads the list size because the new page can hold a different number
                        // of friends.
                        friendCount = (byte)GameState.friends.size();
                        scrollBar = friendCount > rowsVisible ? new ScrollBar(rowsVisible * rowHeight, friendCount * rowHeight) : null;
                        // The new page is now confirmed, so later failures fall back to it.
                        savedPage = GameState.currentPage;
                        update();
                        break;
                    case 2:
                        // page change failed, go back to the page shown before
                        GameState.currentPage = savedPage;
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
                        break;
                    default:
                        break;
                }
                break;
            case 3025:
                switch (result) {
                    case 1:
                        // The removed friend is dropped from the local list instead of fetching
                        // the page again. The count and scroll bar then follow the shorter list.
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
                        // and the window scrolls back if it now runs past the end of the list. An
                        // emptied list leaves selectedIndex at 0.
                        if (selectedIndex >= this.friendCount && selectedIndex > 0) {
                            selectedIndex--;
                            if (firstVisible > 0 && firstVisible + rowsVisible > this.friendCount) {
                                firstVisible--;
                                scrollOffset -= rowHeight;
                            }
                        }
                        update();
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
                        break;
                    default:
                        break;
                }
                break;
            case 3030:
                switch (result) {
                    case 1:
                        // A successful trade start resets the reply flag, the pending count and
                        // the chat log before leaving the screen.
                        GameState.replyFlag = 0;
                        GameState.pendingCount = 0;
                        if (GameState.chatLog != null) {
                            GameState.chatLog.removeAllElements();
                        }
                        // reset runs first because it calls returnToMenu. The waiting dialog and the
                        // 3032 request must come after it.
                        reset();
                        host.dialog = new WaitingAlert(host, (byte)1);
                        host.request((byte)2, false, false, (short)3032, GameState.serverUrl);
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
                        break;
                    case 3:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)43), (byte)0);
                        break;
                    case 4:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)44), (byte)0);
                        break;
                    default:
                        break;
                }
                break;
            case 3039:
                switch (result) {
                    case 1:
                        // Only a successful TEAM reply clears the selected friend. Every error
                        // keeps it.
                        GameState.listEntry = null;
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)60), (byte)0);
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
                        break;
                    case 3:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)43), (byte)0);
                        break;
                    case 4:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)57), (byte)0);
                        break;
                    case 5:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)56), (byte)0);
                        break;
                    case 6:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)27), (byte)0);
                        break;
                    case 7:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)58), (byte)0);
                        break;
                    case 8:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)59), (byte)0);
                        break;
                    default:
                        break;
                }
                break;
            case 3050:
                switch (result) {
                    case 1:
                        // Passes the record built by TALK to ChatChannels, then drops it.
                        ChatChannels.addMessage((byte)1, GameState.recordInfo);
                        GameState.recordInfo = null;
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
                        break;
                    default:
                        break;
                }
                break;
            case 3054:
                switch (result) {
                    case 1:
                        GameState.listEntry = null;
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)60), (byte)0);
                        return;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
                        return;
                    case 3:
                        host.dialog = new MessageBox(host, GameText.getPromptMessage((byte)36), (byte)0);
                        return;
                    case 4:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)73), (byte)0);
                        return;
                    case 5:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)75), (byte)0);
                        return;
                    case 6:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)74), (byte)0);
                        return;
                    case 7:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)78), (byte)0);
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
        // An empty list or a selection past its end leaves an empty action list, which hides MENU
        // and disables fire. detailPanel is left unchanged.
        if (GameState.friends != null && !GameState.friends.isEmpty() && selectedIndex < GameState.friends.size()) {
            ListEntry friend = (ListEntry)GameState.friends.elementAt(selectedIndex);
            if (actions == null) {
                actions = new Vector();
            } else {
                actions.removeAllElements();
            }
            // Uses the same font as the row's description line, so the scrolling text matches the
            // drawn row.
            detailPanel = new ScrollingText(Fonts.pickByState((byte)1, friend.usable), friend.description, 176, 208);
            // Menu order is TALK, MAIL, TEAM, UNION, TRADE, REMOVE. TALK, TEAM and TRADE need the
            // friend to be online, and MAIL and REMOVE are always offered. The ids are the ones
            // handled in onCommand.
            if (friend.usable) {
                actions.addElement(new MenuItem("TALK", (byte)-118, true));
            }
            actions.addElement(new MenuItem("MAIL", (byte)-120, true));
            if (friend.usable) {
                actions.addElement(new MenuItem("TEAM", (byte)4, true));
            }
            // UNION depends on our own character's kind and flag, not on the friend.
            if (GameState.mainCharacter.kind != 0 && GameState.mainCharacter.flag != 3) {
                actions.addElement(new MenuItem("UNION", (byte)10, true));
            }
            if (friend.usable) {
                actions.addElement(new MenuItem("TRADE", (byte)3, true));
            }
            actions.addElement(new MenuItem("REMOVE", (byte)-126, true));
        } else if (actions != null) {
            actions.removeAllElements();
            return;
        }
    }
}
