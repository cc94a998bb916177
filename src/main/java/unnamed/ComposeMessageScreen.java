/*
 * Lets the player write a message to the game master with a title of up to 30 characters and a
 * body of up to 300. Both are kept in a fresh PlayerData in GameState.otherPlayer, the title in
 * guild and the body in motto. One TextInput is shared: moving between fields saves the text being
 * left into otherPlayer and builds a new input for the other field. Fire saves the active field,
 * checks both for blanks and sends request 3059; a success reply resets the screen and shows a
 * confirmation dialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ComposeMessageScreen extends BaseScreen {
    public ComposeMessageScreen(GameCanvas canvas) {
        super(canvas);
        // Replaces any earlier otherPlayer, so each message starts empty; reset sets it back to
        // null.
        GameState.otherPlayer = new PlayerData();
        this.rowHeight = 24;
        // The message box gets the height left after the header, two button-strip heights, the
        // line image, an 8-pixel margin and the To and Title rows. For example, with image heights
        // 20, 15 and 5: 208-20-30-5-8 = 145, then 145-48 = 97.
        this.messageBoxHeight = 208 - GameAssets.bgLabelImage.getHeight() - 2 * GameAssets.bgBtnImage.getHeight() - GameAssets.bgLineImage.getHeight() - 8;
        this.messageBoxHeight -= 2 * this.rowHeight;
        // The title field is active first, so the input starts empty with the 30-character limit.
        this.textInput = new TextInput(Fonts.yellow, "", 30, (byte) 0);
    }

    public final void paint(Graphics g) {
        this.host.paintSelector(g, (byte) 10, (byte) 2);

        // The right button reads CLEAR while the active input holds text, otherwise BACK.
        if (this.textInput != null && this.textInput.getText().length() > 0) {
            this.host.paintButtons(g, "SEND", "CLEAR", false);
        } else {
            this.host.paintButtons(g, "SEND", "BACK", false);
        }

        int yPos = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 2;
        // Labels are right-aligned at x 50 (anchor 8 is Graphics.RIGHT) and their boxes start at
        // 55 and are 116 pixels wide; values use anchor 4, Graphics.LEFT.
        Fonts.orange.drawString(g, "To:", 50, yPos, 8);
        DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 0x43382A, 55, yPos, 116, this.rowHeight);
        Fonts.white.drawString(g, "GAME MASTER", 65, yPos + (this.rowHeight - Fonts.white.ascent) / 2, 4);

        yPos += this.rowHeight;
        Fonts.orange.drawString(g, "Title:", 50, yPos, 8);
        // The active field gets the bluish fill and shows the live input; the other field shows
        // its saved text.
        if (this.activeField == 0) {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 0x424D6B, 55, yPos, 116, this.rowHeight);
            if (this.textInput != null) {
                this.textInput.paint(g, 65, yPos + (this.rowHeight - Fonts.white.ascent) / 2, 96, 4);
            } else {
                Fonts.yellow.drawString(g, StringUtil.orDefault(GameState.otherPlayer.guild, ""), 65, yPos + (this.rowHeight - Fonts.white.ascent) / 2, 4);
            }
        } else {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 0x43382A, 55, yPos, 116, this.rowHeight);
            Fonts.white.drawString(g, StringUtil.orDefault(GameState.otherPlayer.guild, ""), 65, yPos + (this.rowHeight - Fonts.white.ascent) / 2, 4);
        }

        yPos += this.rowHeight;
        Fonts.orange.drawString(g, "Message:", 50, yPos, 8);
        if (this.activeField == 1) {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 0x424D6B, 55, yPos, 116, this.messageBoxHeight);
            if (this.textInput != null) {
                // The wrapped text area is the box height less 2*(paletteColors.length + 2).
                this.textInput.paintWrapped(g, 65, yPos + 10, 96, this.messageBoxHeight - 2 * (GameAssets.paletteColors.length + 2));
            } else {
                Fonts.yellow.drawWrappedClipped(g,
                        StringUtil.orDefault(GameState.otherPlayer.motto, ""),
                        65, yPos + 10, yPos + 10, 96,
                        this.messageBoxHeight - 2 * (GameAssets.paletteColors.length + 2), 4);
            }
        } else {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 0x43382A, 55, yPos, 116, this.messageBoxHeight);
            Fonts.white.drawWrappedClipped(g,
                    StringUtil.orDefault(GameState.otherPlayer.motto, ""),
                    65, yPos + 10, yPos + 10, 96,
                    this.messageBoxHeight - 2 * (GameAssets.paletteColors.length + 2), 4);
        }
    }

    public final void keyPressed(int keyCode) {
        // The text input gets first claim on every key; only keys it does not consume reach the
        // navigation below.
        if (this.textInput != null && this.textInput.handleKeyPress(keyCode)) {
            return;
        }

        // Key 1 switches straight to SoundSettingsScreen without saving the typed text.
        if (Fonts.isOneCode(keyCode)) {
            this.host.panel = null;
            this.host.panel = new SoundSettingsScreen(this.host);
            return;
        }

        if (Fonts.isUp(keyCode, false)) {
            // Up acts only from the message field: it stores the message and reloads the title
            // into a 30-character input.
            if (this.activeField > 0) {
                this.activeField = 0;
                String current = "";
                if (this.textInput != null) {
                    current = this.textInput.getText();
                }
                GameState.otherPlayer.motto = current;
                this.textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.otherPlayer.guild, ""), 30, (byte) 0);
                return;
            }
        } else if (Fonts.isDown(keyCode, false)) {
            // Down does the reverse: it saves the title and opens the message with a 300-character
            // limit.
            if (this.activeField < 1) {
                this.activeField = 1;
                String current = "";
                if (this.textInput != null) {
                    current = this.textInput.getText();
                }
                GameState.otherPlayer.guild = current;
                this.textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.otherPlayer.motto, ""), 300, (byte) 0);
                return;
            }
        } else if (Fonts.isFire(keyCode, false)) {
            String current = "";
            if (this.textInput != null) {
                current = this.textInput.getText();
            }

            // The active field's text is saved first so the checks see what is typed now.
            switch (this.activeField) {
                case 0: GameState.otherPlayer.guild = current; break;
                case 1: GameState.otherPlayer.motto = current; break;
            }

            // The title is checked before the message; a blank field shows a validation dialog
            // with its 1-to-limit range instead of sending.
            if (StringUtil.isBlank(GameState.otherPlayer.guild)) {
                this.host.dialog = new MessageBox(this.host, GameText.getValidationMessage("TITLE ", 1, 30, (byte) 0), (byte) 0);
            } else if (StringUtil.isBlank(GameState.otherPlayer.motto)) {
                this.host.dialog = new MessageBox(this.host, GameText.getValidationMessage("MESSAGE ", 1, 300, (byte) 0), (byte) 0);
            } else {
                this.host.request((byte) 0, true, true, (short) 3059, GameState.serverUrl);
            }
            return;
        } else if (Fonts.isBack(keyCode)) {
            this.reset();
        }
    }

    public final void keyReleased(int keyCode) {
        if (this.textInput != null && this.textInput.handleKeyRelease(keyCode)) {
            return;
        }
    }

    public final void onCommand(byte cmd) {
    }

    /**
     * Clears otherPlayer as well as the panel before returning to the menu.
     */
    public final void reset() {
        GameState.otherPlayer = null;
        this.host.panel = null;
        this.host.returnToMenu();
    }

    public final void onVisibilityChange(boolean visible) {
    }

    /**
     * For request 3059, code 1 resets first and then sets a dialog from message 25, code 2 shows
     * the generic error, and other codes are ignored.
     */
    public final void onMessage(ServerRequest req, byte code) {
        if (req == null) return;
        switch (req.protocolId) {
            case 3059:
                switch (code) {
                    case 1:
                        this.reset();
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 25), (byte) 0);
                        break;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                }
                break;
        }
    }

    private TextInput textInput = null;
    private int messageBoxHeight;
    private int rowHeight;
    /**
     * 0 for the title field, 1 for the message field.
     */
    private byte activeField;
}
