/*
 * Shows the current character's info card as a centred panel, with its name on top and wrapped
 * body text below, scrolling one line per up or down key when the text overflows. The constructor
 * measures the visible band and the wrapped text height once. After that, paint and keyPressed
 * share scrollOffset and scrollPos. Fire closes the screen through reset, which clears the host
 * panel and any active effect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends BaseScreen {
    private int textTop;
    private int textBottom;
    private int scrollOffset;
    private int panelWidth = 156;
    private int panelHeight = 116;
    private int lineHeight = 10;
    private Card message = null;
    private ScrollBar scrollBar;
    private int textHeight;
    private int scrollStep;
    private int scrollPos;

    public HelpScreen(GameCanvas game) {
        super(game);
        this.message = this.host.session.getCharacter().info;
        this.lineHeight = Fonts.title.ascent + Fonts.title.descent;
        // The visible text band starts below four things: the panel top, its border (one pixel per
        // palette colour), a 2-pixel gap and one white-font line for the name. textBottom mirrors
        // this at the panel bottom.
        this.textTop = (208 - this.panelHeight) / 2 + GameAssets.paletteColors.length + 2 + (Fonts.white.ascent + Fonts.white.descent);
        this.textBottom = (208 + this.panelHeight) / 2 - GameAssets.paletteColors.length - 2;
        this.textHeight = Fonts.white.layoutLines(StringUtil.orDefault(this.message.text, "What can I help you?"), this.panelWidth - 20).length * this.lineHeight;
        if (this.textHeight > this.textBottom - this.textTop) {
            this.scrollBar = new ScrollBar(this.textBottom - this.textTop, this.textHeight);
            // Scroll-bar moves are scaled to the visible fraction; for example, lineHeight 12, a
            // visible band of 70 and textHeight 120 give a step of 12*70/120 = 7.
            this.scrollStep = this.lineHeight * (this.textBottom - this.textTop) / this.textHeight;
        }

        this.scrollOffset = 0;
        this.scrollPos = 0;
    }

    public final void paint(Graphics g) {
        int x = (176 - this.panelWidth) / 2 + 8;
        int y = (208 - this.panelHeight) / 2 + GameAssets.paletteColors.length + 2;
        DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, (176 - this.panelWidth) / 2, (208 - this.panelHeight) / 2, this.panelWidth, this.panelHeight);
        Fonts.white.drawString(g, this.message.name, x, y, 4);
        int textY = y + (Fonts.white.ascent + Fonts.white.descent);
        Fonts.white.drawWrappedClipped(g, StringUtil.orDefault(this.message.text, "What can I help you?"), x, textY + this.scrollOffset, this.textTop, this.panelWidth - 20, this.textBottom - this.textTop, 4);
        this.host.paintButtons(g, "OK", null, true);
        if (this.scrollBar != null) {
            this.scrollBar.drawBar(g, (176 + this.panelWidth) / 2 - GameAssets.paletteColors.length - 4 - GameAssets.scrollImage.getHeight(), this.textTop, this.scrollPos);
        }

    }

    public final void keyPressed(int key) {
        if (Fonts.isFire(key, false)) {
            this.reset();
        } else if (Fonts.isUp(key, false)) {
            if (this.scrollOffset < 0) {
                this.scrollOffset += this.lineHeight;
                this.scrollPos -= this.scrollStep;
            }
        } else if (Fonts.isDown(key, false) && this.textHeight + this.scrollOffset > this.textBottom - this.textTop) {
            this.scrollOffset -= this.lineHeight;
            this.scrollPos += this.scrollStep;
        }

    }

    public final void keyReleased(int key) {
    }

    public final void onCommand(byte screen) {
    }

    public final void reset() {
        this.host.panel = null;
        this.scrollBar = null;
        this.message = null;
        if (this.host.effect != null) {
            this.host.effect.resetSession();
        }

        this.host.effect = null;
    }

    public final void onVisibilityChange(boolean visible) {
    }

    public final void onMessage(ServerRequest req, byte reason) {
    }
}
