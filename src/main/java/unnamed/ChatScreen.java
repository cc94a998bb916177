/*
 * Shows a four-tab chat log, one tab per channel stored in ChatChannels, with a highlighted
 * current message, a scroll bar when a channel's lines outgrow the page, and a menu of actions on
 * the selected message. paint draws the tabs, then the messages from firstVisible through
 * lastVisibleIndex. On an unread channel, lastVisibleIndex itself re-runs layout, selection and
 * scroll. keyPressed changes channel or selected message, opens the menu or starts a composer on
 * key '0'. onCommand turns a menu choice into a composer, a mail screen or a server request, and
 * onMessage maps each request's result code to a dialog. resetLayout rebuilds the page state and
 * runs after every channel change.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatScreen extends BaseScreen
{
    private String title;
    /**
     * First message row: just below the tab strip's button image and divider line, plus 2 pixels.
     */
    private int topY = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 2;
    /**
     * Bottom of the message area and y of the lower divider. Below it paint fills a bar one
     * white-font ascent plus 4 pixels tall for the talk hint.
     */
    private int bottomY = 160 - GameAssets.bgBtnImage.getHeight() + 48 - Fonts.white.ascent - GameAssets.bgLineImage.getHeight() - 4;
    /**
     * The index into this array is the channel number passed to ChatChannels, and its length
     * bounds the up/down channel moves. paint and keyPressed format channel 1 as private messages.
     */
    private String[] channelNames = {"WORLD", "PRIVATE", "TEAM", "GUILD"};
    private byte channel;
    /**
     * currentIndex is the highlighted message, firstVisible the first one drawn, and lineCount the
     * channel's total rows (one header row per message plus its wrapped body lines).
     */
    private byte currentIndex;
    private byte firstVisible;
    private byte lineCount;
    /**
     * Number of lineHeight rows that fit between topY and bottomY; set in resetLayout.
     */
    private byte linesPerPage;
    private int lineHeight;
    private ScrollBar scrollBar;
    private Vector menuItems;
    /**
     * Pixel position of the scroll thumb handed to drawBar; 0 is the top.
     */
    private int scrollOffset;
    private boolean blinkToggle;

    public ChatScreen(GameCanvas host)
    {
        super(host);
        // All vertical sizes here are whole multiples of this row height.
        lineHeight = Fonts.white.ascent + Fonts.white.descent;
        // resetLayout divides by lineHeight, so lineHeight must be set before this call.
        resetLayout();
    }

    public final void paint(Graphics g)
    {
        short[][] msgLines;
        GameCanvas.paintBackground(g, (byte) 0);
        // Arrow images on both sides of the tab strip carry the key hints "1" and "3"; the right
        // arrow is the same image mirrored.
        g.drawImage(GameAssets.arrowLabelImage, 2, 10 - GameAssets.arrowLabelImage.getHeight() / 2, 0);
        DrawUtil.drawTransformedImage(g, GameAssets.arrowLabelImage, 174 - GameAssets.arrowLabelImage.getWidth(), 10 - GameAssets.arrowLabelImage.getHeight() / 2, DrawUtil.FLIP_HORIZONTAL);
        Fonts.white.drawString(g, "1", GameAssets.arrowLabelImage.getWidth() - DrawUtil.getTextWidth(Fonts.white, "1"), 10 - Fonts.white.ascent / 2, 4);
        Fonts.white.drawString(g, "3", 176 - GameAssets.arrowLabelImage.getWidth(), 10 - Fonts.white.ascent / 2, 4);
        g.drawImage(GameAssets.bgLineImage, 0, bottomY, 0);
        DrawUtil.fillRect(g, 2366742, 0, bottomY + GameAssets.bgLineImage.getHeight(), 176, Fonts.white.ascent + 4);
        Fonts.white.drawString(g, "Press key 0 to talk", 88, bottomY + 2 + GameAssets.bgLineImage.getHeight(), 1);
        // Tabs are laid out left to right, each advancing by its text width plus 4; e.g. a
        // 30-pixel label moves the next tab 34 pixels right.
        int tabX = 2 + GameAssets.arrowLabelImage.getHeight();
        int tabIdx = 0;
        while (tabIdx < channelNames.length)
        {
            // Only the selected tab gets a filled box behind its label; other tabs use the
            // uncommon font unless their unread flag is set.
            if (channel == tabIdx)
            {
                DrawUtil.fillRect(g, 4608894, tabX, 8 - Fonts.white.ascent / 2, Fonts.white.textWidth(channelNames[tabIdx].toCharArray()) + 4, Fonts.white.ascent + 4);
                Fonts.white.drawString(g, channelNames[tabIdx], tabX + 2, 10 - Fonts.white.ascent / 2, 4);
            }
            else if (ChatChannels.unread[tabIdx] == 0)
            {
                Fonts.uncommon.drawString(g, channelNames[tabIdx], tabX + 2, 10 - Fonts.white.ascent / 2, 4);
            }
            else
            {
                // an unselected tab blinks while its channel is flagged
                if (blinkToggle)
                {
                    Fonts.yellow.drawString(g, channelNames[tabIdx], tabX + 2, 10 - Fonts.white.ascent / 2, 4);
                }
                else
                {
                    Fonts.uncommon.drawString(g, channelNames[tabIdx], tabX + 2, 10 - Fonts.white.ascent / 2, 4);
                }
            }
            tabX += Fonts.white.textWidth(channelNames[tabIdx].toCharArray()) + 4;
            ++tabIdx;
        }
        // Flips once per paint, so each flagged tab alternates font on successive paints.
        blinkToggle = !blinkToggle;
        // Each message takes one header row (channel title and sender) followed by its wrapped
        // body rows.
        int yPos = topY;
        int msgIdx = firstVisible;
        // lastVisibleIndex is called again on every pass, and on a flagged channel that call can
        // move firstVisible and currentIndex.
        while (msgIdx <= lastVisibleIndex())
        {
            RecordInfo chatMsg = ChatChannels.getMessage(channel, msgIdx);
            msgLines = Fonts.white.layoutLines(chatMsg.hint, 171 - GameAssets.arrowLabelImage.getHeight() - 10);
            if (currentIndex == msgIdx)
            {
                // The highlight covers the header row plus every body row, hence length + 1.
                DrawUtil.fillRect(g, 4608894, 5, yPos, 163, (msgLines.length + 1) * lineHeight);
            }
            if (chatMsg != null)
            {
                // The header starts with the bracketed channel title, e.g. "[WORLD]"; the sender
                // text is placed after the title's width.
                Fonts.white.drawString(g, title, 5, yPos, 4);
                switch (channel)
                {
                    // On the private channel the sender id in count decides the wording: "You tell
                    // <description>" for own messages, "<label> tell you" otherwise.
                    case 1: 
                    {
                        if (chatMsg.count == GameState.mainCharacter.id)
                        {
                            Fonts.white.drawString(g, new StringBuffer().append("You tell ").append(chatMsg.description).toString(), 5 + Fonts.white.textWidth(title.toCharArray()), yPos, 4);
                        }
                        else
                        {
                            Fonts.white.drawString(g, new StringBuffer().append(chatMsg.label).append(" tell you").toString(), 5 + Fonts.white.textWidth(title.toCharArray()), yPos, 4);
                        }
                        break;
                    }
                    // On other channels own messages show "YOU", count -1 shows the label in
                    // yellow, and any other sender's label is shown in orange, 8 pixels further
                    // right.
                    default: 
                    {
                        if (chatMsg.count == GameState.mainCharacter.id)
                        {
                            Fonts.white.drawString(g, "YOU", 5 + Fonts.white.textWidth(title.toCharArray()), yPos, 4);
                        }
                        else if (chatMsg.count == -1)
                        {
                            Fonts.yellow.drawString(g, chatMsg.label, 5 + Fonts.white.textWidth(title.toCharArray()), yPos, 4);
                        }
                        else
                        {
                            Fonts.orange.drawString(g, chatMsg.label, 5 + Fonts.white.textWidth(title.toCharArray()) + 8, yPos, 4);
                        }
                    }
                }
                yPos += lineHeight;
            }
            // count -1 messages also get a yellow body. Bodies start at x 11, indented past the
            // header.
            if (chatMsg.count == -1)
            {
                Fonts.yellow.drawWrappedAt(g, chatMsg.hint, 11, yPos, 171 - GameAssets.arrowLabelImage.getWidth() - 10, 4);
            }
            else
            {
                Fonts.white.drawWrappedAt(g, chatMsg.hint, 11, yPos, 171 - GameAssets.arrowLabelImage.getWidth() - 10, 4);
            }
            // Only the body rows are added here; the header row was added after the sender was
            // drawn.
            yPos += msgLines.length * lineHeight;
            ++msgIdx;
        }
        if (scrollBar != null)
        {
            scrollBar.drawBar(g, 174 - GameAssets.arrowLabelImage.getWidth(), topY, scrollOffset);
        }
        // Soft buttons are painted only while no sub panel is open, and MENU appears only when
        // rebuildMenu produced entries.
        if (host.subPanel == null)
        {
            if (menuItems != null && !menuItems.isEmpty())
            {
                host.paintButtons(g, "MENU", "BACK", false);
            }
            else
            {
                host.paintButtons(g, null, "BACK", false);
            }
        }
        return;
    }

    public final void keyPressed(int keyCode)
    {
        RecordInfo chatRec;
        // Up and down change the channel within 0..3; left and right move the selected message.
        if (Fonts.isUp(keyCode, false))
        {
            // Changing channel clears firstVisible and goes through resetLayout, which returns the
            // selection and scroll to the top.
            if (channel > 0)
            {
                channel--;
                firstVisible = 0;
                resetLayout();
            }
        }
        else if (Fonts.isDown(keyCode, false))
        {
            if (channel < channelNames.length - 1)
            {
                channel++;
                firstVisible = 0;
                resetLayout();
            }
        }
        else if (Fonts.isLeft(keyCode, false))
        {
            // Stepping back past the first drawn message scrolls one message up. E.g. currentIndex
            // 3 and firstVisible 3 become 2 and 2.
            if (currentIndex > 0)
            {
                currentIndex -= 1;
                if (currentIndex < firstVisible)
                {
                    firstVisible -= 1;
                    if (scrollBar != null)
                    {
                        // The message that has just become first on screen is laid out, and its
                        // body rows plus one header row give the pixels the thumb moves.
                        RecordInfo msg = ChatChannels.getMessage(channel, currentIndex);
                        short[][] wlines = Fonts.white.layoutLines(msg.hint, 176 - GameAssets.arrowLabelImage.getHeight() - 15);
                        // move the scroll thumb up by the height of the message scrolled into view
                        scrollOffset = scrollOffset - (wlines.length + 1) * lineHeight * (bottomY - topY - GameAssets.scrollImage.getHeight() * 2) / (lineCount * lineHeight + remainingSpace());
                    }
                }
                // The menu depends on who sent the selected message, so it is rebuilt after each
                // move.
                rebuildMenu();
            }
        }
        else if (Fonts.isRight(keyCode, false))
        {
            // The upper bound is the message count returned by clearUnread; e.g. 5 messages allow
            // currentIndex up to 4.
            if (currentIndex < ChatChannels.clearUnread(channel) - 1)
            {
                currentIndex += 1;
                // Moving below the last message that fits advances firstVisible. adjustScroll then
                // recomputes firstVisible from currentIndex and repositions the thumb.
                if (currentIndex > lastVisibleIndex())
                {
                    firstVisible += 1;
                    adjustScroll();
                }
                rebuildMenu();
            }
        }
        else if (Fonts.isFire(keyCode, false))
        {
            // The picked item comes back through onCommand, which uses its argument as an index
            // into menuItems.
            if (menuItems != null && !menuItems.isEmpty())
            {
                host.selectList = new ItemMenu(host, Fonts.white, null, menuItems, true, true);
            }
        }
        else if (Fonts.isBack(keyCode))
        {
            // Back only closes the chat through reset; channel and selection stay as they are.
            reset();
        }
        else if (keyCode == '0')
        {
            // Key '0' starts a draft in GameState.recordInfo with own id and label. A 3050 reply
            // with result 1 later appends it to the channel and clears it.
            if (GameState.recordInfo == null)
            {
                GameState.recordInfo = new RecordInfo();
            }
            GameState.recordInfo.count = GameState.mainCharacter.id;
            GameState.recordInfo.label = GameState.mainCharacter.label;
            switch (channel)
            {
                case 1: 
                {
                    // A private draft needs a selected message to answer. Its sender's id and
                    // label go into level and description, and the composer title becomes
                    // "[PRIVATE:name]". With no message the draft is dropped.
                    if ((chatRec = ChatChannels.getMessage(channel, currentIndex)) != null)
                    {
                        GameState.recordInfo.level = chatRec.count;
                        GameState.recordInfo.description = chatRec.label;
                        host.subPanel = new MessageComposerScreen(host, (byte) 1, new StringBuffer().append("[PRIVATE:").append(chatRec.label).append("]").toString(), (byte) 0);
                    }
                    else
                    {
                        GameState.recordInfo = null;
                    }
                    break;
                }
                default: 
                {
                    // Other channels compose under the current channel with its bracketed title.
                    host.subPanel = new MessageComposerScreen(host, channel, title, (byte) 0);
                }
            }
        }
        return;
    }

    public final void keyReleased(int keyCode)
    {
    }

    public final void onCommand(byte cmd)
    {
        // A missing menu or an index past its end is ignored.
        if (menuItems == null || cmd >= menuItems.size()) return;
        RecordInfo chatMsg = ChatChannels.getMessage(channel, currentIndex);
        MenuItem mi = (MenuItem)menuItems.elementAt(cmd);
        
// These ids are the ones rebuildMenu assigns: -120 MAIL, -118 TALK, -116 FIREND, 4 TEAM, 3 TRADE.
label104: switch (mi.commandId)
        {
            case -120: 
            {
                // Mail opens as an overlay addressed to the sender, and the chat closes.
                host.overlay = new MailComposeScreen(host, chatMsg.count, chatMsg.label);
                reset();
                return;
            }
            case -118: 
            {
                if (chatMsg == null) break label104;
                // TALK builds the same private draft as key '0' on channel 1, with a trailing
                // space in the title. The composer always uses channel 1 whatever tab is shown.
                GameState.recordInfo = new RecordInfo();
                GameState.recordInfo.count = GameState.mainCharacter.id;
                GameState.recordInfo.label = GameState.mainCharacter.label;
                GameState.recordInfo.level = chatMsg.count;
                GameState.recordInfo.description = chatMsg.label;
                host.subPanel = new MessageComposerScreen(host, (byte) 1, new StringBuffer().append("[PRIVATE:").append(chatMsg.label).append("] ").toString(), (byte) 0);
                break;
            }
            case -116: 
            {
                // FIREND stores the sender's id and label in listEntry and sends request 3024;
                // onMessage handles its result.
                GameState.listEntry = new ListEntry();
                GameState.listEntry.index = chatMsg.count;
                GameState.listEntry.title = chatMsg.label;
                host.request((byte) 0, true, true, (short) 3024, GameState.serverUrl);
                break;
            }
            case 3: 
            {
                // TRADE sets replyFlag to 1 and discards any earlier trade session. The new
                // session holds the partner's id in weight and their label, then request 3030 is
                // sent.
                GameState.replyFlag = (byte) 1;
                if (GameState.trade != null)
                {
                    System.out.println("-----Alert: you forget to clear last trade data.-----");
                    GameState.trade.clearAll();
                    GameState.trade = null;
                }
                GameState.trade = new TradeSession();
                GameState.trade.enabled = true;
                GameState.trade.weight = chatMsg.count;
                GameState.trade.label = chatMsg.label;
                host.request((byte) 0, true, true, (short) 3030, GameState.serverUrl);
                break;
            }
            case 4: 
            {
                // TEAM sends request 3039 with only the sender's id in listEntry.
                GameState.listEntry = new ListEntry();
                GameState.listEntry.index = chatMsg.count;
                host.request((byte) 0, true, true, (short) 3039, GameState.serverUrl);
                break;
            }
        }
        return;
    }

    public final void reset()
    {
        // Only the host flag changes; the layout and selection are kept for the next opening.
        host.chatOpen = false;
        return;
    }

    public final void onVisibilityChange(boolean restored)
    {
        return;
    }

    public final void onMessage(ServerRequest req, byte resultCode)
    {
        // Each request id has its own table of result codes. Result 2 shows the generic message -1
        // in every table, and codes without a case change nothing.
        if (req == null) return;
        
        switch (req.protocolId)
        {
            case 3024: 
            {
                switch (resultCode)
                {
                    case 2: 
                    {
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    }
                    case 1: 
                    {
                        // A 3024 success is the only result that drops listEntry.
                        GameState.listEntry = null;
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 28), (byte) 0);
                        break;
                    }
                    case 3: 
                    {
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 29), (byte) 0);
                        break;
                    }
                    case 4: 
                    {
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 27), (byte) 0);
                        break;
                    }
                    case 5: 
                    {
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 31), (byte) 0);
                    }
                }
                break;
            }
            case 3030: 
            {
                switch (resultCode)
                {
                    case 2: 
                    {
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    }
                    case 1: 
                    {
                        // A 3030 success resets the reply state, empties the chat log, closes the
                        // chat, shows a waiting alert and sends the follow-up request 3032.
                        GameState.replyFlag = (byte) 0;
                        GameState.pendingCount = 0;
                        if (GameState.chatLog != null)
                        {
                            GameState.chatLog.removeAllElements();
                        }
                        GameState.listEntry = null;
                        reset();
                        host.dialog = new WaitingAlert(host, (byte) 1);
                        host.request((byte) 2, false, false, (short) 3032, GameState.serverUrl);
                        break;
                    }
                    case 3: 
                    {
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 43), (byte) 0);
                        break;
                    }
                    case 4: 
                    {
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 44), (byte) 0);
                    }
                }
                break;
            }
            case 3039: 
            {
                switch (resultCode)
                {
                    case 2: 
                    {
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    }
                    case 1: 
                    {
                        // A 3039 success is the only result here that drops listEntry.
                        GameState.listEntry = null;
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 60), (byte) 0);
                        break;
                    }
                    case 3: 
                    {
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 43), (byte) 0);
                        break;
                    }
                    case 4: 
                    {
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 57), (byte) 0);
                        break;
                    }
                    case 5: 
                    {
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 56), (byte) 0);
                        break;
                    }
                    case 6: 
                    {
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 27), (byte) 0);
                        break;
                    }
                    case 7: 
                    {
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 58), (byte) 0);
                        break;
                    }
                    case 8: 
                    {
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 59), (byte) 0);
                    }
                }
                break;
            }
            case 3050: 
            {
                switch (resultCode)
                {
                    case 1: 
                    {
                        // The draft goes into the current tab's channel and is then cleared, so
                        // the next key '0' builds a fresh one.
                        ChatChannels.addMessage(channel, GameState.recordInfo);
                        GameState.recordInfo = null;
                        break;
                    }
                    case 2: 
                    {
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                    }
                }
                break;
            }
        }
        return;
    }

    private byte totalLines()
    {
        // Each message adds its wrapped body rows plus one header row; e.g. bodies of 1 and 3 rows
        // give 2 + 4 = 6.
        byte base = 0;
        int idx = 0;
        while (idx < ChatChannels.clearUnread(channel))
        {
            RecordInfo chatMsg = ChatChannels.getMessage(channel, idx);
            base += Fonts.white.layoutLines(chatMsg.hint, 176 - GameAssets.arrowLabelImage.getHeight() - 15).length + 1;
            ++idx;
        }
        return base;
    }

    private byte lastVisibleIndex()
    {
        byte lineTotal;
        int t;
        int i;
        // a flagged channel jumps to its newest message first
        if (ChatChannels.unread[channel] == 1)
        {
            lineCount = totalLines();
            // resetLayout below sets currentIndex to 0, so the newest index is set again after it.
            // totalLines reads the count through clearUnread, which lowers the flag, so this runs once
            // per arrival.
            currentIndex = (byte)(ChatChannels.clearUnread(channel) - 1);
            computeFirstVisible();
            resetLayout();
            currentIndex = (byte)(ChatChannels.clearUnread(channel) - 1);
            adjustScroll();
            rebuildMenu();
        }
        // Heights are summed from firstVisible until they exceed linesPerPage; the index before
        // the overflowing message is returned, else the last message. E.g. linesPerPage 10 and
        // heights 4, 4, 4 give sums 4, 8, 12 and return 1.
        lineTotal = 0;
        t = ChatChannels.clearUnread(channel);
        i = firstVisible;
        while (i < t)
        {
            RecordInfo msg = ChatChannels.getMessage(channel, i);
            lineTotal += Fonts.white.layoutLines(msg.hint, 176 - GameAssets.arrowLabelImage.getHeight() - 15).length + 1;
            if (lineTotal > linesPerPage)
            {
                return (byte)(i - 1);
            }
            ++i;
        }
        return (byte)(t - 1);
    }

    private void computeFirstVisible()
    {
        // The walk goes backward from currentIndex so that the selected message is the last one
        // that fits. E.g. linesPerPage 10 and heights 4 at indices 3, 2 and 1 reach 12 at index 1,
        // so firstVisible is 2.
        byte consumed = 0;
        int idx = currentIndex;
        while (idx >= 0)
        {
            RecordInfo msg = ChatChannels.getMessage(channel, idx);
            consumed += Fonts.white.layoutLines(msg.hint, 176 - GameAssets.arrowLabelImage.getHeight() - 15).length + 1;
            if (consumed > linesPerPage)
            {
                firstVisible = (byte)(idx + 1);
                return;
            }
            --idx;
        }
        firstVisible = 0;
        return;
    }

    private int remainingSpace()
    {
        // Returns the pixels left below the visible messages. The scroll math adds this to
        // lineCount * lineHeight to get the content height.
        int totalUsed = 0;
        byte idx = firstVisible;
        while (idx <= lastVisibleIndex())
        {
            RecordInfo msg = ChatChannels.getMessage(channel, idx);
            totalUsed += Fonts.white.layoutLines(msg.hint, 176 - GameAssets.arrowLabelImage.getHeight() - 15).length + 1;
            ++idx;
        }
        return bottomY - topY - totalUsed * lineHeight;
    }

    private void adjustScroll()
    {
        // With every row fitting on one page there is no scrolling, and firstVisible and the thumb
        // stay as they are.
        if (lineCount <= linesPerPage) return;
        computeFirstVisible();
        // Example: 20 rows above, lineHeight 12, a 100-pixel track and 400 pixels of content give
        // 20 * 12 * 100 / 400 = 60.
        int precedingLines = 0;
        if (scrollBar != null)
        {
            int pi = 0;
            while (pi < firstVisible)
            {
                RecordInfo msg = ChatChannels.getMessage(channel, pi);
                precedingLines += Fonts.white.layoutLines(msg.hint, 176 - GameAssets.arrowLabelImage.getHeight() - 15).length + 1;
                ++pi;
            }
            // thumb position is proportional to the lines above the first visible message
            scrollOffset = precedingLines * lineHeight * (bottomY - topY - GameAssets.scrollImage.getHeight() * 2) / (lineCount * lineHeight + remainingSpace());
        }
        return;
    }

    public final void resetLayout()
    {
        // Selection and thumb go back to the top. firstVisible is not touched here: keyPressed
        // clears it before calling, and lastVisibleIndex sets it.
        currentIndex = 0;
        scrollOffset = 0;
        title = new StringBuffer().append("[").append(channelNames[channel]).append("]").toString();
        // E.g. a 120-pixel area with a 12-pixel lineHeight gives 10 rows.
        linesPerPage = (byte)((bottomY - topY) / lineHeight);
        lineCount = totalLines();
        // A scroll bar exists only when the rows exceed one page. Its track is the area height,
        // and its content size is the total row pixels plus the remaining space.
        if (lineCount > linesPerPage)
        {
            int space = lineCount * lineHeight + remainingSpace();
            scrollBar = new ScrollBar(bottomY - topY, space);
        }
        else
        {
            scrollBar = null;
        }
        rebuildMenu();
        return;
    }

    private void rebuildMenu()
    {
        RecordInfo chatMsg;
        // The vector is reused and emptied each time, so a message without actions leaves no stale
        // entries for paint or the fire key.
        if (menuItems == null)
        {
            menuItems = new Vector();
        }
        else
        {
            menuItems.removeAllElements();
        }
        // actions are offered only for messages from other players
        if ((chatMsg = ChatChannels.getMessage(channel, currentIndex)) != null && chatMsg.count != GameState.mainCharacter.id && chatMsg.count > 0)
        {
            // The order here fixes the index that onCommand receives for each action.
            menuItems.addElement(new MenuItem("FIREND", (byte) -116, true));
            menuItems.addElement(new MenuItem("TALK", (byte) -118, true));
            menuItems.addElement(new MenuItem("MAIL", (byte) -120, true));
            menuItems.addElement(new MenuItem("TEAM", (byte) 4, true));
            menuItems.addElement(new MenuItem("TRADE", (byte) 3, true));
        }
        return;
    }
}
