/*
 * Draws a vertical scrollbar from two end-cap images, with the bottom cap flipped, and a filled
 * track between them. The thumb is sized once in the constructor and drawBar offsets it by the
 * pixel index it is given.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar {

    public int trackLength;  // 滚动条轨道高度（像素）
    public int maxValue;
    private int fillLength;  // 滑块高度

    public ScrollBar(int height, int maxValue) {
        this.trackLength = height - GameAssets.scrollImage.getHeight() * 2;
        this.maxValue = maxValue;
        // Thumb length scales the track by height / maxValue and is capped at the track. For
        // example, height 100 with 5-pixel caps gives a track of 90, and maxValue 300 then gives a
        // 30-pixel thumb. maxValue must be nonzero.
        this.fillLength = this.trackLength * height / maxValue;
        if(this.fillLength > this.trackLength) {
            this.fillLength = this.trackLength;
        }
    }

    public final void drawBar(Graphics g, int x, int y, int index) {
        int thumbPos = 0;
        // When the thumb fills the whole track, index is ignored and the thumb stays at the top.
        // Otherwise index is used as a raw pixel offset, not scaled.
        if(this.fillLength < this.trackLength) {
            thumbPos = index;
        }
        g.drawImage(GameAssets.scrollImage, x, y, 0);
        DrawUtil.drawTransformedImage(g, GameAssets.scrollImage, x, y + this.trackLength + GameAssets.scrollImage.getHeight(), DrawUtil.FLIP_VERTICAL);
        // 填充轨道
        g.setColor(0x2D2714);
        g.fillRect(x, y + GameAssets.scrollImage.getHeight(), GameAssets.scrollImage.getWidth(), this.trackLength);
        g.setColor(0x8B7843);
        g.fillRect(x, y + thumbPos + GameAssets.scrollImage.getHeight(), GameAssets.scrollImage.getWidth(), this.fillLength);
        // 绘制轨道两侧边线
        g.setColor(0x453C22);
        g.drawLine(x, y + GameAssets.scrollImage.getHeight(), x, y + this.trackLength + GameAssets.scrollImage.getHeight());
        g.drawLine(x + GameAssets.scrollImage.getWidth() - 1, y + GameAssets.scrollImage.getHeight(), x + GameAssets.scrollImage.getWidth() - 1, y + this.trackLength + GameAssets.scrollImage.getHeight());
    }
}
