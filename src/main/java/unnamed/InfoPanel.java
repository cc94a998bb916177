/*
 * Shows a fixed block of text lines under the title and a single BACK button, and closes itself on
 * the back key. paint draws the background, the title, then each stored line one font height below
 * the last. reset detaches the panel from the host and drops the line array, so paint must not run
 * after reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//Info panel
public final class InfoPanel extends BaseScreen {

    private String[] infoLines = {
        "Info and support:",
        "",
        "www.studio.example",
        "support@studio.example",
        "",
        "Version: V0.3.1",
        "",
        "2009 Example Studio"
    };
    /**
     * Row step for the info lines: the yellow font's ascent plus descent, set once in the
     * constructor.
     */
    private int lineSpacing;

    public InfoPanel(GameCanvas parent) {
        super(parent);
        lineSpacing = Fonts.yellow.ascent + Fonts.yellow.descent;
    }

    public final void paint(Graphics g) {
        GameCanvas.paintBackground(g, (byte) 0);

        // title
        Fonts.title.drawString(g, GameText.mainMenuItems[4],
                88,
                3 + ((14 - Fonts.title.ascent) / 2),
                Graphics.HCENTER);

        // info
        int y = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 10;
        // Rows start 10 px below the heights of the button bar and line images stacked at the top.
        for (int i = 0; i < infoLines.length; i++) {
            Fonts.yellow.drawString(g, infoLines[i], 5, y, Graphics.LEFT);
            y += lineSpacing;
        }

        // buttons
        host.paintButtons(g, null, "BACK", false);

    }

    public final void onMessage(ServerRequest serverRequest, byte messageType) {
    }

    public final void onCommand(byte command) {
    }

    public final void keyPressed(int keyCode) {
        if (Fonts.isBack(keyCode)) {
            // Back is the only handled key; every other key is ignored.
            reset();
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void reset() {
        host.panel = null;
        infoLines = null;
    }

    public final void onVisibilityChange(boolean visible) {
        // nothing to handle.
    }
}
