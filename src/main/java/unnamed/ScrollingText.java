/*
 * Draws one line of text, scrolling it leftwards through a fixed width whenever the text is wider
 * than that width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingText {
    private TextFont font;
    private String text;
    private int clipWidth;
    private int clipHeight;
    private int textWidth;
    private int scrollOffset;

    public ScrollingText(TextFont font, String text, int clipWidth, int clipHeight) {
        this.font = font;
        this.text = text;
        this.textWidth = font.textWidth(text.toCharArray());
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
    }

    /**
     * Returns true either when the text fits, in which case it is drawn still, or when a scroll
     * pass ends. Each call moves the text one pixel left from a start at the right edge. With
     * textWidth 100 and visibleWidth 60, the offset passes -160 on the 161st call, so the pass
     * ends, the offset resets to 0 and true is returned. The clip is reset to the full 176x208
     * screen afterwards.
     */
    public final boolean drawScroll(Graphics g, int x, int y, int visibleWidth) {
        boolean finished = false;
        if (this.textWidth <= visibleWidth) {
            this.font.drawString(g, this.text, x, y, 4);
            return true;
        }
        g.setClip(0, 0, this.clipWidth, this.clipHeight);
        this.font.drawStringClipped(g, this.text, x + visibleWidth + this.scrollOffset, y, x, visibleWidth, 4);
        --this.scrollOffset;
        if (this.scrollOffset < -(this.textWidth + visibleWidth)) {
            this.scrollOffset = 0;
            finished = true;
        }
        g.setClip(0, 0, 176, 208);
        return finished;
    }

}
