/*
 * Shows a looked-at character's portrait and equipped items as a list that scrolls one row at a
 * time. The constructor sizes the list from the image heights and the portrait, paint draws the
 * rows from firstVisible, and keyPressed moves the selection while keeping it inside the visible
 * window. GameState.currentSprite and GameState.frames are shared state, read at construction and
 * on every paint, and the back key empties frames before returning to the menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Viewer for the 3060 reply (SpriteSaveData), opened from key 1 on the map. It shows the looked-at
 * character's portrait (GameState.currentSprite.image, when the reply brought one) and the equipped
 * items in GameState.frames, one row each: the item icon in a bag cell and its label.
 */
public final class GuildMemberPanel extends BaseScreen {
    private byte selectedIndex;
    private byte firstVisible;
    private byte visibleRows;
    private int listTop;
    private int rowHeight;

    public GuildMemberPanel(GameCanvas host) {
        super(host);
        // The list starts below the button and line strips plus a 5-pixel gap, the same y at which
        // paint draws the portrait, so the portrait pushes the list down by its height plus 5.
        this.listTop = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 5;
        Image portrait = GameState.currentSprite == null ? null : GameState.currentSprite.image;
        if (portrait != null) {
            this.listTop += portrait.getHeight() + 5;
        }
        // With a 20-pixel button strip, listTop 60 and rowHeight 26, visibleRows is (208 - 20 -
        // 60) / 26 = 4.
        this.rowHeight = GameAssets.bgBagImage.getHeight() + 2;
        // Rows that fit between the portrait and the button strip.
        this.visibleRows = (byte) ((208 - GameAssets.bgBtnImage.getHeight() - this.listTop) / this.rowHeight);
    }

    public final void paint(Graphics g) {
        GameCanvas.paintBackground(g, (byte) 0);
        Image portrait = GameState.currentSprite == null ? null : GameState.currentSprite.image;
        if (portrait != null) {
            g.drawImage(portrait, (176 - portrait.getWidth()) / 2, GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 5, 0);
        }
        // The bag image is drawn at half its width, so cellWidth is the width of one cell.
        int cellWidth = GameAssets.bgBagImage.getWidth() / 2;
        int cellHeight = GameAssets.bgBagImage.getHeight();
        int y = this.listTop;
        // Drawing stops at the end of the list or after visibleRows rows, whichever comes first.
        for (int i = this.firstVisible; i < getCount() && i < this.firstVisible + this.visibleRows; i++) {
            Asset asset = (Asset) GameState.frames.elementAt(i);
            // Frame 1 of the bag cell marks the selected row.
            DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, 5, y, 2, cellWidth, cellHeight, i == this.selectedIndex ? 1 : 0);
            if (asset.image != null) {
                g.drawImage(asset.image, 5 + (cellWidth - asset.image.getWidth()) / 2, y + (cellHeight - asset.image.getHeight()) / 2, 0);
            }
            // A null label is drawn as an empty string, centred on the cell by the font ascent.
            Fonts.white.drawString(g, StringUtil.orDefault(asset.label, ""), 10 + cellWidth, y + (cellHeight - Fonts.white.ascent) / 2, 4);
            y += this.rowHeight;
        }
        this.host.paintButtons(g, null, "BACK", false);
    }

    private static int getCount() {
        // A null frames vector counts as zero rows, so paint and the key handling still work
        // without a list.
        return GameState.frames == null ? 0 : GameState.frames.size();
    }

    public final void keyPressed(int keyCode) {
        if (Fonts.isUp(keyCode, false)) {
            if (this.selectedIndex > 0) {
                this.selectedIndex--;
                if (this.selectedIndex < this.firstVisible) {
                    this.firstVisible--;
                }
            }
        } else if (Fonts.isDown(keyCode, false)) {
            // With visibleRows 4, firstVisible 0 and selectedIndex 3, a down press makes the
            // selection 4, which is not below 0 + 4, so firstVisible becomes 1.
            if (this.selectedIndex < getCount() - 1) {
                this.selectedIndex++;
                if (this.selectedIndex >= this.firstVisible + this.visibleRows) {
                    this.firstVisible++;
                }
            }
        } else if (Fonts.isBack(keyCode)) {
            reset();
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void onCommand(byte commandId) {
    }

    /**
     * Clearing host.panel and emptying the shared frames list leaves nothing of this view behind
     * once the menu returns.
     */
    public final void reset() {
        this.host.panel = null;
        if (GameState.frames != null) {
            GameState.frames.removeAllElements();
        }
        this.host.returnToMenu();
    }

    public final void onVisibilityChange(boolean visible) {
    }

    public final void onMessage(ServerRequest request, byte result) {
    }
}
