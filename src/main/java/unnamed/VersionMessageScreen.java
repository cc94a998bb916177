/*
 * Shows the old and new version, the issue time and a wrapped description in a scrollable area.
 * Fire opens the update URL through platformRequest and then exits the MIDlet; Back just exits.
 * The constructor measures the content and creates a scroll bar only when it overflows the area.
 * draw places every row from scrollOffset and leaves cursorY at the end of the description;
 * keyPressed reads that value to decide whether Down may scroll further.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

// Version Message
public final class VersionMessageScreen extends Screen {

    private ScrollBar scrollBar;
    private int scrollPosition;
    /**
     * Top of the scroll area: below the button bar and line images, plus 2 px.
     */
    private int listTop = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 2;
    /**
     * Bottom of the scroll area: 208 minus the button image height and 2 px.
     */
    private int listBottom = 208 - GameAssets.bgBtnImage.getHeight() - 2;
    private int cursorY;
    private int scrollOffset;
    /**
     * Wrap width for the description, leaving room for the scroll bar image.
     */
    private int textWidth = 169 - GameAssets.scrollImage.getWidth();
    private int contentHeight;
    private int lineHeight = Fonts.orange.ascent + Fonts.orange.descent;

    public VersionMessageScreen(GameCanvas parent) {
        super(parent);
        // Four fixed rows: old version, new version, issue time and the description label.
        int remainingHeight = 4 * lineHeight;
        if (GameState.versionInfo.body != null) {
            // With a null body, contentHeight stays 0 and only the fixed rows count.
            contentHeight = Fonts.orange.layoutLines(GameState.versionInfo.body, textWidth).length * lineHeight;
        }
        remainingHeight += contentHeight;

        // With lineHeight 12 and 10 body lines, 48 + 120 = 168; if the area is 150 px tall, a
        // scroll bar is created.
        if (remainingHeight > listBottom - listTop) {
            scrollBar = new ScrollBar(remainingHeight, listBottom - listTop);
        }
    }

    public final void draw(Graphics g) {

        GameCanvas.paintBackground(g, (byte) 0);

        Fonts.title.drawString(g, "VERSION MESSAGES", 88, 3 + ((14 - Fonts.title.ascent) / 2), Graphics.HCENTER);

        // scroll bar
        if (scrollBar != null) {
            scrollBar.drawBar(g, 174 - GameAssets.scrollImage.getWidth(), listTop, scrollPosition);
        }

        cursorY = listTop + scrollOffset;
        // A height of 0 checks only the row's top against the area bounds, so rows scrolled above
        // listTop or past listBottom are skipped.
        if (getVisibility(0) == 2) {
            Fonts.orange.drawString(g, "Old Version: ", 5, cursorY, Graphics.LEFT);
            Fonts.yellow.drawString(g, "V0.3.1", 5 + Fonts.orange.textWidth("Old Version: ".toCharArray()), cursorY, Graphics.LEFT);
        }
        cursorY += lineHeight;
        if (getVisibility(0) == 2) {
            Fonts.orange.drawString(g, "New Version: ", 5, cursorY, Graphics.LEFT);
            Fonts.yellow.drawString(g, GameState.versionInfo.label, 5 + Fonts.orange.textWidth("New Version: ".toCharArray()), cursorY, Graphics.LEFT);
        }
        cursorY += lineHeight;
        if (getVisibility(0) == 2) {
            Fonts.orange.drawString(g, "Issue Time: ", 5, cursorY, Graphics.LEFT);
            Fonts.yellow.drawString(g, GameState.versionInfo.title, 5 + Fonts.orange.textWidth("Issue Time: ".toCharArray()), cursorY, Graphics.LEFT);
        }

        cursorY += lineHeight;
        if (getVisibility(0) == 2) {
            Fonts.orange.drawString(g, "Description: ", 5, cursorY, Graphics.LEFT);
        }

        cursorY += lineHeight;
        // The clip starts at the later of cursorY and listTop, and its height is capped at the
        // area height. The returned y after the text becomes cursorY for keyPressed.
        cursorY = Fonts.yellow.drawWrappedClipped(g, GameState.versionInfo.body,
                5, cursorY, (cursorY < listTop) ? listTop : cursorY,
                textWidth, (listBottom - cursorY > listBottom - listTop) ? listBottom - listTop : listBottom - cursorY, Graphics.LEFT);

        parent.paintButtons(g, "UPDATE",
                GameText.mainMenuItems[GameText.mainMenuItems.length - 1], false);
    }

    public final boolean keyPressed(int command) {
        if (Fonts.isUp(command, false)) {
            // Up scrolls only after the view has moved down, since scrollOffset starts at 0 and
            // only decreases.
            if (scrollOffset < 0) {
                scrollOffset += lineHeight;
                // Moves the bar in proportion to one line: lineHeight 12, area 150 and
                // contentHeight 120 give 1800 / 156 = 11 with integer division.
                scrollPosition -= (lineHeight * (listBottom - listTop)) / (contentHeight + (3 * lineHeight));
            }
        } else if (Fonts.isDown(command, false)) {
            // Uses cursorY from the last draw. Each step lowers cursorY by one line until the end
            // of the description is no longer below listBottom.
            if (cursorY > listBottom) {
                scrollOffset -= lineHeight;
                scrollPosition += (lineHeight * (listBottom - listTop)) / (contentHeight + (3 * lineHeight));
            }
        } else if (Fonts.isFire(command, false)) {
            // get it from the website
            try {
                parent.midlet.platformRequest(GameState.versionInfo.url);
            } catch (ConnectionNotFoundException c) {
                c.printStackTrace();
            }
            // Exits whether or not platformRequest threw.
            parent.midlet.notifyDestroyed();

        } else if (Fonts.isBack(command)) {
            parent.midlet.notifyDestroyed();
        }
        return true;
    }

    public final boolean goBack() {
        return false;
    }

    public final void handleEvent(ServerRequest serverRequest, byte messageType) {
    }

    // 0: above the list, 1: past the list bottom, 2: visible
    private byte getVisibility(int height) {
        if (cursorY < listTop) {
            return 0;
        }
        // Adds the row height to the top before comparing, so a positive height also rules out
        // rows that would cross listBottom.
        if (cursorY + height > listBottom) {
            return 1;
        }
        return 2;
    }
}
