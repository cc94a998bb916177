/*
 * Lets the player toggle three options (sound, network choice and begin story) on local copies
 * taken from Settings, then commits them with fire. Up and down move a row cursor among three
 * boxes, while left or right flips the selected value and marks the form changed. Only a changed
 * form shows SAVE and accepts fire. Saving writes Settings, persists it through
 * SaveManager.saveSettings and closes the screen via reset; back closes without writing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SettingsScreen extends BaseScreen {
    private final String[] networkNames = new String[]{"CMWAP", "CMNET"};
    private final String[] soundLabels = new String[]{"ON", "OFF"};
    private boolean saveRequested = false;
    private byte selectedRow = 0;
    // 0 means on, 1 means off
    private byte soundOn;
    /**
     * Index into networkNames, loaded from Settings.level and written back to it on save; left and
     * right keep it at 0 or 1.
     */
    private byte networkIndex;
    /**
     * Shares soundLabels, so 0 shows ON; a Settings.mode of 0 or 2 loads as 0 and any other mode
     * as 1.
     */
    private byte beginStoryOn;

    public SettingsScreen(GameCanvas game) {
        super(game);
        if (Settings.enabled) {
            this.soundOn = 0;
        } else {
            this.soundOn = 1;
        }

        this.networkIndex = Settings.level;
        if (Settings.mode != 0 && Settings.mode != 2) {
            this.beginStoryOn = 1;
        } else {
            this.beginStoryOn = 0;
        }

    }

    public final void paint(Graphics g) {
        GameCanvas.paintBackground(g, (byte) 0);
        Fonts.title.drawString(g, GameText.mainMenuItems[2], 88, 3 + (14 - Fonts.title.ascent) / 2, 1);
        // secondX is the width of the longest label plus 5. Each value box runs from there to 5
        // pixels short of the 176-pixel screen edge, and its value text is drawn at the box's
        // midpoint x.
        int secondX = 5 + DrawUtil.getTextWidth(Fonts.orange, "BEGIN STORY:");
        int arrowY = 0;
        Fonts.orange.drawString(g, "SOUND: ", secondX, 74, 8);
        if (this.selectedRow == 0) {
            // Each row is a 24-pixel box centred on the text ascent, filled with the highlight
            // colour when selected and the plain panel colour otherwise.
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894, secondX, 74 + (Fonts.yellow.ascent - 24) / 2, 176 - secondX - 5, 24);
            Fonts.yellow.drawString(g, this.soundLabels[this.soundOn], (176 + secondX - 5) / 2, 74, 1);
        } else {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, secondX, 74 + (Fonts.yellow.ascent - 24) / 2, 176 - secondX - 5, 24);
            Fonts.yellow.drawString(g, this.soundLabels[this.soundOn], (176 + secondX - 5) / 2, 74, 1);
        }

        Fonts.orange.drawString(g, "NETWORK: ", secondX, 104, 8);
        if (this.selectedRow == 1) {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894, secondX, 104 + (Fonts.yellow.ascent - 24) / 2, 176 - secondX - 5, 24);
            Fonts.yellow.drawString(g, this.networkNames[this.networkIndex], (176 + secondX - 5) / 2, 104, 1);
        } else {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, secondX, 104 + (Fonts.yellow.ascent - 24) / 2, 176 - secondX - 5, 24);
            Fonts.yellow.drawString(g, this.networkNames[this.networkIndex], (176 + secondX - 5) / 2, 104, 1);
        }

        Fonts.orange.drawString(g, "BEGIN STORY:", secondX, 134, 8);
        if (this.selectedRow == 2) {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894, secondX, 134 + (Fonts.yellow.ascent - 24) / 2, 176 - secondX - 5, 24);
            Fonts.yellow.drawString(g, this.soundLabels[this.beginStoryOn], (176 + secondX - 5) / 2, 134, 1);
        } else {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, secondX, 134 + (Fonts.yellow.ascent - 24) / 2, 176 - secondX - 5, 24);
            Fonts.yellow.drawString(g, this.soundLabels[this.beginStoryOn], (176 + secondX - 5) / 2, 134, 1);
        }

        // Rows sit 30 pixels apart from y 74, so the arrow y is 104 + (row-1)*30: row 0 gives 74,
        // row 1 gives 104 and row 2 gives 134, before centring on the ascent.
        arrowY = 104 + (this.selectedRow - 1) * 30 + (Fonts.yellow.ascent - GameAssets.arrowSelImage.getHeight()) / 2;
        // One arrow is flipped and drawn inside the box's left side; the other is drawn unflipped
        // near the right edge, at 159 minus its width.
        DrawUtil.drawTransformedImage(g, GameAssets.arrowSelImage, secondX + 12, arrowY, DrawUtil.FLIP_HORIZONTAL);
        g.drawImage(GameAssets.arrowSelImage, 159 - GameAssets.arrowSelImage.getWidth(), arrowY, 0);
        if (this.saveRequested) {
            this.host.paintButtons(g, "SAVE", "BACK", false);
        } else {
            this.host.paintButtons(g, null, "BACK", false);
        }

    }

    public final void keyPressed(int key) {
        if (Fonts.isUp(key, false)) {
            if (this.selectedRow > 0) {
                --this.selectedRow;
            }
        } else if (Fonts.isDown(key, false)) {
            if (this.selectedRow < 2) {
                ++this.selectedRow;
            }
        } else if (Fonts.isLeft(key, false)) {
            // Left and right do the same thing: each flips the selected row's value between 0 and
            // 1 and marks the form changed, even when a second press restores the original.
            this.saveRequested = true;
            switch(this.selectedRow) {
                case 0:
                    if (this.soundOn == 0) {
                        this.soundOn = 1;
                    } else {
                        this.soundOn = 0;
                    }
                    break;
                case 1:
                    if (this.networkIndex == 0) {
                        this.networkIndex = 1;
                    } else {
                        this.networkIndex = 0;
                    }
                    break;
                case 2:
                    if (this.beginStoryOn == 0) {
                        this.beginStoryOn = 1;
                    } else {
                        this.beginStoryOn = 0;
                    }
            }
        } else if (Fonts.isRight(key, false)) {
            this.saveRequested = true;
            switch(this.selectedRow) {
                case 0:
                    if (this.soundOn == 0) {
                        this.soundOn = 1;
                    } else {
                        this.soundOn = 0;
                    }
                    break;
                case 1:
                    if (this.networkIndex == 0) {
                        this.networkIndex = 1;
                    } else {
                        this.networkIndex = 0;
                    }
                    break;
                case 2:
                    if (this.beginStoryOn == 0) {
                        this.beginStoryOn = 1;
                    } else {
                        this.beginStoryOn = 0;
                    }
            }
        } else if (Fonts.isFire(key, false)) {
            // Fire does nothing until some value has been changed.
            if (this.saveRequested) {
                Settings.level = this.networkIndex;
                if (this.soundOn == 0) {
                    Settings.enabled = true;
                } else {
                    Settings.enabled = false;
                    // Turning sound off also calls the host's setBacklight with 0 and false.
                    this.host.setBacklight(0, false);
                }

                // Begin story ON is stored as mode 2 and OFF as mode 1, and each loads back into
                // the same row value.
                if (this.beginStoryOn == 0) {
                    Settings.mode = 2;
                } else {
                    Settings.mode = 1;
                }

                SaveManager.saveSettings();
                this.reset();
            }
        } else if (Fonts.isBack(key)) {
            this.reset();
        }

    }

    public final void keyReleased(int key) {
    }

    public final void onCommand(byte screen) {
    }

    public final void reset() {
        // Clears the changed flag and host.panel, which closes the screen; the local values are
        // not written to Settings here.
        this.saveRequested = false;
        this.host.panel = null;
    }

    public final void onVisibilityChange(boolean visible) {
    }

    public final void onMessage(ServerRequest req, byte reason) {
    }
}
