/*
 * Shows one server page of GameState.players as a list with two text lines per row, with
 * selection, scrolling, page switching and a per-player action menu. The constructor and each page
 * reply size the rows and an optional ScrollBar. Up and down move selectedIndex, keep it inside
 * the visible window and rebuild menuItems for the selected entry. Fire stores the entry in
 * GameState.listEntry and opens an ItemMenu over menuItems, or opens a SearchScreen when the menu
 * is empty. onCommand turns the chosen item into a screen or a server request, and onMessage
 * handles the replies, restoring savedPage when a page request fails.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PlayerListScreen extends BaseScreen {

    /**
     * Actions for the selected player, in menu order; empty when the selection is the player's own
     * character, which makes Fire open a search instead.
     */
    private Vector menuItems;
    /**
     * Scrolling text for the selected row's description, rebuilt by rebuildMenu when the selection
     * changes.
     */
    private ScrollingText infoPanel;
    /**
     * Created only when there are more players than visibleRows.
     */
    private ScrollBar listScroll;
    /**
     * Index of the first drawn row; up and down keep selectedIndex within
     * firstVisible..firstVisible+visibleRows-1.
     */
    private byte firstVisible;
    private byte playerCount;
    private byte visibleRows;
    private byte rowHeight;
    /**
     * Scroll bar position in pixels, kept equal to firstVisible * rowHeight.
     */
    private int scrollOffset;
    private byte selectedIndex = 0;
    /**
     * Last page loaded successfully; written back into GameState.currentPage when a page or
     * mail-list request fails.
     */
    private byte savedPage = GameState.currentPage;
    
    public PlayerListScreen(GameCanvas host){
        super(host);
        
        // With no players the counts stay 0 and paint shows NO PLAYER.
        if (GameState.players == null || GameState.players.isEmpty()){
            return;
        }
        else
        {
            playerCount = (byte)GameState.players.size();
            // Room for two text lines: e.g. ascent 10 and descent 2 give 10*2 + 2*3 + 4 = 30
            // pixels.
            rowHeight = (byte)(Fonts.pickByState((byte)0, true).ascent * 2 + Fonts.pickByState((byte)0, true).descent * 3 + 4);
            // Rows that fit below the top bars and above the bottom bar, e.g. 146 free pixels / 30
            // gives 4 rows.
            visibleRows = (byte)((208 - GameAssets.bgLabelImage.getHeight() - GameAssets.bgBtnImage.getHeight() * 2-  GameAssets.bgLineImage.getHeight() - 4) / rowHeight);
            if(playerCount > visibleRows){
                int totalHeight = playerCount * rowHeight;
                // Bar sized as visible pixels over total list pixels, e.g. 4 rows of 30 with 10
                // players gives 120 of 300.
                listScroll = new ScrollBar(visibleRows * rowHeight, totalHeight);
            }
            rebuildMenu();
            return;
        }
    }

    public final void paint(Graphics graphics){
        
        host.paintSelector(graphics, (byte)3, (byte)2);
        int unused = 0;
        
        // The page selector strip sits just below the label bar; the * and # keys page back and
        // forward.
        int searchY = GameAssets.bgLabelImage.getHeight() + 3;
        
        graphics.drawImage(GameAssets.arrowLabelImage, 126, searchY, 0);
        DrawUtil.drawTransformedImage(graphics, GameAssets.arrowLabelImage, 176 - GameAssets.arrowLabelImage.getWidth(), searchY, DrawUtil.FLIP_HORIZONTAL);
        Fonts.white.drawString(graphics, "*", 126 + GameAssets.arrowLabelImage.getWidth() - 2, searchY + (GameAssets.arrowLabelImage.getHeight() - Fonts.white.ascent) / 2, 8);
        Fonts.white.drawString(graphics, "#", 178 - GameAssets.arrowLabelImage.getWidth(), searchY + (GameAssets.arrowLabelImage.getHeight() - Fonts.white.ascent) / 2, 4);
        // Current page over page count, centred between the two arrows.
        Fonts.white.drawString(graphics, (new StringBuffer()).append(GameState.currentPage).append("/").append(GameState.pageCount).toString(), 151, searchY + (14 - Fonts.white.ascent) / 2, 1);
        
        // An empty page still shows the page arrows and offers SEARCH.
        if(playerCount == 0) {
            Fonts.title.drawString(graphics, "NO PLAYER", 88, 104, 1);
            host.paintButtons(graphics, "SEARCH", "BACK", false);
            return;
        }
        int rowTop = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 4;
        int textRight = 172;
        // The scroll bar takes its own width plus 2 pixels from the right end of the text area.
        if(listScroll != null){
            listScroll.drawBar(graphics, 174 - GameAssets.scrollImage.getWidth(), rowTop, scrollOffset);
            textRight = 172 - (2 + GameAssets.scrollImage.getWidth());
        }
        // Draws at most visibleRows rows from firstVisible, stopping at the end of the list.
        for(byte row = firstVisible; row < (firstVisible + visibleRows < playerCount ? firstVisible + visibleRows : playerCount); row++){
            ListEntry entry = (ListEntry)GameState.players.elementAt(row);
            if(selectedIndex == row){
                DrawUtil.fillRect(graphics, 0x46537e, 2, rowTop - Fonts.white.descent, textRight, rowHeight);
            }
            DrawUtil.drawClippedFrame(graphics, GameAssets.flagOlImage, 4, rowTop + (rowHeight - GameAssets.flagOlImage.getHeight()) / 2, 2, GameAssets.flagOlImage.getWidth() / 2, GameAssets.flagOlImage.getHeight(), 0);
            // Text starts to the right of the flag, which is drawn half the flag image wide.
            int textX = 2 + (4 + GameAssets.flagOlImage.getWidth()/2);
            Fonts.pickByState((byte)0, true).drawString(graphics, entry.title, textX, rowTop, 4);
            String levelText = (new StringBuffer()).append("LV").append(entry.type).append(" - ").toString();
            Fonts.pickByState((byte)1, true).drawString(graphics, levelText, textX, rowTop + Fonts.white.ascent + Fonts.white.descent, 4);
            int levelWidth = Fonts.white.textWidth(levelText.toCharArray());
            // The selected row's description scrolls through infoPanel; other rows show theirs
            // clipped to the remaining width.
            if(selectedIndex == row && infoPanel != null){
                infoPanel.drawScroll(graphics, textX + levelWidth, rowTop + Fonts.white.ascent + Fonts.white.descent, textRight - 4 - GameAssets.flagOlImage.getWidth()/2 - levelWidth);
            } else {
                Fonts.pickByState((byte)1, true).drawStringClipped(graphics, entry.description, textX + levelWidth, rowTop + Fonts.white.ascent + Fonts.white.descent, textX + levelWidth, textRight - 4 - GameAssets.flagOlImage.getWidth()/2 - levelWidth, 4);
            }
            // Class name at the right end of the first line; entry.power is 1-based, so it must
            // lie between 1 and the number of class names.
            Fonts.pickByState((byte)2, true).drawString(graphics, GameText.classNames[entry.power - 1], 172 - GameAssets.scrollImage.getWidth(), rowTop, 8);
            rowTop += rowHeight;
        }

        // MENU appears only when rebuildMenu produced actions, that is when the selected player is
        // someone else.
        if(menuItems != null && !menuItems.isEmpty()){
            host.paintButtons(graphics, "MENU", "BACK", false);
            return;
        }
        host.paintButtons(graphics, "SEARCH", "BACK", false);
    }

    public final void keyPressed(int key){
        
        if(Fonts.isOneCode(key)){
            // The mail list starts on its first page; a failed reply puts this list's page back.
            GameState.currentPage = 1;
            host.request((byte)0, true, true, (short)3018, GameState.serverUrl);
        } else if(Fonts.isStarCode(key)){
            // The page changes before the request is sent; savedPage still holds the old page, so
            // a failed reply can put it back.
            if(GameState.currentPage > 1){
                GameState.currentPage--;
                host.request((byte)0, true, true, (short)3026, GameState.serverUrl);
            }
        } else if(Fonts.isHashCode(key)){
            if(GameState.currentPage < GameState.pageCount){
                GameState.currentPage++;
                host.request((byte)0, true, true, (short)3026, GameState.serverUrl);
            }
        } else if(Fonts.isUp(key, false)){
            if(selectedIndex > 0){
                selectedIndex--;
                // Moving above the window scrolls it up one row, keeping scrollOffset equal to
                // firstVisible * rowHeight.
                if(selectedIndex < firstVisible){
                    firstVisible--;
                    scrollOffset -= rowHeight;
                }
                rebuildMenu();
            }
        } else if(Fonts.isDown(key, false)){
            if(selectedIndex < playerCount - 1){
                selectedIndex++;
                // Moving below the window scrolls it down one row.
                if(selectedIndex >= firstVisible + visibleRows){
                    firstVisible++;
                    scrollOffset += rowHeight;
                }
                rebuildMenu();
            }
        } else if (Fonts.isFire(key, false)){
        	if(menuItems != null && !menuItems.isEmpty()){
        		// Stores the selected entry where onCommand reads it once an item is chosen.
        		GameState.listEntry = (ListEntry)GameState.players.elementAt(selectedIndex);
                host.selectList = new ItemMenu(host, Fonts.white, null, menuItems, true, true);
        	}
            else
            {
            	host.overlay = new SearchScreen(host);
            }
        } else if(Fonts.isBack(key)){
            // Back clears paging, menu and the shared player-search state before returning to the
            // menu.
            reset();
            if(GameState.players != null) GameState.players.removeAllElements();
            GameState.players = null;
            GameState.searchSettings = null;
            GameState.listEntry = null;
            host.returnToMenu();
        }
    }

    public final void keyReleased(int key){}

    public final void onCommand(byte index){

        // Without a stored entry there is no target, so the command is ignored.
        if(GameState.listEntry == null) return;
        // An index outside the menu drops the stored entry.
        if(menuItems == null || index >= menuItems.size()){
            GameState.listEntry = null;
            return;
        }
        // Maps the chosen position back through menuItems to its command id, so this relies on the
        // order built in rebuildMenu.
        int protoid = ((MenuItem)menuItems.elementAt(index)).commandId;

        switch (protoid)
        {
	        default:
	            return;

	        case -120: 
	        	host.overlay = new MailComposeScreen(host, GameState.listEntry.index, GameState.listEntry.title);
	            return;

	        // Builds the private chat record with the player's own id and label as sender and the
	        // listed player's index and title as target, then opens a composer prefilled with
	        // [PRIVATE:name].
	        case -118: 
	        	if(GameState.listEntry != null)
	            {
	                GameState.recordInfo = new RecordInfo();
	                GameState.recordInfo.count = GameState.mainCharacter.id;
	                GameState.recordInfo.label = GameState.mainCharacter.label;
		            GameState.recordInfo.level = GameState.listEntry.index;
		            GameState.recordInfo.description = GameState.listEntry.title;
		            host.subPanel = new MessageComposerScreen(host, (byte)1, (new StringBuffer()).append("[PRIVATE:").append(GameState.recordInfo.description).append("] ").toString(),(byte)0);
	            }
	            return;

	        case -117:
	        	host.overlay = new SearchScreen(host);
	            return;

	        // FIREND (-116), TEAM (4), UNION (10) and TRADE (3) become server requests 3024, 3039,
	        // 3054 and 3030, whose replies arrive in onMessage.
	        case -116: 
	        	host.request((byte)0, true, true, (short)3024, GameState.serverUrl);
	            return;

	        case 4: 
	        	host.request((byte)0, true, true, (short)3039, GameState.serverUrl);
	            return;

	        case 10: 
	        	GameState.replyFlag = 1; 
	        	host.request((byte)0, true, true, (short)3054, GameState.serverUrl);
	            return;

	        case 3: 
	            GameState.replyFlag = 1;
	            // A leftover trade is cleared before a new one is made for the listed player.
	            if(GameState.trade != null){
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
        }
    }

    /**
     * Back to page 1 of 1, and drops the panel, scroll bar and menu; the player list itself is
     * left to the caller.
     */
    public final void reset(){
        GameState.currentPage = 1;
        GameState.pageCount = 1;
        host.panel = null;
        listScroll = null;
        if(menuItems != null) menuItems.removeAllElements();
        menuItems = null;
    }

    public final void onVisibilityChange(boolean hidden){}

    public final void onMessage(ServerRequest request, byte responseCode){
        
        if(request == null) return;
        {
            // In every reply below, code 2 shows the generic error message and code 1 is success;
            // other codes choose specific messages.
            switch (request.protocolId)
            {
            case 3018:
                switch (responseCode)
                {
                case 2: // '\002'
                    // Puts back the page that was showing before the mail request set it to 1.
                    GameState.currentPage = savedPage;
                    host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
                    break;

                // Success throws away this list and its paging (the page count is the mail
                // reply's), then opens MailListScreen in the panel.
                case 1: // '\001'
                	GameState.currentPage = 1;
                    if(GameState.players != null) GameState.players.removeAllElements();
                    GameState.players = null;
                    host.panel = null;
                    listScroll = null;
                    if(menuItems != null) menuItems.removeAllElements();
                    menuItems = null;
                    host.panel = new MailListScreen(host);
                    break;
                }
                break;

            // Friend request: success clears the stored entry and shows message 28; codes 3 to 5
            // show their own messages.
            case 3024:
            	switch (responseCode)
                {
                case 2: // '\002'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
                    break;

                case 3: // '\003'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)29), (byte)0);
                    break;

                case 4: // '\004'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)27), (byte)0);
                    break;
                
                case 5: // '\005'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)31), (byte)0);
                    break;
                    
                case 1: // '\001'
                	GameState.listEntry = null;
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)28), (byte)0);
                    break;
                }
               break;
            
            case 3026:
            	switch (responseCode)
                {
                case 2: // '\002'
                	GameState.currentPage = savedPage;
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
                    break;
                
                // A new page arrived: selection and scroll return to the top, the scroll bar is
                // rebuilt for the new count, and this page becomes savedPage.
                case 1: // '\001'
                	selectedIndex = 0;
                	firstVisible = 0;
                	scrollOffset = 0;
                	playerCount = (byte)GameState.players.size();
                	listScroll = playerCount > visibleRows ? new ScrollBar(visibleRows * rowHeight, playerCount * rowHeight) : null;
                    savedPage = GameState.currentPage;
                    rebuildMenu();
                    break;
                }
            	break;
                
            case 3030:
            	switch (responseCode)
                {
                case 2: // '\002'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
                    break;

                case 3: // '\003'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)43), (byte)0);
                    break;

                case 4: // '\004'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)44), (byte)0);
                    break;

                // A successful trade request clears this list and the chat log, returns to the
                // menu, shows a WaitingAlert and sends request 3032.
                case 1: // '\001'
                	GameState.replyFlag = 0;
                    GameState.pendingCount = 0;
                    if(GameState.chatLog != null) GameState.chatLog.removeAllElements();
                    if(GameState.players != null) GameState.players.removeAllElements();
                    GameState.players = null;
                    GameState.searchSettings = null;
                    GameState.listEntry = null;
                    host.returnToMenu();
                    // reset runs after returnToMenu, so host.panel ends null whatever returnToMenu
                    // left there.
                    reset();
                    host.dialog = new WaitingAlert(host,(byte)1);
                    host.request((byte)2, false, false, (short)3032, GameState.serverUrl);
                    break;

                }
            	break;

            case 3039:
            	switch (responseCode)
                {
                case 2: // '\002'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
                    break;

                case 3: // '\003'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)43), (byte)0);
                    break;

                case 4: // '\004'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)57), (byte)0);
                    break;
                
                case 5: // '\005'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)56), (byte)0);
                    break;
                    
                case 6: // '\006'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)27), (byte)0);
                    break;
                    
                case 7: // '\007'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)58), (byte)0);
                    break;
                    
                case 8:
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)59), (byte)0);
                    break;
                    
                // Team request success clears the stored entry and shows message 60.
                case 1: // '\001'
                	GameState.listEntry = null;
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)60), (byte)0);
                    break;
                }
                break;

            case 3050:
            	switch (responseCode)
                {
                case 2: // '\002'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
                    break;

                // Success adds GameState.recordInfo to chat channel 1 and then clears it.
                case 1: // '\001'
                	ChatChannels.addMessage((byte)1, GameState.recordInfo);
                    GameState.recordInfo = null;
                    break;
                }
                break;

            case 3054:
            	switch (responseCode)
                {
                case 2: // '\002'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
                    break;
                
                // Code 3 shows a prompt message rather than an error message.
                case 3:
                	host.dialog = new MessageBox(host, GameText.getPromptMessage((byte)36), (byte)0);
                    break;

                case 4: // '\004'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)73), (byte)0);
                    break;

                case 5: // '\005'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)75), (byte)0);
                    break;
                    
                case 6: // '\006'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)74), (byte)0);
                    break;
                    
                case 7: // '\007'
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)78), (byte)0);
                    break;
                
                case 1: // '\001'
                	GameState.listEntry = null;
                	host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)60), (byte)0);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Rebuilds menuItems and infoPanel for the selected player. With no players or an index past
     * the end, the menu is only emptied and infoPanel keeps its old text.
     */
    private void rebuildMenu(){
        
        if(GameState.players == null || GameState.players.isEmpty() || selectedIndex >= GameState.players.size()){
            if(menuItems != null){
            	menuItems.removeAllElements();
                return;
            } else return;
        }
        ListEntry entry = (ListEntry)GameState.players.elementAt(selectedIndex);
        if(menuItems == null) menuItems = new Vector();
        else menuItems.removeAllElements();
        infoPanel = new ScrollingText(Fonts.pickByState((byte)1, true), entry.description, 176, 208);
        // The player's own character gets no actions, so the menu stays empty and Fire opens a
        // search.
        if(entry.index != GameState.mainCharacter.id)
        {
            menuItems.addElement(new MenuItem("SEARCH", (byte)-117, true));
            menuItems.addElement(new MenuItem("FIREND", (byte)-116, true));
            menuItems.addElement(new MenuItem("TALK", (byte)-118, true));
            menuItems.addElement(new MenuItem("MAIL", (byte)-120, true));
            menuItems.addElement(new MenuItem("TEAM", (byte)4, true));
            // UNION is added only when the main character's kind is not 0 and its flag is not 3;
            // when present it moves TRADE down one position.
            if(GameState.mainCharacter.kind != 0 && GameState.mainCharacter.flag != 3) menuItems.addElement(new MenuItem("UNION", (byte)10, true));
            menuItems.addElement(new MenuItem("TRADE", (byte)3, true));
        }
    }
}
