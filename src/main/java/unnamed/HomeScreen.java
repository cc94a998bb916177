/*
 * Lets the player pick a server from GameState.serverList. The constructor preselects the row
 * matching the main character's server code. paint draws a hint and a bordered list, highlighting
 * the selected row and choosing each entry's font by its level; with an empty list it shows a
 * prompt instead. On selection, keyPressed either shows a prompt or stores the server and sends
 * request 1005. onMessage then opens character selection or reports an error.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HomeScreen extends BaseScreen {

    private byte selectedIndex = 0;
    private int rowHeight;

    public HomeScreen(GameCanvas host) {
        super(host);
        // Row height is the list font height plus 6 px. It sizes both the panel and the selection
        // highlight.
        this.rowHeight = Fonts.white.ascent + 6;
        // When a main character exists, serverList must already be set, since its size is read
        // here. The row with the character's server code is preselected; otherwise row 0 stays
        // selected.
        if(GameState.mainCharacter != null) {
            for(byte i = 0; i < GameState.serverList.size(); i++) {
                PlayerEntry entry = (PlayerEntry) GameState.serverList.elementAt(i);
                if(entry.code == GameState.mainCharacter.count) {
                    this.selectedIndex = i;
                    break;
                }
            }
        }
    }

    public final void paint(Graphics g) {
        GameCanvas.paintBackground(g, (byte) 0);
        int titleY = 3;
        int titleX = 88;
        Fonts.title.drawString(g, "SERVERS", titleX, titleY + (14 - Fonts.title.ascent) / 2, 1);
        int y = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 5;
        // With no servers, only a prompt and an OK label are painted.
        if(GameState.serverList == null || GameState.serverList.isEmpty()) {
            Fonts.white.drawWrappedAt(g, GameText.getPromptMessage((byte) 0), 5, y + 30, 166, 4);
            this.host.paintButtons(g, "OK", null, false);
            return;
        }
        String hint = GameText.getCreationHint((byte) 2);
        y = Fonts.white.drawWrappedAt(g, hint, 5, y, 166, 4);
        y += 10;
        // Panel height is 20 px of padding plus one row per server. For example, 4 servers with
        // rowHeight 18 give 92, and rows start 10 px below the panel top.
        int listHeight = 20 + GameState.serverList.size() * this.rowHeight;
        int listWidth = 150;
        DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 0x43382A, 13, y, listWidth, listHeight);
        g.setColor(0x3A3125);
        g.drawLine(17, y + 4, 158, y + 4);
        g.drawLine(17, y + 4, 17, y + listHeight - 5);
        y += 10;
        for(byte i = 0; i < GameState.serverList.size(); i++) {
            PlayerEntry entry = (PlayerEntry) GameState.serverList.elementAt(i);
            if(this.selectedIndex == i) {
                g.setColor(0x424D6B);
                g.fillRect(23, y, 130, this.rowHeight);
            }
            // Both the index and the name are drawn with a font chosen by the entry's level.
            Fonts.typeClassOf(entry.level).drawString(g, i + ".", 28, y + 2, 4);
            Fonts.typeClassOf(entry.level).drawString(g, entry.title + "(" + GameText.getGuildStatus(entry.level) + ")", 43, y + 2, 4);
            y += this.rowHeight;
        }
        this.host.paintButtons(g, "SELECT", "BACK", false);
    }

    public final void keyPressed(int keyCode) {
        if(GameState.serverList == null || GameState.serverList.isEmpty()) {
            // With an empty list only the confirm key does anything, and it ends the MIDlet.
            if(Fonts.isFire(keyCode, false)) {
                this.host.midlet.notifyDestroyed();
            }
            return;
        }
        if(Fonts.isUp(keyCode, false)) {
            // Selection stops at the first and last rows and does not wrap.
            if(this.selectedIndex > 0) {
                this.selectedIndex--;
            }
        } else if(Fonts.isDown(keyCode, false)) {
            if(this.selectedIndex < GameState.serverList.size() - 1) {
                this.selectedIndex++;
            }
        } else if(Fonts.isFire(keyCode, false)) {
            PlayerEntry entry = (PlayerEntry) GameState.serverList.elementAt(this.selectedIndex);
            // Levels 2 to 4 can be joined. Levels 1 and 5 show prompts, and other values do
            // nothing.
            switch(entry.level) {
                case 1:
                    this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 1), (byte) 0);
                    break;
                case 2:
                case 3:
                case 4:
                    // The label and server code are stored before the request, so they are in
                    // place when the 1005 reply arrives.
                    GameState.serverUrl = entry.label;
                    GameState.mainCharacter.count = entry.code;
                    this.host.request((byte) 0, true, true, (short) 1005, GameState.serverUrl);
                    break;
                case 5:
                    this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 2), (byte) 0);
                    break;
            }
        } else if(Fonts.isBack(keyCode)) {
            reset();
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void onCommand(byte command) {
    }

    public final void reset() {
        this.host.panel = null;
    }

    public final void onVisibilityChange(boolean hidden) {
    }

    public final void onMessage(ServerRequest msg, byte kind) {
        if(msg == null) return;
        switch(msg.protocolId) {
            case 1005:
                // The outcome comes from host.pendingKey, not from the kind argument. A value of 1
                // opens character selection, and 2 shows the generic error.
                switch(this.host.pendingKey) {
                    case 1:
                        this.host.panel = null;
                        this.host.panel = new CharacterSelectScreen(this.host);
                        break;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                }
                break;
        }
    }
}
