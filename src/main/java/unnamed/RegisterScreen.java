/*
 * Collects five registration fields (login name, password, repeated password, phone, email) one
 * row at a time through a single TextInput bound to the selected row. Moving up or down stores the
 * editor's text into fieldValues and creates a fresh TextInput preloaded with the new row's saved
 * value. Fire validates the fields in a fixed order, shows the first failure in a MessageBox, and
 * on success fills GameState.mainCharacter and sends a request. onMessage then switches on the
 * result byte to move to the next screen or report the error.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RegisterScreen extends BaseScreen {

    /**
     * Editor for the selected row only; the other rows are painted from fieldValues.
     */
    private TextInput inputField = null;
    private byte selectedIndex = 0;
    /**
     * Saved text per row, indexed like selectedIndex; entries stay null until their row is left or
     * fire is pressed, and orDefault turns null into an empty string.
     */
    private String[] fieldValues = null;

    public RegisterScreen(GameCanvas canvas) {
        super(canvas);
        fieldValues = new String[5];
        inputField = new TextInput(Fonts.yellow, StringUtil.orDefault(fieldValues[0], ""), 20, (byte) 0);
    }

    public final void paint(Graphics g) {
        GameCanvas.paintBackground(g, (byte) 0);
        Fonts.title.drawString(g, GameText.mainMenuItems[1], 88, 3 + (14 - Fonts.title.ascent) / 2, 1);
        // Rows start 10 px below this y and are 24 px tall; each label is vertically centred in
        // its row by (24 - ascent) / 2.
        int y = GameAssets.bgBtnImage.getHeight() + 10;
        // x is 10 plus the width of "LOGIN-NAME:"; labels are drawn at x with flag 8 and the input
        // boxes start at x + 2.
        int x = 10 + DrawUtil.getTextWidth(Fonts.orange, "LOGIN-NAME:");
        Fonts.orange.drawString(g, "LOGIN-NAME:", x, y + 10 + (24 - Fonts.orange.ascent) / 2, 8);
        Fonts.orange.drawString(g, "PASSWORD:", x, y + 34 + (24 - Fonts.orange.ascent) / 2, 8);
        // The long label is wrapped to the width of "PASSWORD:" plus 2 and starts at y + 50, 8 px
        // above the offset its row would otherwise use.
        Fonts.orange.drawWrappedAt(g, "REPEAT PASSWORD:", x, y + 50 + (24 - Fonts.orange.ascent) / 2, DrawUtil.getTextWidth(Fonts.orange, "PASSWORD:") + 2, 8);
        Fonts.orange.drawString(g, "PHONE:", x, y + 82 + (24 - Fonts.orange.ascent) / 2, 8);
        Fonts.orange.drawString(g, "EMAIL:", x, y + 106 + (24 - Fonts.orange.ascent) / 2, 8);
        int[] corners = new int[]{3089436, 6181442, 5851704, 3089436};
        // The box width leaves room on the right for the "*" marker drawn at x + 5 + inputW, plus
        // margins, within 176.
        int inputW = 176 - x - 7 - DrawUtil.getTextWidth(Fonts.orange, "*") - 5;
        for (byte i = 0; i < 5; ++i) {
            if (selectedIndex == i) {
                DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, corners, 4345195, x + 2, y + 10 + i * 24, inputW, 24);
                if (inputField != null) {
                    // The editor is drawn at the box's horizontal middle with flag 1 and 10 px
                    // less than the box width to work in.
                    inputField.paint(g, x + 2 + inputW / 2, y + 10 + i * 24 + (24 - Fonts.yellow.ascent) / 2, inputW - 10, 1);
                } else {
                    Fonts.yellow.drawString(g, StringUtil.orDefault(fieldValues[i], ""), x + 2 + inputW / 2, y + 10 + i * 24 + (24 - Fonts.yellow.ascent) / 2, 1);
                }
            } else {
                DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, corners, 4405290, x + 2, y + 10 + i * 24, inputW, 24);
                g.setColor(3813669);
                // Unselected boxes get two darker lines along their inner top and left edges.
                g.drawLine(x + 6, y + 14 + i * 24, x + inputW - 3, y + 14 + i * 24);
                g.drawLine(x + 6, y + 14 + i * 24, x + 6, y + 29 + i * 24);
                Fonts.yellow.drawString(g, StringUtil.orDefault(fieldValues[i], ""), x + 2 + inputW / 2, y + 10 + i * 24 + (24 - Fonts.yellow.ascent) / 2, 1);
            }
            // the first three fields are required
            if (i < 3) {
                Fonts.orange.drawString(g, "*", x + 5 + inputW, y + 10 + i * 24 + (24 - Fonts.orange.ascent) / 2, 4);
            }
        }
        // The right button reads CLEAR while the editor holds text, otherwise BACK.
        if (inputField != null && inputField.getText().length() != 0) {
            this.host.paintButtons(g, "REGISTER", "CLEAR", false);
        } else {
            this.host.paintButtons(g, "REGISTER", "BACK", false);
        }
    }

    public final void keyPressed(int mask) {
        // The editor sees each key first; only keys it does not consume navigate or submit.
        if (inputField != null && inputField.handleKeyPress(mask)) {
            return;
        }
        if (Fonts.isUp(mask, true)) {
            if (this.selectedIndex > 0) {
                if (inputField != null) {
                    // Saved before the row changes, because the editor is replaced and its text
                    // would otherwise be lost.
                    fieldValues[selectedIndex] = inputField.getText();
                }
                --this.selectedIndex;
                // Rows 0 to 2 share the same editor settings; the phone row (3) passes 1 as the
                // last argument and the email row (4) passes 60 in place of 20.
                switch (this.selectedIndex) {
                    case 0: {
                        inputField = new TextInput(Fonts.yellow, StringUtil.orDefault(fieldValues[0], ""), 20, (byte) 0);
                        break;
                    }
                    case 1: {
                        inputField = new TextInput(Fonts.yellow, StringUtil.orDefault(fieldValues[1], ""), 20, (byte) 0);
                        break;
                    }
                    case 2: {
                        inputField = new TextInput(Fonts.yellow, StringUtil.orDefault(fieldValues[2], ""), 20, (byte) 0);
                        break;
                    }
                    case 3: {
                        inputField = new TextInput(Fonts.yellow, StringUtil.orDefault(fieldValues[3], ""), 20, (byte) 1);
                        break;
                    }
                    case 4: {
                        inputField = new TextInput(Fonts.yellow, StringUtil.orDefault(fieldValues[4], ""), 60, (byte) 0);
                    }
                }
                return;
            }
        } else if (Fonts.isDown(mask, true)) {
            // Down stops at the last row, index 4.
            if (this.selectedIndex < this.fieldValues.length - 1) {
                if (inputField != null) {
                    fieldValues[selectedIndex] = inputField.getText();
                }
                ++this.selectedIndex;
                switch (this.selectedIndex) {
                    case 0: {
                        inputField = new TextInput(Fonts.yellow, StringUtil.orDefault(fieldValues[0], ""), 20, (byte) 0);
                        break;
                    }
                    case 1: {
                        inputField = new TextInput(Fonts.yellow, StringUtil.orDefault(fieldValues[1], ""), 20, (byte) 0);
                        break;
                    }
                    case 2: {
                        inputField = new TextInput(Fonts.yellow, StringUtil.orDefault(fieldValues[2], ""), 20, (byte) 0);
                        break;
                    }
                    case 3: {
                        inputField = new TextInput(Fonts.yellow, StringUtil.orDefault(fieldValues[3], ""), 20, (byte) 1);
                        break;
                    }
                    case 4: {
                        inputField = new TextInput(Fonts.yellow, StringUtil.orDefault(fieldValues[4], ""), 60, (byte) 0);
                    }
                }
                return;
            }
        } else if (Fonts.isFire(mask, true)) {
            if (inputField != null) {
                // Stores the current row so the checks see its latest text even if it was never
                // left.
                fieldValues[selectedIndex] = inputField.getText();
            }
            String suffixChars = "SORRY, PLEASE INPUT THE CORRECT";
            // Checks run top to bottom and stop at the first failure; e.g. login "ab1" passes the
            // character and first-letter checks but fails the 4 to 10 length check. The phone
            // field is never checked.
            if (StringUtil.isEmpty(fieldValues[0])) {
                host.dialog = new MessageBox(host, suffixChars + " LOGIN NAME: THE LOGIN NAME IS A REQUIRED FIELD.", (byte) 0);
            } else if (!StringUtil.hasValidChars(fieldValues[0])) {
                host.dialog = new MessageBox(host, suffixChars + " LOGIN NAME: THE CHARACTERS MUST BE 'a-z', 'A-Z', '0-9', '.' , '-', '_'.", (byte) 0);
            } else if (!StringUtil.startsWithLetter(fieldValues[0])) {
                host.dialog = new MessageBox(host, suffixChars + " LOGIN NAME: FIRST CHARACTER MUST BE 'a-z' or 'A-Z'.", (byte) 0);
            } else if (fieldValues[0].length() < 4 || fieldValues[0].length() > 10) {
                host.dialog = new MessageBox(host, suffixChars + " LOGIN NAME: THE LENGTH SHOULD BETWEEN 4 TO 10.", (byte) 0);
            } else if (StringUtil.isEmpty(fieldValues[1])) {
                host.dialog = new MessageBox(host, suffixChars + " PASSWORD: THE PASSWORD IS A REQUIRED FIELD.", (byte) 0);
            } else if (!StringUtil.hasValidChars(fieldValues[1])) {
                host.dialog = new MessageBox(host, suffixChars + " PASSWORD: THE CHARACTERS MUST BE 'a-z', 'A-Z', '0-9', '.' , '-', '_'.", (byte) 0);
            } else if (!StringUtil.startsWithLetter(fieldValues[1])) {
                host.dialog = new MessageBox(host, suffixChars + " PASSWORD: FIRST CHARACTER MUST BE 'a-z' or 'A-Z'.", (byte) 0);
            } else if (fieldValues[1].length() < 4 || fieldValues[1].length() > 20) {
                host.dialog = new MessageBox(host, suffixChars + " PASSWORD: THE LENGTH SHOULD BETWEEN 4 TO 20.", (byte) 0);
            } else if (!fieldValues[1].equals(fieldValues[2])) {
                host.dialog = new MessageBox(host, GameText.getValidationMessage("PASSWORD:", 0, 0, (byte) 3), (byte) 0);
            } else if (StringUtil.isEmpty(fieldValues[4])) {
                host.dialog = new MessageBox(host, GameText.getValidationMessage("EMAIL:", 0, 0, (byte) 0), (byte) 0);
            } else if (fieldValues[4].indexOf("@") == -1) {
                host.dialog = new MessageBox(host, "SORRY, PLEASE INPUT THE CORRECT EMAIL ADDRESS.", (byte) 0);
            } else {
                // The record's sender, recipient, subject and body receive login name, password,
                // phone and email in that order; the repeated password is not stored.
                GameState.mainCharacter = new MailRecord();
                GameState.mainCharacter.sender = fieldValues[0];
                GameState.mainCharacter.recipient = fieldValues[1];
                GameState.mainCharacter.subject = StringUtil.orDefault(fieldValues[3], "");
                GameState.mainCharacter.body = StringUtil.orDefault(fieldValues[4], "");
                // The reply comes back to onMessage as protocol 1001.
                host.request((byte) 0, true, true, (short) 1001, "http://203.0.113.10:8080/server/servlet");
            }
            return;
        } else if (Fonts.isBack(mask)) {
            reset();
        }
    }

    public final void keyReleased(int mask) {
        if (inputField != null && inputField.handleKeyRelease(mask)) {
            return;
        }
    }

    public final void onCommand(byte btn) {
    }

    /**
     * Drops the entered values and detaches the screen by clearing host.panel.
     */
    public final void reset() {
        fieldValues = null;
        this.host.panel = null;
    }

    public final void onVisibilityChange(boolean on) {
    }

    /**
     * Only protocol 1001 is handled; ok 1 is success, while 2 to 6 clear GameState.mainCharacter
     * before showing their messages.
     */
    public final void onMessage(ServerRequest response, byte ok) {
        if (response == null) {
            return;
        }
        switch (response.protocolId) {
            case 1001: {
                switch (ok) {
                    case 1: {
                        // reset must run before the new panel is assigned, since it sets
                        // host.panel to null.
                        this.reset();
                        // An empty playerName leads back to HomeScreen, anything else to
                        // BulletinScreen.
                        if (StringUtil.isEmpty(GameState.playerName)) {
                            this.host.panel = new HomeScreen(this.host);
                        } else {
                            this.host.panel = new BulletinScreen(this.host);
                        }
                        break;
                    }
                    case 2: {
                        GameState.mainCharacter = null;
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 0), (byte) 0);
                        break;
                    }
                    case 3: {
                        GameState.mainCharacter = null;
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 1), (byte) 0);
                        break;
                    }
                    case 4: {
                        GameState.mainCharacter = null;
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 2), (byte) 0);
                        break;
                    }
                    case 5: {
                        GameState.mainCharacter = null;
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 3), (byte) 0);
                        break;
                    }
                    case 6: {
                        GameState.mainCharacter = null;
                        // This case prefers the server's errorMessage, upper-cased, over the fixed
                        // fallback text.
                        if (!StringUtil.isEmpty(GameState.errorMessage)) {
                            this.host.dialog = new MessageBox(this.host, GameState.errorMessage.toUpperCase(), (byte) 0);
                        } else {
                            this.host.dialog = new MessageBox(this.host, "SORRY, THE REGISTER IS FAULT.", (byte) 0);
                        }
                    }
                }
                break;
            }
        }
    }
}
