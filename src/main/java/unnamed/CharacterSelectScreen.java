/*
 * Shows up to three character slots from the shared GameState.characters list, lets the player
 * move a selection with up and down, and turns fire and menu commands into server requests through
 * host.request. The selected character is parked in GameState.pendingCharacter while its menu is
 * open, and onMessage acts on each reply by reading host.pendingKey for the outcome. A
 * ScrollingText preview of the selected character's title is rebuilt whenever the selection lands
 * on a filled slot. Choosing an empty slot starts creation with a random race, and back either
 * asks for the server list or returns to HomeScreen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CharacterSelectScreen extends BaseScreen {

    /**
     * Slot index 0..2; it can point one past the last character, which paint and fire then treat
     * as an empty slot.
     */
    private byte selectedIndex = 0;
    private Vector menuItems = null;
    /**
     * Scrolling title of the selected character; stays null when the list is empty and after a
     * deletion reply, in which case paint draws the plain title instead.
     */
    private ScrollingText preview;

    public CharacterSelectScreen(GameCanvas canvas) {
        super(canvas);
        // Only the first character gets a preview here, matching the initial selectedIndex of 0.
        if (GameState.characters != null && !GameState.characters.isEmpty()) {
            ListEntry entry = (ListEntry) GameState.characters.elementAt(0);
            preview = new ScrollingText(Fonts.white, entry.title, 176, 208);
        }
    }

    public final void paint(Graphics g) {
        GameCanvas.paintBackground(g, (byte) 0);
        String topLabel = "CHOOSE YOUR CHARACTER";
        Fonts.title.drawString(g, topLabel, 88, 3 + (14 - Fonts.title.ascent) / 2, 1);
        // The slot row starts below the top button image and the separator line image, plus 5 px.
        int y = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 5;
        // Three fixed slots, 50 px wide at 55 px steps, so x = 8, 63 and 118; the selected one
        // gets the lighter fill colour.
        for (byte i = 0; i < 3; ++i) {
            if (selectedIndex == i) {
                DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4345195, 8 + i * 55, y, 50, 70);
            } else {
                DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, 8 + i * 55, y, 50, 70);
            }
            if (GameState.characters == null || i >= GameState.characters.size()) {
                Fonts.gray.drawString(g, "EMPTY", 8 + i * 55 + 25, y + (70 - Fonts.gray.ascent) / 2, 1);
            }
        }
        // Info panel under the slots; its height subtracts the slot row, the gaps and the bottom
        // button image from 208.
        DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, 8 + 2, y + 70 + 5, 156, 208 - y - 70 - 10 - GameAssets.bgBtnImage.getHeight());
        if (GameState.characters != null) {
            for (byte i = 0; i < GameState.characters.size(); ++i) {
                ListEntry chara = (ListEntry) GameState.characters.elementAt(i);
                // Each icon is centred in its slot and bottom-aligned 3 px plus
                // paletteColors.length above the slot's lower edge; e.g. a 20 px wide icon in slot
                // 1 gets x = 63 + (50 - 20) / 2 = 78.
                g.drawImage(chara.icon, 8 + i * 55 + (50 - chara.icon.getWidth()) / 2, y + 70 - 3 - GameAssets.paletteColors.length - chara.icon.getHeight(), 0);
            }
        }
        // Details appear only when the selection is on a filled slot; otherwise the creation hint
        // and a CREATE button are shown.
        if (GameState.characters != null && !GameState.characters.isEmpty() && selectedIndex < GameState.characters.size()) {
            String description = GameText.creationLabels[3];
            // The column edge infoX is 20 plus the width of creationLabels[3]; each label is drawn
            // at infoX with flag 8 and each value 10 px further right with flag 4.
            int infoX = 20 + Fonts.orange.textWidth(description.toCharArray());
            int infoY = y + 70 + 5 + 5;
            ListEntry chara = (ListEntry) GameState.characters.elementAt(this.selectedIndex);
            Fonts.orange.drawString(g, description, infoX, infoY, 8);
            if (preview != null) {
                // The scroll width is what remains of 176 after infoX and a 30 px margin.
                preview.drawScroll(g, infoX + 10, infoY, 176 - infoX - 30);
            } else {
                Fonts.white.drawString(g, chara.title, infoX + 10, infoY, 4);
            }
            infoY += Fonts.white.ascent;
            Fonts.orange.drawString(g, GameText.creationLabels[0], infoX, infoY, 8);
            // These ListEntry fields serve as 1-based indexes: maxLevel into raceNames, power into
            // classNames and minLevel into sexNames, so a value of 0 would throw
            // ArrayIndexOutOfBoundsException.
            Fonts.yellow.drawString(g, GameText.raceNames[chara.maxLevel - 1], infoX + 10, infoY, 4);
            infoY += Fonts.yellow.ascent;
            Fonts.orange.drawString(g, GameText.creationLabels[1], infoX, infoY, 8);
            Fonts.yellow.drawString(g, GameText.classNames[chara.power - 1], infoX + 10, infoY, 4);
            infoY += Fonts.yellow.ascent;
            Fonts.orange.drawString(g, GameText.creationLabels[2], infoX, infoY, 8);
            Fonts.yellow.drawString(g, GameText.sexNames[chara.minLevel - 1], infoX + 10, infoY, 4);
            infoY += Fonts.yellow.ascent;
            Fonts.orange.drawString(g, new StringBuffer().append("LV".toUpperCase()).append(":").toString(), infoX, infoY, 8);
            // The type field is printed as the level number.
            Fonts.yellow.drawString(g, String.valueOf(chara.type), infoX + 10, infoY, 4);
            host.paintButtons(g, "MENU", "BACK", false);
        } else {
            String hint = GameText.getCreationHint((byte) 1);
            int hintX = 20;
            int hintY = y + 70 + 5 + 5;
            int hintW = 136;
            // The hint box height is what is left below the info panel's start after the button
            // image and a fixed 125 px.
            int hintH = 208 - y - GameAssets.bgBtnImage.getHeight() - 125;
            Fonts.white.drawWrappedBottom(g, hint, hintX, hintY, hintW, hintH, 4);
            host.paintButtons(g, "CREATE", "BACK", false);
        }
    }

    /**
     * Up and down are ignored while there are no characters, so an empty list always keeps slot 0
     * selected and paint shows the creation hint.
     */
    public final void keyPressed(int mask) {
        if (Fonts.isUp(mask, false)) {
            if (GameState.characters == null || GameState.characters.isEmpty()) {
                return;
            }
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
                if (this.selectedIndex < GameState.characters.size()) {
                    ListEntry item = (ListEntry) GameState.characters.elementAt(this.selectedIndex);
                    this.preview = new ScrollingText(Fonts.white, item.title, 176, 208);
                }
            }
        } else if (Fonts.isDown(mask, false)) {
            if (GameState.characters == null || GameState.characters.isEmpty()) {
                return;
            }
            // Down stops at slot 2 and at most one past the last character; e.g. with one
            // character the selection goes 0 to 1, an empty slot, and stops there, keeping the old
            // preview object, which paint does not draw for an empty slot.
            if (this.selectedIndex < GameState.characters.size() && this.selectedIndex < 2) {
                ++this.selectedIndex;
                if (this.selectedIndex < GameState.characters.size()) {
                    ListEntry item = (ListEntry) GameState.characters.elementAt(this.selectedIndex);
                    this.preview = new ScrollingText(Fonts.white, item.title, 176, 208);
                }
            }
        } else if (Fonts.isFire(mask, false)) {
            if (GameState.characters == null || GameState.characters.isEmpty() || this.selectedIndex >= GameState.characters.size()) {
                // empty slot: start creating a character with a random race
                GameState.pendingCharacter = new ListEntry();
                // Random race 1..4: nextInt() % 4 lies in -3..3, so e.g. -7 gives -3, abs 3, race
                // 4.
                GameState.pendingCharacter.maxLevel = (byte) (Math.abs(GameState.random.nextInt() % 4) + 1);
                // The reply is handled under case 1006 in onMessage, which opens
                // CharacterCreateScreen when pendingKey is 1.
                this.host.request((byte) 0, true, true, (short) 1006, GameState.serverUrl);
            } else {
                // Filled slot: the character is kept for onCommand and the SELECT/DELETE/CANCEL
                // menu is opened, built once and then reused.
                GameState.pendingCharacter = (ListEntry) GameState.characters.elementAt(this.selectedIndex);
                if (this.menuItems == null) {
                    this.buildMenu();
                }
                this.host.selectList = new ItemMenu(this.host, Fonts.white, null, this.menuItems, true, true);
            }
        } else if (Fonts.isBack(mask)) {
            reset();
        }
    }

    public final void keyReleased(int mask) {
    }

    public final void onCommand(byte action) {
        // action is an index into menuItems, so buildMenu must already have run; both paths that
        // open the menu make sure of it.
        MenuItem item = (MenuItem) this.menuItems.elementAt(action);
        switch (item.commandId) {
            case -128: {
                GameState.pendingCharacter = null;
                break;
            }
            case -127: {
                // Outside modes 0 and 2 the pending character is copied into a new Card as
                // GameState.currentScreen and sent to the server; in those two modes the story
                // intro opens instead and pendingCharacter stays set.
                if (Settings.mode != 0 && Settings.mode != 2) {
                    GameState.mainCharacter.id = GameState.pendingCharacter.index;
                    GameState.mainCharacter.label = GameState.pendingCharacter.title;
                    GameState.targetMap = GameState.pendingCharacter.title;
                    GameState.currentScreen = new Card();
                    GameState.currentScreen.flags = 0;
                    GameState.currentScreen.id = 20001;
                    GameState.currentScreen.raceId = GameState.pendingCharacter.maxLevel;
                    GameState.currentScreen.classId = GameState.pendingCharacter.power;
                    GameState.currentScreen.level = GameState.pendingCharacter.type;
                    GameState.currentScreen.name = GameState.pendingCharacter.title;
                    GameState.currentScreen.count = 6;
                    GameState.currentScreen.size = 40;
                    GameState.currentScreen.icon = GameState.pendingCharacter.icon;
                    // Cleared only after every field is copied, since each assignment above reads
                    // it.
                    GameState.pendingCharacter = null;
                    this.host.request((byte) 0, true, true, (short) 1010, GameState.serverUrl);
                    break;
                }
                this.host.panel = new StoryIntroScreen(this.host);
                break;
            }
            case -126: {
                // Delete only asks for confirmation here; the removal itself happens in onMessage
                // case 1008.
                this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 4), (byte) 2);
            }
        }
    }

    /**
     * Without a server list it requests one and stays on this screen until the 1013 reply;
     * otherwise it drops the character list and goes to HomeScreen at once, the same steps that
     * reply performs.
     */
    public final void reset() {
        if (GameState.serverList == null || GameState.serverList.isEmpty()) {
            this.host.request((byte) 0, true, true, (short) 1013, "http://203.0.113.10:8080/server/servlet");
        } else {
            if (GameState.characters != null) {
                GameState.characters.removeAllElements();
            }
            GameState.characters = null;
            this.host.panel = null;
            this.host.panel = new HomeScreen(this.host);
        }
    }

    /**
     * entering true sends the request whose reply removes the selected character; false reopens
     * the character menu.
     */
    public final void onVisibilityChange(boolean entering) {
        if (entering) {
            this.host.request((byte) 0, true, true, (short) 1008, GameState.serverUrl);
        } else {
            if (this.menuItems == null) {
                this.buildMenu();
            }
            this.host.selectList = new ItemMenu(this.host, Fonts.white, null, this.menuItems, true, true);
        }
    }

    /**
     * Replies are matched by request.protocolId and their outcome is read from host.pendingKey,
     * not from the result argument; key 1 is taken as success and other keys show error dialogs.
     */
    public final void onMessage(ServerRequest request, byte result) {
        if (request == null) {
            return;
        }
        switch (request.protocolId) {
            case 1006: {
                switch (this.host.pendingKey) {
                    case 1: {
                        this.host.panel = null;
                        this.host.panel = new CharacterCreateScreen(this.host);
                        break;
                    }
                    case 2: {
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                    }
                }
                break;
            }
            case 1008: {
                switch (this.host.pendingKey) {
                    case 1: {
                        // Removes the slot that is selected when the reply arrives, then resets to
                        // slot 0 with no preview, so paint falls back to the plain title.
                        GameState.characters.removeElementAt(this.selectedIndex);
                        this.selectedIndex = 0;
                        this.preview = null;
                        break;
                    }
                    case 2: {
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                    }
                }
                break;
            }
            case 1010: {
                switch (this.host.pendingKey) {
                    case 1: {
                        // A reply without a session level is treated as failure even under key 1.
                        if (this.host.session.level != null) {
                            this.host.reset();
                            GameState.setScreenId((byte) 2);
                            this.host.setBacklight(0, false);
                            this.host.panel = null;
                        } else {
                            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        }
                        // The server list is dropped on both outcomes of key 1, so a later reset
                        // requests it again.
                        if (GameState.serverList != null) {
                            GameState.serverList.removeAllElements();
                            GameState.serverList = null;
                        }
                        break;
                    }
                    case 2: {
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 5), (byte) 0);
                        break;
                    }
                    case 3: {
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 6), (byte) 0);
                        break;
                    }
                    case 4: {
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 7), (byte) 5);
                    }
                }
                break;
            }
            case 1013: {
                switch (this.host.pendingKey) {
                    case 1: {
                        if (GameState.characters != null) {
                            GameState.characters.removeAllElements();
                        }
                        GameState.characters = null;
                        this.host.panel = null;
                        this.host.panel = new HomeScreen(this.host);
                        break;
                    }
                    case 2: {
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 5), (byte) 0);
                    }
                }
            }
        }
    }

    /**
     * The order fixes the action indexes onCommand receives: 0 is SELECT (-127), 1 is DELETE
     * (-126), 2 is CANCEL (-128).
     */
    private void buildMenu() {
        this.menuItems = new Vector();
        this.menuItems.addElement(new MenuItem("SELECT", (byte) -127, true));
        this.menuItems.addElement(new MenuItem("DELETE", (byte) -126, true));
        this.menuItems.addElement(new MenuItem("CANCEL", (byte) -128, true));
    }
}
