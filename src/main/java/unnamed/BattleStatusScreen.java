/*
 * Renders a character's battle status page: a portrait block on the left with name, race, class
 * and battle level, three bars on the right (HP, a class-dependent second bar, EX), and a
 * scrollable list of stat rows beneath the bars. The character shown comes from
 * GameState.currentScreen, which is read again on every paint. Up and Down shift the list by one
 * line height. The layoutPending flag, kept up to date by paint, tells Down whether any rows
 * remain below the visible band. The 3 key asks the server for the equipment view, onMessage opens
 * it on success, and Back returns to the menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Works through the inherited host canvas for the selector, buttons, server requests, dialogs and
 * the active panel.
 */
public final class BattleStatusScreen extends BaseScreen {
    public BattleStatusScreen(GameCanvas canvas) {
        super(canvas);
        // One stat row is exactly one white-font line tall, so scroll steps and the scroll bar's
        // content height are both multiples of this.
        this.lineHeight = Fonts.white.ascent + Fonts.white.descent;
        // The stat list starts below the header images, a 3-pixel gap and the three bars that
        // drawStatusBlock stacks, each taking its image height plus 2 pixels; keep this in step
        // with those bars.
        this.statsTop = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight()
                + GameAssets.bgLineImage.getHeight() + 3 + 3 * (GameAssets.cornerBarImage.getHeight() + 2);
        // A row whose top lies past this line counts as below the list: 208 less the button strip
        // height and one yellow-font ascent.
        this.statsBottom = 208 - GameAssets.bgBtnImage.getHeight() - Fonts.yellow.ascent;

        // classes 2, 4, 5 and 6 show more stat rows
        switch (GameState.currentScreen.classId) {
            case 2:
            case 4:
            case 5:
            case 6:
                // Content height is 21 rows here (13 common rows plus 8 class rows in
                // drawStatRows) against 15 (13 plus 2) in the default branch; the viewport is the
                // gap between statsTop and statsBottom.
                this.scrollBar = new ScrollBar(this.statsBottom - this.statsTop, this.lineHeight * 21);
                break;
            default:
                this.scrollBar = new ScrollBar(this.statsBottom - this.statsTop, this.lineHeight * 15);
                break;
        }

        // Names wider than 64 pixels get a ScrollingText so they fit the 50-pixel portrait block;
        // shorter names are drawn centred and scrollingText stays null.
        if (Fonts.white.textWidth(GameState.currentScreen.name.toCharArray()) > 64) {
            this.scrollingText = new ScrollingText(Fonts.white, GameState.currentScreen.name, 176, 208);
        }
    }

    public final void paint(Graphics g) {
        this.host.paintSelector(g, (byte) 0, (byte) 0);

        // The right-hand column starts at x 55, just past the 50-pixel portrait block; the stat
        // rows use the same indent.
        int top = 55;
        // The bars start 3 pixels below the header images, the same origin statsTop is built on.
        int y = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight()
                + GameAssets.bgLineImage.getHeight() + 3;

        this.drawStatusBlock(g, top, y, GameState.currentScreen.stats);
        // Rows are drawn from statsTop shifted by scrollOffset; this call also updates
        // layoutPending for the next Down press.
        this.drawStatRows(g, top, this.statsTop, GameState.currentScreen.stats);

        if (this.scrollBar != null) {
            // The scroll bar sits flush with the 176-pixel right edge, its thumb at the position
            // keyPressed last computed.
            this.scrollBar.drawBar(g, 176 - GameAssets.scrollImage.getWidth(), this.statsTop, this.scrollBarPos);
        }

        this.host.paintButtons(g, null, "BACK", false);
    }

    /**
     * Draws the portrait block and the three bars, starting at x, y, and returns the y just below
     * the EX bar. The left column ignores x and is laid out from x 0, while every bar row after
     * the first uses a fixed x of 55.
     */
    private int drawStatusBlock(Graphics g, int x, int y, ItemStats stats) {
        int blockHeight = 70;
        int blockWidth = 50;

        // Portrait panel: 50 by 70 pixels at the left edge.
        DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 0x31271D, 0, y, blockWidth, blockHeight);

        // Centres the icon horizontally in the panel and vertically in its upper 65 pixels,
        // halving the free space on each axis.
        g.drawImage(GameState.currentScreen.icon,
                blockWidth / 2 - GameState.currentScreen.icon.getWidth() / 2,
                y + (blockHeight - 5 - GameState.currentScreen.icon.getHeight()) / 2,
                0);

        // the left column goes below the portrait, the bars start again at the top
        int textY = y + blockHeight + 5;

        // A long name scrolls inside the panel width, less 2 pixels on each side.
        if (this.scrollingText != null) {
            this.scrollingText.drawScroll(g, 2, textY, blockWidth - 4);
        } else {
            Fonts.white.drawString(g, GameState.currentScreen.name, blockWidth / 2, textY, Graphics.HCENTER);
        }

        textY += Fonts.white.ascent + 2;
        // raceId and classId are 1-based here; index 0 of each name table belongs to id 1.
        Fonts.orange.drawString(g, GameText.raceNames[GameState.currentScreen.raceId - 1], blockWidth / 2, textY, Graphics.HCENTER);

        textY += Fonts.orange.ascent + 2;
        Fonts.orange.drawString(g, GameText.classNames[GameState.currentScreen.classId - 1], blockWidth / 2, textY, Graphics.HCENTER);

        textY += Fonts.orange.ascent + 2;
        Fonts.orange.drawString(g, "BATTLE LV " + GameState.currentScreen.level, blockWidth / 2, textY, Graphics.HCENTER);

        int[] barFrame = {0x003333, 0x7A6B4C, 0x003333};
        // The first bar row is the HP bar, labelled by attribute 11 and placed at the x, y passed
        // in.
        String label = GameText.getAttributeName((byte) 11);
        Fonts.yellow.drawString(g, label, x, y, Graphics.LEFT);
        // The bar starts 2 pixels past the label's width as measured with Fonts.white.
        x += DrawUtil.getTextWidth(Fonts.white, label) + 2;

        // Each bar is a 74-pixel half panel drawn from cornerBarImage with the three barFrame
        // colours.
        DrawUtil.drawHalfPanel(g, GameAssets.cornerBarImage, barFrame,
                0x003333, x, y, 74, GameAssets.cornerBarImage.getHeight());

        // Moves x past the left corner piece, overlapping it by one pixel, so the fill starts
        // inside the bar.
        x += GameAssets.cornerBarImage.getWidth() - 1;

        int width = 0;
        if (stats.maxHp > 0) {
            // The fill is scaled to the bar interior. For example, with 6-pixel caps the interior
            // is 64 pixels, so 30 of 60 gives 32 pixels. A zero maxHp draws no fill.
            width = stats.hp * (76 - 2 * GameAssets.cornerBarImage.getWidth()) / stats.maxHp;
        }

        // The fill is three one-pixel lines at offsets 3 to 5 below the bar top, each in its own
        // shade.
        DrawUtil.fillRect(g, 0xD8AB8C, x, y + 3, width, 1);
        DrawUtil.fillRect(g, 0xFF3300, x, y + 4, width, 1);
        DrawUtil.fillRect(g, 0xCC0033, x, y + 5, width, 1);

        // The HP icon is right-aligned to x 176 and centred on the bar's height.
        g.drawImage(GameAssets.iconHpImage, 176 - GameAssets.iconHpImage.getWidth(), y + (GameAssets.cornerBarImage.getHeight() - GameAssets.iconHpImage.getHeight()) / 2, 0);

        // Each bar row advances by the bar image height plus 2, the step statsTop assumes.
        y += GameAssets.cornerBarImage.getHeight() + 2;

        // The second bar depends on class: class 1 gets an empty bar (attribute 13), class 3 a bar
        // always drawn full (attribute 14), and every other class an MP bar (attribute 12) scaled
        // by mp over maxMp.
        switch (GameState.currentScreen.classId) {
            case 1: {
                label = GameText.getAttributeName((byte) 13);
                Fonts.yellow.drawString(g, label, 55, y, Graphics.LEFT);
                x = 55 + DrawUtil.getTextWidth(Fonts.white, label) + 2;

                DrawUtil.drawHalfPanel(g, GameAssets.cornerBarImage, barFrame,
                        0x003333, x, y, 74, GameAssets.cornerBarImage.getHeight());

                // Draws a quarter-width cell of questClassImage right-aligned at 176 and centred
                // on the bar, with a final argument of 2, where the EX row passes 1.
                DrawUtil.drawClippedFrame(g, GameAssets.questClassImage,
                        176 - GameAssets.questClassImage.getWidth() / 4,
                        y + (GameAssets.cornerBarImage.getHeight() - GameAssets.questClassImage.getHeight()) / 2,
                        4, GameAssets.questClassImage.getWidth() / 4, GameAssets.questClassImage.getHeight(), 2);

                y += GameAssets.cornerBarImage.getHeight() + 2;
                break;
            }

            case 3: {
                label = GameText.getAttributeName((byte) 14);
                Fonts.yellow.drawString(g, label, 55, y, Graphics.LEFT);
                x = 55 + DrawUtil.getTextWidth(Fonts.white, label) + 2;

                DrawUtil.drawHalfPanel(g, GameAssets.cornerBarImage, barFrame,
                        0x003333, x, y, 74, GameAssets.cornerBarImage.getHeight());

                x += GameAssets.cornerBarImage.getWidth() - 1;

                // Class 3's fill spans the whole interior width whatever the stats hold.
                width = 76 - 2 * GameAssets.cornerBarImage.getWidth();
                DrawUtil.fillRect(g, 0x8AB5DA, x, y + 3, width, 1);
                DrawUtil.fillRect(g, 0x3D84C1, x, y + 4, width, 1);
                DrawUtil.fillRect(g, 0x316A9B, x, y + 5, width, 1);

                DrawUtil.drawClippedFrame(g, GameAssets.questClassImage,
                        176 - GameAssets.questClassImage.getWidth() / 4,
                        y + (GameAssets.cornerBarImage.getHeight() - GameAssets.questClassImage.getHeight()) / 2,
                        4, GameAssets.questClassImage.getWidth() / 4, GameAssets.questClassImage.getHeight(), 2);

                y += GameAssets.cornerBarImage.getHeight() + 2;
                break;
            }

            default: {
                label = GameText.getAttributeName((byte) 12);
                Fonts.yellow.drawString(g, label, 55, y, Graphics.LEFT);
                x = 55 + DrawUtil.getTextWidth(Fonts.white, label) + 2;

                DrawUtil.drawHalfPanel(g, GameAssets.cornerBarImage, barFrame,
                        0x003333, x, y, 74, GameAssets.cornerBarImage.getHeight());

                x += GameAssets.cornerBarImage.getWidth() - 1;

                width = 0;
                if (stats.maxMp > 0) {
                    // Same scaling as HP; a zero maxMp leaves width at 0, so nothing is filled and
                    // there is no division by zero.
                    width = stats.mp * (76 - 2 * GameAssets.cornerBarImage.getWidth()) / stats.maxMp;
                }

                DrawUtil.fillRect(g, 0x8AB5DA, x, y + 3, width, 1);
                DrawUtil.fillRect(g, 0x3D84C1, x, y + 4, width, 1);
                DrawUtil.fillRect(g, 0x316A9B, x, y + 5, width, 1);

                g.drawImage(GameAssets.iconMpImage, 176 - GameAssets.iconMpImage.getWidth(),
                        y + (GameAssets.cornerBarImage.getHeight() - GameAssets.iconMpImage.getHeight()) / 2,
                        0);

                y += GameAssets.cornerBarImage.getHeight() + 2;
                break;
            }
        }

        // The EX row follows for every class.
        label = "EX";
        Fonts.yellow.drawString(g, label, 55, y, Graphics.LEFT);
        x = 55 + DrawUtil.getTextWidth(Fonts.white, label) + 2;

        DrawUtil.drawHalfPanel(g, GameAssets.cornerBarImage, barFrame,
                0x003333, x, y, 74, GameAssets.cornerBarImage.getHeight());

        x += GameAssets.cornerBarImage.getWidth() - 1;

        // The EX fill uses the same scaling, with experience over maxExp.
        width = 0;
        if (stats.maxExp > 0) {
            width = stats.experience * (76 - 2 * GameAssets.cornerBarImage.getWidth()) / stats.maxExp;
        }

        DrawUtil.fillRect(g, 0xB3D98B, x, y + 3, width, 1);
        DrawUtil.fillRect(g, 0x81C03E, x, y + 4, width, 1);
        DrawUtil.fillRect(g, 0x689A32, x, y + 5, width, 1);

        DrawUtil.drawClippedFrame(g, GameAssets.questClassImage,
                176 - GameAssets.questClassImage.getWidth() / 4,
                y + (GameAssets.cornerBarImage.getHeight() - GameAssets.questClassImage.getHeight()) / 2,
                4, GameAssets.questClassImage.getWidth() / 4, GameAssets.questClassImage.getHeight(), 1);

        y += GameAssets.cornerBarImage.getHeight() + 2;
        // For the y that paint passes, the returned value works out to exactly statsTop: the
        // header offset plus 3, plus three steps of bar height plus 2.
        return y;
    }

    /**
     * Draws stat rows from startY plus scrollOffset, one per lineHeight, in a fixed order: 13
     * common rows, then 8 more for classes 2, 4, 5 and 6, or 2 more for other classes. Rows above
     * the band are skipped but still advance y. The first row below the band ends the method and
     * leaves layoutPending unchanged. Only reaching the end clears layoutPending.
     */
    private void drawStatRows(Graphics g, int x, int startY, ItemStats stats) {
        // scrollOffset is zero or negative, so scrolling moves every row up. For example, with
        // lineHeight 12 and offset -24, the first two rows fall above statsTop and are skipped,
        // and the third lands on statsTop.
        int y = startY + this.scrollOffset;

        if (this.getRowVisibility(y) == 2) {
            Fonts.white.drawString(g, GameText.getAttributeName((byte) 6), x, y, Graphics.LEFT);
            Fonts.yellow.drawString(g, String.valueOf(stats.attackLow), 166, y, Graphics.RIGHT);
        } else if (this.getRowVisibility(y) == 1) return;

        y += this.lineHeight;
        if (this.getRowVisibility(y) == 2) {
            Fonts.white.drawString(g, GameText.getAttributeName((byte) 7), x, y, Graphics.LEFT);
            Fonts.yellow.drawString(g, String.valueOf(stats.attackHigh), 166, y, Graphics.RIGHT);
        } else if (this.getRowVisibility(y) == 1) return;

        y += this.lineHeight;
        if (this.getRowVisibility(y) == 2) {
            Fonts.white.drawString(g, GameText.getAttributeName((byte) 8), x, y, Graphics.LEFT);
            Fonts.yellow.drawString(g, String.valueOf(stats.defense), 166, y, Graphics.RIGHT);
        } else if (this.getRowVisibility(y) == 1) return;

        y += this.lineHeight;
        if (this.getRowVisibility(y) == 2) {
            Fonts.white.drawString(g, GameText.getAttributeName((byte) 9), x, y, Graphics.LEFT);
            Fonts.yellow.drawString(g, String.valueOf(stats.accuracy), 166, y, Graphics.RIGHT);
        } else if (this.getRowVisibility(y) == 1) return;

        y += this.lineHeight;
        if (this.getRowVisibility(y) == 2) {
            Fonts.white.drawString(g, GameText.getAttributeName((byte) 10), x, y, Graphics.LEFT);
            Fonts.yellow.drawString(g, String.valueOf(stats.evasion), 166, y, Graphics.RIGHT);
        } else if (this.getRowVisibility(y) == 1) return;

        y += this.lineHeight;
        if (this.getRowVisibility(y) == 2) {
            Fonts.white.drawString(g, GameText.getAttributeName((byte) 25), x, y, Graphics.LEFT);
            Fonts.yellow.drawString(g, String.valueOf(stats.vitality), 166, y, Graphics.RIGHT);
        } else if (this.getRowVisibility(y) == 1) return;

        y += this.lineHeight;
        if (this.getRowVisibility(y) == 2) {
            Fonts.white.drawString(g, GameText.getAttributeName((byte) 26), x, y, Graphics.LEFT);
            Fonts.yellow.drawString(g, String.valueOf(stats.timer), 166, y, Graphics.RIGHT);
        } else if (this.getRowVisibility(y) == 1) return;

        y += this.lineHeight;
        if (this.getRowVisibility(y) == 2) {
            Fonts.white.drawString(g, GameText.getAttributeName((byte) 27), x, y, Graphics.LEFT);
            // This row shows two values joined by a dash: strength, then agility.
            Fonts.yellow.drawString(g, "" + stats.strength + "-" + stats.agility, 166, y, Graphics.RIGHT);
        } else if (this.getRowVisibility(y) == 1) return;

        y += this.lineHeight;
        if (this.getRowVisibility(y) == 2) {
            Fonts.white.drawString(g, GameText.getAttributeName((byte) 29), x, y, Graphics.LEFT);
            Fonts.yellow.drawString(g, StringUtil.formatValue(stats.wisdom, (byte) 2, false), 166, y, Graphics.RIGHT);
        } else if (this.getRowVisibility(y) == 1) return;

        y += this.lineHeight;
        if (this.getRowVisibility(y) == 2) {
            Fonts.white.drawString(g, GameText.getAttributeName((byte) 31), x, y, Graphics.LEFT);
            Fonts.yellow.drawString(g, StringUtil.formatValue(stats.intellect, (byte) 2, false), 166, y, Graphics.RIGHT);
        } else if (this.getRowVisibility(y) == 1) return;

        y += this.lineHeight;
        if (this.getRowVisibility(y) == 2) {
            Fonts.white.drawString(g, GameText.getAttributeName((byte) 30), x, y, Graphics.LEFT);
            Fonts.yellow.drawString(g, StringUtil.formatValue(stats.hpBonus, (byte) 2, false), 166, y, Graphics.RIGHT);
        } else if (this.getRowVisibility(y) == 1) return;

        y += this.lineHeight;
        if (this.getRowVisibility(y) == 2) {
            Fonts.white.drawString(g, GameText.getAttributeName((byte) 32), x, y, Graphics.LEFT);
            Fonts.yellow.drawString(g, StringUtil.formatValue(stats.luck, (byte) 2, false), 166, y, Graphics.RIGHT);
        } else if (this.getRowVisibility(y) == 1) return;

        y += this.lineHeight;
        if (this.getRowVisibility(y) == 2) {
            Fonts.white.drawString(g, GameText.getAttributeName((byte) 37), x, y, Graphics.LEFT);
            Fonts.yellow.drawString(g, StringUtil.formatValue(stats.resistFire, (byte) 0, false), 166, y, Graphics.RIGHT);
        } else if (this.getRowVisibility(y) == 1) return;

        y += this.lineHeight;

        // The class-specific tail must match the row count the constructor gave the scroll bar: 8
        // rows here and 2 in the default branch.
        switch (GameState.currentScreen.classId) {
            case 2:
            case 4:
            case 5:
            case 6: {
                if (this.getRowVisibility(y) == 2) {
                    Fonts.white.drawString(g, GameText.getAttributeName((byte) 33), x, y, Graphics.LEFT);
                    Fonts.yellow.drawString(g, String.valueOf(stats.mpBonus), 166, y, Graphics.RIGHT);
                } else if (this.getRowVisibility(y) == 1) return;

                y += this.lineHeight;
                if (this.getRowVisibility(y) == 2) {
                    Fonts.white.drawString(g, GameText.getAttributeName((byte) 34), x, y, Graphics.LEFT);
                    Fonts.yellow.drawString(g, String.valueOf(stats.spBonus), 166, y, Graphics.RIGHT);
                } else if (this.getRowVisibility(y) == 1) return;

                y += this.lineHeight;
                if (this.getRowVisibility(y) == 2) {
                    Fonts.white.drawString(g, GameText.getAttributeName((byte) 35), x, y, Graphics.LEFT);
                    Fonts.yellow.drawString(g, StringUtil.formatValue(stats.resistIce, (byte) 2, false), 166, y, Graphics.RIGHT);
                } else if (this.getRowVisibility(y) == 1) return;

                y += this.lineHeight;
                if (this.getRowVisibility(y) == 2) {
                    Fonts.white.drawString(g, GameText.getAttributeName((byte) 36), x, y, Graphics.LEFT);
                    Fonts.yellow.drawString(g, StringUtil.formatValue(stats.resistPhysical, (byte) 2, false), 166, y, Graphics.RIGHT);
                } else if (this.getRowVisibility(y) == 1) return;

                y += this.lineHeight;
                if (this.getRowVisibility(y) == 2) {
                    Fonts.white.drawString(g, GameText.getAttributeName((byte) 19), x, y, Graphics.LEFT);
                    Fonts.yellow.drawString(g, String.valueOf(stats.resistDark), 166, y, Graphics.RIGHT);
                } else if (this.getRowVisibility(y) == 1) return;

                y += this.lineHeight;
                if (this.getRowVisibility(y) == 2) {
                    Fonts.white.drawString(g, GameText.getAttributeName((byte) 20), x, y, Graphics.LEFT);
                    Fonts.yellow.drawString(g, String.valueOf(stats.resistEarth), 166, y, Graphics.RIGHT);
                } else if (this.getRowVisibility(y) == 1) return;

                y += this.lineHeight;
                if (this.getRowVisibility(y) == 2) {
                    Fonts.white.drawString(g, GameText.getAttributeName((byte) 23), x, y, Graphics.LEFT);
                    Fonts.yellow.drawString(g, String.valueOf(stats.resistDark), 166, y, Graphics.RIGHT);
                } else if (this.getRowVisibility(y) == 1) return;

                y += this.lineHeight;
                if (this.getRowVisibility(y) == 2) {
                    Fonts.white.drawString(g, GameText.getAttributeName((byte) 24), x, y, Graphics.LEFT);
                    Fonts.yellow.drawString(g, String.valueOf(stats.resistWind), 166, y, Graphics.RIGHT);
                } else if (this.getRowVisibility(y) == 1) return;
                break;
            }

            default: {
                if (this.getRowVisibility(y) == 2) {
                    Fonts.white.drawString(g, GameText.getAttributeName((byte) 19), x, y, Graphics.LEFT);
                    Fonts.yellow.drawString(g, String.valueOf(stats.resistDark), 166, y, Graphics.RIGHT);
                } else if (this.getRowVisibility(y) == 1) return;

                y += this.lineHeight;
                if (this.getRowVisibility(y) == 2) {
                    Fonts.white.drawString(g, GameText.getAttributeName((byte) 23), x, y, Graphics.LEFT);
                    Fonts.yellow.drawString(g, String.valueOf(stats.resistDark), 166, y, Graphics.RIGHT);
                } else if (this.getRowVisibility(y) == 1) return;
            }
        }

        // Reached only when no row fell below statsBottom, so the last row is on screen and
        // further Down presses do nothing.
        this.layoutPending = false;
    }

    /**
     * Handles the 3 key, Up, Down and Back; other keys do nothing.
     */
    public final void keyPressed(int keyCode) {
        if (Fonts.isThreeCode(keyCode)) {
            // The 3 key (next tab) asks for request 3010, and a success reply opens EquipMenuScreen.
            this.host.request((byte) 0, true, true, (short) 3010, GameState.serverUrl);
            return;
        }

        if (Fonts.isUp(keyCode, false)) {
            // Up acts only while the list is scrolled, so scrollOffset never rises above 0.
            if (this.scrollOffset < 0) {
                // Moving up always leaves at least one row below the band, so Down is enabled
                // again before the next paint re-checks.
                this.layoutPending = true;
                this.scrollOffset += this.lineHeight;
                // Maps the offset to a thumb position by proportion with integer division; for
                // example, offset -24 with trackLength 100 and maxValue 300 gives 24*100/300 = 8.
                this.scrollBarPos = -this.scrollOffset * this.scrollBar.trackLength / this.scrollBar.maxValue;
            }
        } else if (Fonts.isDown(keyCode, false)) {
            // Down steps only if the last paint stopped at a row below the list; the next paint
            // clears the flag once the final row is visible.
            if (this.layoutPending) {
                this.scrollOffset -= this.lineHeight;
                this.scrollBarPos = -this.scrollOffset * this.scrollBar.trackLength / this.scrollBar.maxValue;
            }
        } else if (Fonts.isBack(keyCode)) {
            this.reset();
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void onCommand(byte cmd) {
    }

    /**
     * Drops this screen from the host and returns to the menu; Back calls this.
     */
    public final void reset() {
        this.host.panel = null;
        this.host.returnToMenu();
    }

    public final void onVisibilityChange(boolean visible) {
    }

    /**
     * Only replies to request 3010 are handled: code 1 replaces this panel with an
     * EquipMenuScreen, code 2 shows the generic error message, and other codes or requests change
     * nothing. A null request is ignored.
     */
    public final void onMessage(ServerRequest req, byte code) {
        if (req == null) return;
        switch (req.protocolId) {
            case 3010:
                switch (code) {
                    case 1:
                        this.host.panel = null;
                        this.host.panel = new EquipMenuScreen(this.host, (byte) 1);
                        break;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                }
                break;
        }
    }

    /**
     * Classifies a row top against the visible band: 0 above statsTop, 1 past statsBottom, 2
     * inside; a row exactly on either bound counts as inside.
     */
    private byte getRowVisibility(int y) {
        if (y < this.statsTop) return 0; // above the list
        if (y > this.statsBottom) return 1; // below the list
        return 2; // visible
    }

    /**
     * Non-null only for names wider than 64 pixels.
     */
    private ScrollingText scrollingText = null;
    /**
     * Always set by the constructor, which is why keyPressed reads it without a null check.
     */
    private ScrollBar scrollBar = null;
    private int lineHeight;
    private int statsTop;
    private int statsBottom;
    /**
     * Pixel shift of the stat list: 0 or a negative multiple of lineHeight.
     */
    private int scrollOffset;
    /**
     * Thumb position passed to drawBar, recomputed whenever scrollOffset changes.
     */
    private int scrollBarPos;
    /**
     * True while rows may remain below the visible band; Up sets it, and drawStatRows clears it
     * when it reaches the last row. Starts true.
     */
    private boolean layoutPending = true;
}
