/*
 * Shows a scrollable world map on the 176x208 screen, with an arrow marking the point in
 * GameState.shortArr under a title row showing GameState.pendingUnionName. Direction keys set
 * scrollDir, and each paint calls updateScroll to move the view 4 pixels, so scrolling continues
 * while a key is held and stops on release. Fire sends request 2010, and onMessage handles its
 * reply by opening MainMenu or showing an error box. reset clears the shared name and marker, so
 * shortArr must be set again before another PreviewScreen is constructed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PreviewScreen extends BaseScreen {
    private byte scrollDir = 0;
    private int scrollX = 0;
    private int scrollY = 0;
    private int maxScrollX = 0;
    private int maxScrollY = 0;
    /**
     * Map viewport height is the 208-pixel screen less the label, two button bars, two separator
     * lines and the 14-pixel title row. It reads GameAssets images, so those must be loaded before
     * construction.
     */
    private int viewHeight = 208 - GameAssets.bgLabelImage.getHeight() - 2 * GameAssets.bgBtnImage.getHeight() - 2 * GameAssets.bgLineImage.getHeight() - 14;

    public PreviewScreen(GameCanvas canvas) {
        super(canvas);
        this.maxScrollX = GameAssets.mapWorldImage.getWidth() - 176;
        if (this.maxScrollX < 0) {
            this.maxScrollX = 0;
        }
        // Both limits are floored at 0, so a map smaller than the viewport never scrolls and its
        // edge arrows stay hidden.
        this.maxScrollY = GameAssets.mapWorldImage.getHeight() - this.viewHeight;
        if (this.maxScrollY < 0) {
            this.maxScrollY = 0;
        }
        // Centres the view on the marker, where 88 is half the 176-pixel width, then clamps. With
        // maxScrollX 224, marker x 50 gives -38, clamped to 0, and marker x 380 gives 292, clamped
        // to 224.
        this.scrollX = GameState.shortArr[0] - 88;
        if (this.scrollX < 0) {
            this.scrollX = 0;
        }
        else if (this.scrollX > this.maxScrollX) {
            this.scrollX = this.maxScrollX;
        }
        this.scrollY = GameState.shortArr[1] - this.viewHeight / 2;
        if (this.scrollY < 0) {
            this.scrollY = 0;
            return;
        }
        if (this.scrollY > this.maxScrollY) {
            this.scrollY = this.maxScrollY;
            return;
        }
    }

    public final void paint(Graphics graphics) {
        host.paintSelector(graphics, (byte) 6, (byte) 0);
        // Scrolling is applied here rather than in keyPressed, so the speed is 4 pixels per
        // repaint.
        this.updateScroll();
        int y = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight();
        Fonts.title.drawString(graphics, GameState.pendingUnionName, 5, y + (14 - Fonts.title.ascent) / 2, 4);
        graphics.drawImage(GameAssets.bgLineImage, 0, y + 14, 0);
        y += 14 + GameAssets.bgLineImage.getHeight();
        graphics.setClip(0, y, 176, this.viewHeight);
        // The map and marker are drawn inside a clip over the viewport, with the arrow image's
        // bottom centre placed on the marker point.
        graphics.drawImage(GameAssets.mapWorldImage, -this.scrollX, y - this.scrollY, 0);
        graphics.drawImage(GameAssets.mapArrowImage, GameState.shortArr[0] - this.scrollX - GameAssets.mapArrowImage.getWidth() / 2, y + GameState.shortArr[1] - this.scrollY - GameAssets.mapArrowImage.getHeight(), 0);
        // The clip goes back to the full screen before the edge arrows and buttons are drawn.
        graphics.setClip(0, 0, 176, 208);
        // Each edge arrow is shown only while the view can still move that way.
        if (this.scrollX > 0) {
            DrawUtil.drawTransformedImage(graphics, GameAssets.arrowSelImage, 0, (this.viewHeight - GameAssets.arrowSelImage.getHeight()) / 2 + y, DrawUtil.FLIP_HORIZONTAL);
        }
        if (this.scrollX < this.maxScrollX) {
            graphics.drawImage(GameAssets.arrowSelImage, 176 - GameAssets.arrowSelImage.getWidth(), y + (this.viewHeight - GameAssets.arrowSelImage.getHeight()) / 2, 0);
        }
        if (this.scrollY > 0) {
            DrawUtil.drawTransformedImage(graphics, GameAssets.arrowSelImage, (176 - GameAssets.arrowSelImage.getHeight()) / 2, y, DrawUtil.ROTATE_90);
        }
        if (this.scrollY < this.maxScrollY) {
            DrawUtil.drawTransformedImage(graphics, GameAssets.arrowSelImage, (176 - GameAssets.arrowSelImage.getHeight()) / 2, 208 - GameAssets.bgBtnImage.getHeight() - GameAssets.arrowSelImage.getWidth(), DrawUtil.ROTATE_270);
        }
        host.paintButtons(graphics, null, "BACK", false);
    }

    public final void keyPressed(int keyCode) {
        if (Fonts.isFire(keyCode, false)) {
            // Fire sends request 2010, and the result arrives later through onMessage.
            host.request((byte) 0, true, true, (short) 2010, GameState.serverUrl);
            return;
        }
        if (Fonts.isBack(keyCode)) {
            this.reset();
            return;
        }
        if (Fonts.isLeft(keyCode, false)) {
            // 1 decreases scrollY, 2 increases it, 3 decreases scrollX and 4 increases it. The
            // value stays set until a key is released.
            this.scrollDir = 3;
            return;
        }
        if (Fonts.isRight(keyCode, false)) {
            this.scrollDir = 4;
            return;
        }
        if (Fonts.isUp(keyCode, false)) {
            this.scrollDir = 1;
            return;
        }
        if (Fonts.isDown(keyCode, false)) {
            this.scrollDir = 2;
            return;
        }
    }

    public final void keyReleased(int keyCode) {
        // Any key release clears scrollDir, whichever key was pressed.
        this.scrollDir = 0;
    }

    public final void onCommand(byte type) {
    }

    /**
     * Clears shortArr and pendingUnionName after returning to the menu. paint reads both, so this
     * screen must not be painted after reset.
     */
    public final void reset() {
        host.returnToMenu();
        host.panel = null;
        GameState.pendingUnionName = null;
        GameState.shortArr = null;
    }

    public final void onVisibilityChange(boolean visible) {
    }

    public final void onMessage(ServerRequest request, byte messageType) {
        if (request == null) {
            return;
        }
        switch (request.protocolId) {
            // Only replies to request 2010 are handled. Type 1 clears the name and opens MainMenu,
            // type 2 shows a generic error box, and other types and protocols are ignored.
            case 2010: {
                switch (messageType) {
                    case 1: {
                        this.host.panel = null;
                        GameState.pendingUnionName = null;
                        host.panel = new MainMenu(host);
                        return;
                    }
                    case 2: {
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                    }
                }
                return;
            }
        }
        return;
    }

    private void updateScroll() {
        if (this.scrollDir == 0) {
            return;
        }
        switch (this.scrollDir) {
            case 1: {
                // Each step moves 4 pixels, then clamps. From scrollY 2, moving up gives -2, which
                // is clamped to 0.
                if (this.scrollY > 0) {
                    this.scrollY -= 4;
                }
                if (this.scrollY < 0) {
                    this.scrollY = 0;
                    return;
                }
                break;
            }
            case 2: {
                if (this.scrollY < this.maxScrollY) {
                    this.scrollY += 4;
                }
                if (this.scrollY > this.maxScrollY) {
                    this.scrollY = this.maxScrollY;
                    return;
                }
                break;
            }
            case 3: {
                if (this.scrollX > 0) {
                    this.scrollX -= 4;
                }
                if (this.scrollX < 0) {
                    this.scrollX = 0;
                    return;
                }
                break;
            }
            case 4: {
                if (this.scrollX < this.maxScrollX) {
                    this.scrollX += 4;
                }
                if (this.scrollX > this.maxScrollX) {
                    this.scrollX = this.maxScrollX;
                    return;
                }
                break;
            }
        }
    }
}
