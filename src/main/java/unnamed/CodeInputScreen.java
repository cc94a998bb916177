/*
 * Lets the player enter an amount of gold as three fields, each drawn next to its own money icon.
 * It sends the amount as request 3034 when it is no more than GameState.currentScreen.stats.gold.
 * Only the selected field has a live TextInput. Moving up or down stores that field's text into
 * values and builds a new TextInput for the next field from its stored number, so values and
 * inputField change together. onMessage handles the 3034 reply: on success it copies
 * GameState.pendingPrice into GameState.trade.score and closes the screen through reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CodeInputScreen extends BaseScreen {
    /**
     * The editor for the field at selectedField only. It is rebuilt on each move and is null after
     * reset; while it is null, paint draws plain numbers and keyPressed skips straight to
     * navigation.
     */
    private TextInput inputField;
    private int panelY;
    /**
     * Index 0, 1 or 2 into values for the field being edited; up and down never move it past
     * either end.
     */
    private byte selectedField;
    /**
     * Largest unit first, so the total is values[0]*10000 + values[1]*100 + values[2].
     */
    private int[] values = new int[3];

    public CodeInputScreen(GameCanvas canvas, int amount, byte mode) {
        super(canvas);
        // Split the amount into three base-100 parts.
        this.values[0] = amount / 10000;
        // Example: 123456 splits into 12, 34 and 56, and keyPressed puts them back together as
        // 12*10000 + 34*100 + 56 = 123456.
        this.values[1] = amount % 10000 / 100;
        this.values[2] = amount % 100;
        this.selectedField = 0;
        // A zero part opens the editor empty instead of showing 0. The first field accepts up to 5
        // characters, while the later fields get 2 in keyPressed.
        if (this.values[0] > 0) {
            this.inputField = new TextInput(Fonts.yellow, String.valueOf(this.values[0]), 5, (byte) 1);
        } else {
            this.inputField = new TextInput(Fonts.yellow, "", 5, (byte) 1);
        }

        this.panelY = 208 - GameAssets.bgBtnImage.getHeight();
        this.panelY -= 34 + GameAssets.bgLineImage.getHeight();
    }

    public final void paint(Graphics g) {
        g.drawImage(GameAssets.bgLineImage, 0, this.panelY, 0);
        int rowY = this.panelY + GameAssets.bgLineImage.getHeight() + 5;
        DrawUtil.fillRect(g, 2366742, 0, rowY, 176, 34);
        // The bar is drawn after the row fill so that it covers the 5-pixel overlap.
        g.drawImage(GameAssets.bgBtnImage, 0, 208 - GameAssets.bgBtnImage.getHeight(), 0);
        int columnX = 0;
        // Each of the three columns is drawn one of two ways. The selected column gets colour
        // 4608894 behind the live editor; the others get colour 4405290 behind the stored number
        // in white. The text is anchored at x=69 with anchor 8, eight pixels before the icon at
        // x=77.
        if (this.selectedField == 0) {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894, 24, rowY, 50, 24);
            g.drawImage(GameAssets.moneyImages[0], 77, rowY + (24 - GameAssets.moneyImages[0].getHeight()) / 2, 0);
            if (this.inputField != null) {
                this.inputField.paint(g, 69, rowY + (24 - Fonts.yellow.ascent) / 2, 60, 8);
            } else {
                Fonts.white.drawString(g, String.valueOf(this.values[0]), 69, rowY + (24 - Fonts.yellow.ascent) / 2, 8);
            }
        } else {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, 24, rowY, 50, 24);
            g.drawImage(GameAssets.moneyImages[0], 77, rowY + (24 - GameAssets.moneyImages[0].getHeight()) / 2, 0);
            Fonts.white.drawString(g, String.valueOf(this.values[0]), 69, rowY + (24 - Fonts.yellow.ascent) / 2, 8);
        }

        // columnX works out to 77 plus the first icon's width, the right edge of that icon. The
        // second panel starts 2 pixels after it and its icon 35 pixels after it.
        columnX = 22 + (55 + GameAssets.moneyImages[0].getWidth());
        if (this.selectedField == 1) {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894, columnX + 2, rowY, 30, 24);
            g.drawImage(GameAssets.moneyImages[1], columnX + 35, rowY + (24 - GameAssets.moneyImages[1].getHeight()) / 2, 0);
            if (this.inputField != null) {
                this.inputField.paint(g, columnX + 27, rowY + (24 - Fonts.yellow.ascent) / 2, 30, 8);
            } else {
                Fonts.white.drawString(g, String.valueOf(this.values[1]), columnX + 27, rowY + (24 - Fonts.yellow.ascent) / 2, 8);
            }
        } else {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, columnX + 2, rowY, 30, 24);
            g.drawImage(GameAssets.moneyImages[1], columnX + 35, rowY + (24 - GameAssets.moneyImages[1].getHeight()) / 2, 0);
            Fonts.white.drawString(g, String.valueOf(this.values[1]), columnX + 27, rowY + (24 - Fonts.yellow.ascent) / 2, 8);
        }

        // Steps past the second icon with the same 35-pixel offset plus that icon's width, so the
        // third column is laid out like the second.
        columnX += 35 + GameAssets.moneyImages[1].getWidth();
        if (this.selectedField == 2) {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894, columnX + 2, rowY, 30, 24);
            g.drawImage(GameAssets.moneyImages[2], columnX + 35, rowY + (24 - GameAssets.moneyImages[2].getHeight()) / 2, 0);
            if (this.inputField != null) {
                this.inputField.paint(g, columnX + 27, rowY + (24 - Fonts.yellow.ascent) / 2, 30, 8);
            } else {
                Fonts.white.drawString(g, String.valueOf(this.values[2]), columnX + 27, rowY + (24 - Fonts.yellow.ascent) / 2, 8);
            }
        } else {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, columnX + 2, rowY, 30, 24);
            g.drawImage(GameAssets.moneyImages[2], columnX + 35, rowY + (24 - GameAssets.moneyImages[2].getHeight()) / 2, 0);
            Fonts.white.drawString(g, String.valueOf(this.values[2]), columnX + 27, rowY + (24 - Fonts.yellow.ascent) / 2, 8);
        }

        // The right soft key reads CLEAR while the editor holds text and BACK when it is empty.
        // Without an editor no SEND label is shown.
        if (this.inputField != null) {
            if (this.inputField.getText().length() > 0) {
                this.host.paintButtons(g, "SEND", "CLEAR", false);
            } else {
                this.host.paintButtons(g, "SEND", "BACK", false);
            }
        } else {
            this.host.paintButtons(g, null, "BACK", false);
        }

        // Shows the player's gold, the limit that SEND checks, centred at x=88 and placed an icon
        // height plus 2 above the bottom edge.
        GameCanvas.drawNumberIconsCentered(g, 88, 208 - GameAssets.moneyImages[0].getHeight() - 2, GameState.currentScreen.stats.gold);
    }

    public final void keyPressed(int keyCode) {
        // Keys go to the editor first. Navigation runs only when there is no editor or the editor
        // does not consume the key.
        if (this.inputField == null || !this.inputField.handleKeyPress(keyCode)) {
            if (Fonts.isUp(keyCode, true)) {
                if (this.selectedField > 0) {
                    // Stores the field before moving. Numeric text is trimmed and parsed; anything
                    // else, including empty text, stores 0, so leaving a blank field sets it to
                    // zero.
                    if (this.inputField != null && StringUtil.isNumeric(this.inputField.getText())) {
                        this.values[this.selectedField] = Integer.parseInt(this.inputField.getText().trim());
                    } else {
                        this.values[this.selectedField] = 0;
                    }

                    --this.selectedField;
                    // The new editor's length is 5 for the first field and 2 for the others,
                    // matching base-100 parts of 0 to 99. A stored 0 reopens as an empty field.
                    switch (this.selectedField) {
                        case 0:
                            if (this.values[0] > 0) {
                                this.inputField = new TextInput(Fonts.yellow, String.valueOf(this.values[0]), 5, (byte) 1);
                            } else {
                                this.inputField = new TextInput(Fonts.yellow, "", 5, (byte) 1);
                            }
                            break;
                        case 1:
                            if (this.values[1] > 0) {
                                this.inputField = new TextInput(Fonts.yellow, String.valueOf(this.values[1]), 2, (byte) 1);
                            } else {
                                this.inputField = new TextInput(Fonts.yellow, "", 2, (byte) 1);
                            }
                            break;
                        case 2:
                            if (this.values[2] > 0) {
                                this.inputField = new TextInput(Fonts.yellow, String.valueOf(this.values[2]), 2, (byte) 1);
                            } else {
                                this.inputField = new TextInput(Fonts.yellow, "", 2, (byte) 1);
                            }
                    }
                }
            } else if (Fonts.isDown(keyCode, true)) {
                // Down works like up: the same store step, the same bound check against the last
                // index, and the same rebuild.
                if (this.selectedField < 2) {
                    if (this.inputField != null && StringUtil.isNumeric(this.inputField.getText())) {
                        this.values[this.selectedField] = Integer.parseInt(this.inputField.getText().trim());
                    } else {
                        this.values[this.selectedField] = 0;
                    }

                    ++this.selectedField;
                    switch (this.selectedField) {
                        case 0:
                            if (this.values[0] > 0) {
                                this.inputField = new TextInput(Fonts.yellow, String.valueOf(this.values[0]), 5, (byte) 1);
                            } else {
                                this.inputField = new TextInput(Fonts.yellow, "", 5, (byte) 1);
                            }
                            break;
                        case 1:
                            if (this.values[1] > 0) {
                                this.inputField = new TextInput(Fonts.yellow, String.valueOf(this.values[1]), 2, (byte) 1);
                            } else {
                                this.inputField = new TextInput(Fonts.yellow, "", 2, (byte) 1);
                            }
                            break;
                        case 2:
                            if (this.values[2] > 0) {
                                this.inputField = new TextInput(Fonts.yellow, String.valueOf(this.values[2]), 2, (byte) 1);
                            } else {
                                this.inputField = new TextInput(Fonts.yellow, "", 2, (byte) 1);
                            }
                    }
                }
            } else if (Fonts.isFire(keyCode, true)) {
                // Stores the field being edited first, because its typed text is not in values
                // until this point.
                if (this.inputField != null && StringUtil.isNumeric(this.inputField.getText())) {
                    this.values[this.selectedField] = Integer.parseInt(this.inputField.getText().trim());
                } else {
                    this.values[this.selectedField] = 0;
                }

                int total = 0;
                // Example: fields 1, 20 and 5 give 10000 + 2000 + 5 = 12005. The request is sent
                // only if that is at most the player's gold, and pendingPrice holds the amount
                // until the reply arrives.
                if ((total = this.values[0] * 10000 + this.values[1] * 100 + this.values[2]) <= GameState.currentScreen.stats.gold) {
                    GameState.pendingPrice = total;
                    this.host.request((byte) 0, true, true, (short) 3034, GameState.serverUrl);
                } else {
                    this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 15), (byte) 0);
                }
            } else if (Fonts.isBack(keyCode)) {
                // Closes the screen through reset.
                this.reset();
            }

        }
    }

    public final void keyReleased(int keyCode) {
        // Release events go only to the editor; nothing else here reacts to them.
        if (this.inputField == null || !this.inputField.handleKeyRelease(keyCode)) {
        }
    }

    public final void onCommand(byte command) {
    }

    /**
     * Closes the screen by clearing host.overlay, and drops values and the editor.
     */
    public final void reset() {
        this.host.overlay = null;
        this.values = null;
        this.inputField = null;
    }

    public final void onVisibilityChange(boolean visible) {
    }

    public final void onMessage(ServerRequest message, byte status) {
        if (message == null) {
            return;
        }
        // Only reply 3034, the submit request, is handled. Status 1 means success; statuses 2 to 5
        // open a message box; any other status does nothing.
        switch (message.protocolId) {
            case 3034:
                switch (status) {
                    default:
                        break;
                    case 1:
                        // The amount comes from pendingPrice, which keyPressed set just before
                        // sending the request.
                        GameState.trade.score = GameState.pendingPrice;
                        this.reset();
                        break;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 24), (byte) 0);
                        break;
                    case 4:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 46), (byte) 0);
                        break;
                    case 5:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 15), (byte) 0);
                }
            default:
        }
    }
}
