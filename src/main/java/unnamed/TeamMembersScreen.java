/*
 * Lists the members held in the shared GameState.memberList, keeps a highlighted row and a
 * scrolled window over it, and offers per-member actions. Which actions appear depends on whether
 * the row is the player's own entry, on the player's flag and on the row's slot. Keys and menu
 * commands only send numbered requests through host.request; replies arrive in onMessage, which
 * edits the shared list, the paging fields or GameState.listEntry and then calls rebuildMenu to
 * refresh memberCount, the menu and the scroll bar. Actions that need a confirmation store a code
 * in pendingAction and show a MessageBox, and onVisibilityChange sends the matching request when
 * the screen is shown again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Shows one page of union members from GameState.memberList, visibleRows at a time, with an action
 * menu for the selected member. Paging goes through the server: currentPage and pageCount live in
 * GameState, and every page change sends request 3052.
 */
public final class TeamMembersScreen extends BaseScreen {
    /**
     * Number of rows that fit between the header and the buttons; computed only in the
     * constructor, and it stays 0 when the list was empty at that time.
     */
    private byte visibleRows;
    /**
     * Cached size of memberList, kept in a byte so only sizes up to 127 keep their value;
     * rebuildMenu refreshes it, and sets 0 when the list is empty or the selection lies past its
     * end.
     */
    private byte memberCount;
    /**
     * Pixel height of one two-line row, also the unit for the scroll bar sizes and step.
     */
    private byte rowHeight;
    /**
     * Index of the first drawn row; the window runs from topIndex to topIndex + visibleRows, cut
     * off at memberCount.
     */
    private byte topIndex;
    /**
     * Index into memberList of the highlighted row; the fire key copies that entry into
     * GameState.listEntry for onCommand.
     */
    private byte selectedIndex;
    /**
     * Last page the server accepted, written back into GameState.currentPage when a 3052 page
     * request fails.
     */
    private byte savedPage;
    /**
     * Confirmation waiting for onVisibilityChange, as set by onCommand: 1 for CONFER OFFICER, 2
     * for DISMISS OFFICER, 3 for REMOVE, 4 for LEAVE and 5 for DISSOLVE.
     */
    private byte pendingAction;
    /**
     * Bar position, moved by rowHeight * visibleRows / memberCount for each row scrolled, so
     * rowHeight 30, 4 visible rows and 10 members give 12 pixels per step.
     */
    private int scrollOffset;
    /**
     * Scrolling text of the selected entry's description, drawn instead of the clipped description
     * on the highlighted row.
     */
    private ScrollingText memberCard;
    /**
     * Actions for the selected entry; their positions in this list are the command ids that
     * onCommand receives.
     */
    private Vector menuItems;
    /**
     * Present only while memberCount exceeds visibleRows.
     */
    private ScrollBar scrollBar;

    public TeamMembersScreen(GameCanvas host) {
        super(host);
        this.selectedIndex = 0;
        // The page shown when the screen opens becomes the rollback point for a failed page
        // change.
        this.savedPage = GameState.currentPage;
        // With no members, row geometry, menu and scroll bar stay unset, so paint draws no rows
        // and the fire key does nothing.
        if (GameState.memberList == null || GameState.memberList.isEmpty()) {
            return;
        }
        this.memberCount = (byte) GameState.memberList.size();
        // each row holds two text lines
        this.rowHeight = (byte) (Fonts.pickByState((byte) 0, true).ascent * 2 + Fonts.pickByState((byte) 0, true).descent * 3 + 4);
        // Space left under the label image, two button images, the line image and a 4-pixel gap,
        // divided by rowHeight and floored: with images 20, 16 and 4 pixels high and rowHeight 30,
        // (208 - 20 - 32 - 4 - 4) / 30 = 4 rows.
        this.visibleRows = (byte) ((208 - GameAssets.bgLabelImage.getHeight() - GameAssets.bgBtnImage.getHeight() * 2 - GameAssets.bgLineImage.getHeight() - 4)/this.rowHeight);
        if (this.memberCount > this.visibleRows) {
            this.scrollBar = new ScrollBar(this.visibleRows*this.rowHeight, this.memberCount*this.rowHeight);
        }
        // Builds the menu and memberCard for row 0 and recreates the scroll bar with the same
        // sizes.
        this.rebuildMenu();
    }

    public final void paint(Graphics graphics) {
        this.host.paintSelector(graphics, (byte) 5, (byte) 1);
        int headerY = 0;
        headerY += GameAssets.bgLabelImage.getHeight() + 3;
        // Paging header: a left arrow at x 126 and a mirrored right arrow ending at x 176, marked
        // with the star and hash keys that change page, with the current/total page text between
        // them at x 151.
        graphics.drawImage(GameAssets.arrowLabelImage, 126, headerY, 0);
        DrawUtil.drawTransformedImage(graphics, GameAssets.arrowLabelImage, 176 - GameAssets.arrowLabelImage.getWidth(), headerY, DrawUtil.FLIP_HORIZONTAL);
        Fonts.white.drawString(graphics, "*", 126 + GameAssets.arrowLabelImage.getWidth() - 2, headerY + (GameAssets.arrowLabelImage.getHeight() - Fonts.white.ascent)/2, 8);
        Fonts.white.drawString(graphics, "#", 178 - GameAssets.arrowLabelImage.getWidth(), headerY + (GameAssets.arrowLabelImage.getHeight() - Fonts.white.ascent)/2, 4);
        Fonts.white.drawString(graphics, new StringBuffer().append(GameState.currentPage).append("/").append(GameState.pageCount).toString(), 151, headerY + (14 - Fonts.white.ascent)/2, 1);
        // Rows start below the label, button and line images plus 4 pixels, the same stack the
        // constructor subtracted when sizing visibleRows.
        int rowY = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 4;
        int rowRight = 172;
        if (this.scrollBar != null) {
            this.scrollBar.drawBar(graphics, 174 - GameAssets.scrollImage.getWidth(), rowY, this.scrollOffset);
            // Narrowing rowRight keeps the highlight and the row text clear of the bar.
            rowRight = 172 - (2 + GameAssets.scrollImage.getWidth());
        }
        byte i;
        // The bound is the smaller of topIndex + visibleRows and memberCount, so a short page
        // stops at its last member.
        for(i = this.topIndex; i < ((this.topIndex + this.visibleRows < this.memberCount)? this.topIndex + this.visibleRows : this.memberCount); i++) {
            ListEntry entry = (ListEntry) GameState.memberList.elementAt(i);
            if (this.selectedIndex == i) {
                DrawUtil.fillRect(graphics, 4608894, 2, rowY - Fonts.white.descent, rowRight, this.rowHeight);
            }
            // flagOlImage holds two frames side by side, each half its width; frame 0 marks usable
            // entries and frame 1 the others.
            if (entry.usable) {
                DrawUtil.drawClippedFrame(graphics, GameAssets.flagOlImage, 4, rowY + (this.rowHeight - GameAssets.flagOlImage.getHeight())/2, 2, GameAssets.flagOlImage.getWidth()/2, GameAssets.flagOlImage.getHeight(), 0);
            } else {
                DrawUtil.drawClippedFrame(graphics, GameAssets.flagOlImage, 4, rowY + (this.rowHeight - GameAssets.flagOlImage.getHeight())/2, 2, GameAssets.flagOlImage.getWidth()/2, GameAssets.flagOlImage.getHeight(), 1);
            }
            // Text starts right of the flag frame, at 2 + 4 + half the flag width.
            int textX = 2 + (4 + GameAssets.flagOlImage.getWidth()/2);
            Fonts.pickByState((byte) 0, entry.usable).drawString(graphics, entry.title, textX, rowY, 4);
            String levelText = new StringBuffer().append("LV").append(entry.type).append(" - ").toString();
            // Second line: the level prefix, then the description in the width left after it.
            Fonts.pickByState((byte) 1, entry.usable).drawString(graphics, levelText, textX, rowY + Fonts.white.ascent + Fonts.white.descent, 4);
            textX += Fonts.white.textWidth(levelText.toCharArray());
            if (this.selectedIndex == i && this.memberCard != null) {
                // Available width is rowRight less the flag column less the prefix width (textX
                // minus the text start), so a 40-pixel prefix leaves 40 fewer pixels for the
                // description.
                this.memberCard.drawScroll(graphics, textX, rowY + Fonts.white.ascent + Fonts.white.descent, rowRight - 4 - GameAssets.flagOlImage.getWidth()/2 - (textX - 2 - (4 + GameAssets.flagOlImage.getWidth()/2)));
            } else {
                Fonts.pickByState((byte) 1, entry.usable).drawStringClipped(graphics, entry.description, textX, rowY + Fonts.white.ascent + Fonts.white.descent, textX, rowRight - 4 - GameAssets.flagOlImage.getWidth()/2 - (textX - 2 - (4 + GameAssets.flagOlImage.getWidth()/2)), 4);
            }
            // classNames is indexed by power - 1, so power must lie between 1 and the array
            // length.
            Fonts.pickByState((byte) 2, entry.usable).drawString(graphics, GameText.classNames[entry.power - 1], 172 - GameAssets.scrollImage.getWidth(), rowY, 8);
            rowY += this.rowHeight;
        }
        // MENU is offered only when rebuildMenu produced actions for the selected entry.
        if (this.menuItems != null && !this.menuItems.isEmpty()) {
            this.host.paintButtons(graphics, "MENU", "BACK", false);
        } else {
            this.host.paintButtons(graphics, null, "BACK", false);
        }
    }

    public final void keyPressed(int keyCode) {
        // Key 1 sends 3051; a type 1 reply resets this screen and opens UnionInfoScreen.
        if (Fonts.isOneCode(keyCode)) {
            host.request((byte) 0, true, true, (short) 3051, GameState.serverUrl);
        } else if (Fonts.isStarCode(keyCode)) {
            // currentPage changes before 3052 is sent; a type 2 reply puts savedPage back, and a
            // type 1 reply makes the new page the saved one.
            if (GameState.currentPage > 1) {
                GameState.currentPage--;
                host.request((byte) 0, true, true, (short) 3052, GameState.serverUrl);
            }
        } else if (Fonts.isHashCode(keyCode)) {
            // Stops at pageCount, so on page 3 of 3 the hash key sends nothing.
            if (GameState.currentPage < GameState.pageCount) {
                GameState.currentPage++;
                host.request((byte) 0, true, true, (short) 3052, GameState.serverUrl);
            }
        } else if (Fonts.isUp(keyCode, false)) {
            if (this.selectedIndex > 0) {
                this.selectedIndex--;
                // The window scrolls only when the selection passes its top edge, and the bar
                // moves back by one row's share.
                if (this.selectedIndex < this.topIndex) {
                    this.topIndex--;
                    this.scrollOffset -= this.rowHeight * this.visibleRows/this.memberCount;
                }
                // The menu depends on the selected entry, so it is rebuilt after every move.
                this.rebuildMenu();
            }
        } else if (Fonts.isDown(keyCode, false)) {
            if (this.selectedIndex < this.memberCount - 1) {
                this.selectedIndex++;
                // Example: with topIndex 0 and 4 visible rows, moving from row 3 to row 4 shifts
                // topIndex to 1.
                if (this.selectedIndex >= this.topIndex + this.visibleRows) {
                    this.topIndex++;
                    this.scrollOffset += this.rowHeight * this.visibleRows/this.memberCount;
                }
                this.rebuildMenu();
            }
        } else if (Fonts.isFire(keyCode, false)) {
            if (this.menuItems != null && !this.menuItems.isEmpty()) {
                // Stores the selected entry for onCommand, which returns at once while listEntry
                // is null.
                GameState.listEntry = (ListEntry) GameState.memberList.elementAt(this.selectedIndex);
                this.host.selectList = new ItemMenu(this.host, Fonts.white, null, this.menuItems, true, true);
            }
        } else if (Fonts.isBack(keyCode)) {
            // reset empties the shared list and the paging fields but leaves listEntry, so it is
            // cleared here before returning to the menu.
            this.reset();
            if (GameState.memberList != null) {
                GameState.memberList.removeAllElements();
            }
            GameState.memberList = null;
            GameState.listEntry = null;
            this.host.returnToMenu();
        }
    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * commandId is a position in menuItems; the item found there carries the action id switched on
     * below. A position out of range clears listEntry and does nothing.
     */
    public final void onCommand(byte commandId) {
        MenuItem item;
        if (GameState.listEntry == null) {
            return;
        }
        if (this.menuItems == null || commandId >= this.menuItems.size()) {
            GameState.listEntry = null;
            return;
        }
        switch ((item = (MenuItem) this.menuItems.elementAt(commandId)).commandId) {
            // REMOVE only shows a confirmation here; onVisibilityChange sends 3054 for
            // pendingAction 3.
            case -126:
                this.pendingAction = 3;
                this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 29), (byte) 2);
                return;
            case -120:
                // MAIL opens a compose overlay addressed by the entry's index and title; no
                // request is sent here.
                this.host.overlay = new MailComposeScreen(this.host, GameState.listEntry.index, GameState.listEntry.title);
                return;
            case -118:
                if (GameState.listEntry == null) {
                    return;
                }
                // recordInfo holds the player's own id and name plus the target's index and
                // title. It is sent and cleared when 3050 succeeds.
                GameState.recordInfo = new RecordInfo();
                GameState.recordInfo.count = GameState.mainCharacter.id;
                GameState.recordInfo.label = GameState.mainCharacter.label;
                GameState.recordInfo.level = GameState.listEntry.index;
                GameState.recordInfo.description = GameState.listEntry.title;
                // The composer text starts with a private tag naming the target, for example
                // "[PRIVATE:Name] ".
                this.host.subPanel = new MessageComposerScreen(this.host, (byte) 1, new StringBuffer().append("[PRIVATE:").append(GameState.recordInfo.description).append("] ").toString(), (byte) 0);
                return;
            case -116:
                // FIREND sends 3024; its replies only show messages, and type 1 also clears
                // listEntry.
                this.host.request((byte) 0, true, true, (short) 3024, GameState.serverUrl);
                return;
            case 3:
                // TRADE sets replyFlag 1, clears and replaces any leftover trade session with one
                // holding the target's index and title, then sends 3030.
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
                this.host.request((byte) 0, true, true, (short) 3030, GameState.serverUrl);
                return;
            case 4:
                // TEAM sends 3039 for the stored entry.
                this.host.request((byte) 0, true, true, (short) 3039, GameState.serverUrl);
                return;
            case 6:
                // Codes 6, 7, 8 and 9 set pendingAction to 4, 5, 1 and 2 in turn and show a
                // prompt; the request follows in onVisibilityChange.
                this.pendingAction = 4;
                this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 40), (byte) 2);
                return;
            case 7:
                this.pendingAction = 5;
                this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 39), (byte) 2);
                return;
            case 8:
                this.pendingAction = 1;
                this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 37), (byte) 2);
                return;
            case 9:
                this.pendingAction = 2;
                this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 38), (byte) 2);
                return;
            default:
                return;
        }
    }

    /**
     * Returns paging to page 1 of 1, removes this screen from host.panel, and empties and drops
     * the menu and the shared member list. It neither clears listEntry nor changes screen; callers
     * do that.
     */
    public final void reset() {
        GameState.currentPage = 1;
        GameState.pageCount = 1;
        this.host.panel = null;
        this.scrollBar = null;
        if (this.menuItems != null) {
            this.menuItems.removeAllElements();
        }
        this.menuItems = null;
        if (GameState.memberList != null) {
            GameState.memberList.removeAllElements();
        }
        GameState.memberList = null;
    }

    /**
     * Sends the request for the confirmation chosen in onCommand each time the screen becomes
     * visible; hiding does nothing, and pendingAction 0 sends nothing.
     */
    public final void onVisibilityChange(boolean visible) {
        if (!visible) {
            return;
        }
        switch (this.pendingAction) {
            case 1:
                // replyFlag tells the 3055 reply which slot to give the entry: 1 makes it slot 2
                // and 0 makes it slot 3, which swaps CONFER OFFICER and DISMISS OFFICER in the
                // menu.
                GameState.replyFlag = 1;
                this.host.request((byte) 0, true, true, (short) 3055, GameState.serverUrl);
                return;
            case 2:
                GameState.replyFlag = 0;
                this.host.request((byte) 0, true, true, (short) 3055, GameState.serverUrl);
                return;
            case 3:
                GameState.replyFlag = 0;
                this.host.request((byte) 0, true, true, (short) 3054, GameState.serverUrl);
                return;
            case 4:
            case 5:
                // LEAVE and DISSOLVE share 3056; the reply handler picks between leaving the union
                // and removing the row.
                this.host.request((byte) 0, true, true, (short) 3056, GameState.serverUrl);
                return;
            default:
                return;
        }
    }

    /**
     * Handles replies by protocol id and result type. In every branch type 2 shows the generic
     * message -1 and unknown types are ignored; replies that leave the screen call reset first.
     */
    public final void onMessage(ServerRequest request, byte type) {
        if (request == null) {
            return;
        }
        switch (request.protocolId) {
            case 3018:
                switch (type) {
                    case 1:
                        // Clears the same state that reset does, then opens MailListScreen as the
                        // panel.
                        GameState.currentPage = 1;
                        GameState.pageCount = 1;
                        if (GameState.memberList != null) {
                            GameState.memberList.removeAllElements();
                        }
                        GameState.memberList = null;
                        this.host.panel = null;
                        this.scrollBar = null;
                        if (this.menuItems != null) {
                            this.menuItems.removeAllElements();
                        }
                        this.menuItems = null;
                        this.host.panel = new MailListScreen(this.host);
                        return;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                    default:
                        return;
                }
            case 3024:
                switch (type) {
                    case 1:
                        GameState.listEntry = null;
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 28), (byte) 0);
                        return;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 29), (byte) 0);
                        return;
                    case 4:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 27), (byte) 0);
                        return;
                    case 5:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 31), (byte) 0);
                        return;
                    default:
                        return;
                }
            case 3030:
                switch (type) {
                    case 1:
                        // On type 1, replyFlag, pendingCount and the chat log are cleared, the
                        // screen is left, a WaitingAlert is shown and 3032 is sent with different
                        // request flags.
                        GameState.replyFlag = 0;
                        GameState.pendingCount = 0;
                        if (GameState.chatLog != null) {
                            GameState.chatLog.removeAllElements();
                        }
                        this.reset();
                        GameState.listEntry = null;
                        this.host.returnToMenu();
                        this.host.dialog = new WaitingAlert(this.host, (byte) 1);
                        this.host.request((byte) 2, false, false, (short) 3032, GameState.serverUrl);
                        return;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 43), (byte) 0);
                        return;
                    case 4:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 44), (byte) 0);
                        return;
                    default:
                        return;
                }
            case 3039:
                switch (type) {
                    case 1:
                        GameState.listEntry = null;
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 60), (byte) 0);
                        return;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 43), (byte) 0);
                        return;
                    case 4:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 57), (byte) 0);
                        return;
                    case 5:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 56), (byte) 0);
                        return;
                    case 6:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 27), (byte) 0);
                        return;
                    case 7:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 58), (byte) 0);
                        return;
                    case 8:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 59), (byte) 0);
                        return;
                    default:
                        return;
                }
            case 3050:
                switch (type) {
                    case 1:
                        ChatChannels.addMessage((byte) 1, GameState.recordInfo);
                        GameState.recordInfo = null;
                        return;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                    default:
                        return;
                }
            case 3051:
                switch (type) {
                    case 1:
                        this.reset();
                        // reset runs before the new panel is assigned, since reset sets host.panel
                        // to null.
                        this.host.panel = new UnionInfoScreen(this.host);
                        return;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        this.reset();
                        this.host.returnToMenu();
                        // Type 3 also zeroes the player's kind and flag, as 3052 type 3 does here
                        // and in UnionInfoScreen.
                        GameState.mainCharacter.kind = 0;
                        GameState.mainCharacter.flag = 0;
                        this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 36), (byte) 0);
                        return;
                    default:
                        return;
                }
            case 3052:
                switch (type) {
                    case 1:
                        // A new page restarts the window, selection and bar at the top, and
                        // becomes the rollback point for the next page change.
                        this.topIndex = 0;
                        this.selectedIndex = 0;
                        this.scrollOffset = 0;
                        this.savedPage = GameState.currentPage;
                        // rebuildMenu recounts memberList and recreates or drops the scroll bar
                        // for the new page size.
                        this.rebuildMenu();
                        return;
                    case 2:
                        // Undoes the page step made in keyPressed.
                        GameState.currentPage = this.savedPage;
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        this.reset();
                        this.host.returnToMenu();
                        GameState.mainCharacter.kind = 0;
                        GameState.mainCharacter.flag = 0;
                        this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 36), (byte) 0);
                        return;
                    default:
                        return;
                }
            case 3054:
                switch (type) {
                    case 1:
                        // Removes the selected row; if it was the last, the selection steps back,
                        // so removing index 6 from 7 rows leaves index 5 selected.
                        GameState.memberList.removeElementAt(this.selectedIndex);
                        if (this.selectedIndex >= GameState.memberList.size() && this.selectedIndex > 0) {
                            --this.selectedIndex;
                        }
                        // rebuildMenu runs first so that memberCount holds the new size for the
                        // window check and the division below.
                        this.rebuildMenu();
                        // The window moves up one row when it now runs past the end of the list.
                        if (this.topIndex > 0 && this.topIndex + this.visibleRows > this.memberCount) {
                            --this.topIndex;
                        }
                        if (this.memberCount > 0) {
                            // Bar position is rebuilt from topIndex: rowHeight 30, 4 visible rows
                            // and 8 members give 15 per row, so topIndex 3 gives 45. An emptied
                            // list has memberCount 0 and takes the 0 path, avoiding a division by
                            // zero.
                            this.scrollOffset = this.topIndex*(this.rowHeight*this.visibleRows/this.memberCount);
                            return;
                        }
                        this.scrollOffset = 0;
                        return;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 36), (byte) 0);
                        return;
                    case 4:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 73), (byte) 0);
                        return;
                    case 5:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 75), (byte) 0);
                        return;
                    case 6:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 74), (byte) 0);
                        return;
                    default:
                        return;
                }
            case 3055:
                switch (type) {
                    case 1:
                        if (GameState.replyFlag == 0) {
                            // The slot comes from the replyFlag set in onVisibilityChange and is
                            // written to GameState.listEntry, the entry stored when the menu was
                            // opened.
                            GameState.listEntry.slot = 3;
                        } else if (GameState.replyFlag == 1) {
                            GameState.listEntry.slot = 2;
                        }
                        // Rebuilding swaps the officer action for the entry's new slot.
                        this.rebuildMenu();
                        return;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 36), (byte) 0);
                        return;
                    case 4:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 73), (byte) 0);
                        return;
                    case 5:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 76), (byte) 0);
                        return;
                    case 6:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 77), (byte) 0);
                        return;
                    default:
                        return;
                }
            case 3056:
                switch (type) {
                    case 1:
                        // When role 1 dissolves or the player leaves from their own entry, success
                        // clears the guild fields and leaves. Otherwise the selected entry is
                        // dropped, as in 3054.
                        if (GameState.mainCharacter.flag == 1 || ((ListEntry) GameState.memberList.elementAt(this.selectedIndex)).index == GameState.mainCharacter.id) {
                            GameState.mainCharacter.kind = 0;
                            GameState.mainCharacter.title = null;
                            GameState.mainCharacter.flag = 0;
                            this.reset();
                            this.host.returnToMenu();
                            return;
                        }
                        GameState.memberList.removeElementAt(this.selectedIndex);
                        if (this.selectedIndex >= GameState.memberList.size() && this.selectedIndex > 0) {
                            --this.selectedIndex;
                        }
                        this.rebuildMenu();
                        // topIndex steps back whenever it is above 0, then the bar position is
                        // recomputed from it as in 3054.
                        if (this.topIndex > 0) {
                            --this.topIndex;
                        }
                        if (this.memberCount > 0) {
                            this.scrollOffset = this.topIndex*(this.rowHeight*this.visibleRows/this.memberCount);
                            return;
                        }
                        this.scrollOffset = 0;
                        return;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 36), (byte) 0);
                        return;
                    case 4:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 73), (byte) 0);
                        return;
                    case 5:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 76), (byte) 0);
                        return;
                    case 6:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 77), (byte) 0);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Recreates the action list, memberCard, memberCount and scroll bar for the selected entry;
     * run it after the selection or the shared list changes.
     */
    private void rebuildMenu() {
        if (this.menuItems == null) {
            this.menuItems = new Vector();
        } else {
            this.menuItems.removeAllElements();
        }
        // No list, or a selection past its end, leaves an empty menu, no bar and memberCount 0,
        // while memberCard keeps its previous value.
        if (GameState.memberList == null || GameState.memberList.isEmpty()) {
            this.memberCount = 0;
            this.scrollBar = null;
            return;
        }
        if (this.selectedIndex >= GameState.memberList.size()) {
            this.memberCount = 0;
            this.scrollBar = null;
            return;
        }
        ListEntry entry = (ListEntry) GameState.memberList.elementAt(this.selectedIndex);
        // The card holds the full description that paint otherwise clips on unselected rows.
        this.memberCard = new ScrollingText(Fonts.pickByState((byte) 1, entry.usable), entry.description, 176, 208);
        // Another member's entry gets the five common actions; the player's own entry gets only
        // DISSOLVE or LEAVE.
        if (entry.index != GameState.mainCharacter.id) {
            this.menuItems.addElement(new MenuItem("FIREND", (byte) -116, true));
            this.menuItems.addElement(new MenuItem("TALK", (byte) -118, true));
            this.menuItems.addElement(new MenuItem("MAIL", (byte) -120, true));
            this.menuItems.addElement(new MenuItem("TEAM", (byte) 4, true));
            this.menuItems.addElement(new MenuItem("TRADE", (byte) 3, true));
            // Flag 1 may confer on slot 3, dismiss from slot 2 and remove any member; flag 2 may
            // remove only slot 3 entries; other flags add nothing.
            switch (GameState.mainCharacter.flag) {
                case 1:
                    if (entry.slot == 3) {
                        this.menuItems.addElement(new MenuItem("CONFER OFFICER", (byte) 8, true));
                    } else if (entry.slot == 2) {
                        this.menuItems.addElement(new MenuItem("DISMISS OFFICER", (byte) 9, true));
                    }
                    this.menuItems.addElement(new MenuItem("REMOVE", (byte) -126, true));
                    break;
                case 2:
                    if (entry.slot == 3) {
                        this.menuItems.addElement(new MenuItem("REMOVE", (byte) -126, true));
                    }
                    break;
                default:
                    break;
            }
        } else switch (GameState.mainCharacter.flag) {
            case 1:
                this.menuItems.addElement(new MenuItem("DISSOLVE", (byte) 7, true));
                break;
            default:
                this.menuItems.addElement(new MenuItem("LEAVE", (byte) 6, true));
                break;
        }
        // Counted after the checks, so memberCount is the current size whenever items were added.
        this.memberCount = (byte) GameState.memberList.size();
        if (this.memberCount <= this.visibleRows) {
            this.scrollBar = null;
            return;
        }
        // Example: 30-pixel rows, 4 visible and 9 members give a bar for 120 visible pixels out of
        // 270.
        this.scrollBar = new ScrollBar(this.visibleRows * this.rowHeight, this.memberCount * this.rowHeight);
    }
}
