/*
 * Draws a modal detail panel for GameState.selectedArmor: a framed box, an optional item image
 * over a backing tile, the scrolling name, stat lines shown only when their value is positive, and
 * a wrapped description. The constructor builds the scrolling name only if an item is selected at
 * that moment, so paint checks both that view and selectedArmor for null. The BACK key calls
 * reset, which removes the topmost of the host's three layers and clears selectedArmor, so the
 * panel draws only its frame and button if painted again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A modal panel centred in the 176x208 area, showing GameState.selectedArmor.
 */
public final class MissionDetailScreen extends BaseScreen {
   
    private ScrollingText descriptionView;
    private int panelWidth = 156;
    private int panelHeight = 168;

    public MissionDetailScreen(GameCanvas host) {
        super(host);
        if(GameState.selectedArmor != null) {
            this.descriptionView = new ScrollingText(Fonts.title, GameState.selectedArmor.name, 176, 208);
        }
    }

    public final void paint(Graphics g) {
        GameCanvas.paintCenteredFrame(g, this.panelWidth, this.panelHeight);
        // The inset is the centring margin plus paletteColors.length plus 2. With panelWidth 156
        // the margin is (176 - 156) / 2 = 10, so textStartX is 12 + paletteColors.length; with
        // panelHeight 168, textStartY is 20 + 2 + paletteColors.length.
        int textStartX = (176 - this.panelWidth) / 2 + GameAssets.paletteColors.length + 2;
        int textStartY = (208 - this.panelHeight) / 2 + GameAssets.paletteColors.length + 2;
        if(GameState.selectedArmor != null) {
            int offsetX = textStartX;
            if(GameState.selectedArmor.image != null) {
                // The backing tile uses half of bgBagImage's width, so the item's cell is that
                // half-width and the full image height.
                DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, textStartX, textStartY, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);
                // Centres the item image inside the half-width tile on both axes.
                g.drawImage(GameState.selectedArmor.image, textStartX + (GameAssets.bgBagImage.getWidth() / 2 - GameState.selectedArmor.image.getWidth()) / 2,
                        textStartY + (GameAssets.bgBagImage.getHeight() - GameState.selectedArmor.image.getHeight()) / 2, 0);
                // Text moves right past the tile plus a 2 px gap; without an image it starts at
                // textStartX.
                offsetX = textStartX + GameAssets.bgBagImage.getWidth() / 2 + 2;
            }
            if(this.descriptionView != null) {
                // The width runs to the panel's right inner edge: (176 + 156) / 2 = 166, less the
                // same border inset, less offsetX.
                this.descriptionView.drawScroll(g, offsetX, textStartY, (176 + this.panelWidth) / 2 - offsetX - GameAssets.paletteColors.length - 2);
            }
            // Stat lines start one title-font line below the top, under the scrolling name.
            int currentYOffset = textStartY + (Fonts.title.ascent + Fonts.title.descent);
            // Each stat line is drawn only when its value is above zero, and each drawn line moves
            // the y position down one white-font line.
            if(GameState.selectedArmor.slot > 0) {
                Fonts.white.drawString(g, new StringBuffer().append("REQUIRED LEVEL: ").append(GameState.selectedArmor.slot).toString(), offsetX, currentYOffset, 4);
                currentYOffset += Fonts.white.ascent + Fonts.white.descent;
            }
            if(GameState.selectedArmor.speed > 0) {
                Fonts.white.drawString(g, new StringBuffer().append("CLODING BOUT: ").append(GameState.selectedArmor.speed).toString(), offsetX, currentYOffset, 4);
                currentYOffset += Fonts.white.ascent + Fonts.white.descent;
            }
            if(GameState.selectedArmor.spriteId > 0) {
                Fonts.white.drawString(g, new StringBuffer().append(GameText.getResourceLabel(GameState.selectedArmor.animType)).append(GameState.selectedArmor.spriteId).toString(), offsetX, currentYOffset, 4);
                currentYOffset += Fonts.white.ascent + Fonts.white.descent;
            }
            if(GameState.selectedArmor.hitX > 0) {
                Fonts.white.drawString(g, GameText.getSkillInfoText((byte)1), offsetX, currentYOffset, 4);
                // The number icons start right after the measured width of the label text.
                GameCanvas.drawNumberIcons(g, offsetX + Fonts.white.textWidth(GameText.getSkillInfoText((byte)1).toCharArray()), currentYOffset, GameState.selectedArmor.hitX);
                currentYOffset += Fonts.white.ascent + Fonts.white.descent;
            }
            // This puts the description below the backing tile's bottom edge even when few stat
            // lines are drawn. The tile height is used even when the item has no image.
            int minVisibleY = (208 - this.panelHeight) / 2 + GameAssets.paletteColors.length + 2 + GameAssets.bgBagImage.getHeight();
            if(currentYOffset < minVisibleY) {
               currentYOffset = minVisibleY;
            }
            Fonts.white.drawString(g, "DESCRIPTION:", textStartX, currentYOffset, 4);
            int currentYOffset2 = currentYOffset + (Fonts.white.ascent + Fonts.white.descent);
            // The wrap width is the panel width less the border inset on both sides.
            Fonts.yellow.drawWrappedAt(g, GameState.selectedArmor.description, textStartX, currentYOffset2, this.panelWidth - 2 * (GameAssets.paletteColors.length + 2), 4);
        }
        this.host.paintButtons(g, null, "BACK", false);
    }

    public final void keyPressed(int action) {
        if(Fonts.isBack(action)) {
            this.reset();
        }
    }

    public final void keyReleased(int keyCode) {}

    public final void onCommand(byte mode) {}

    /**
     * The host's layers are cleared in order: secondaryOverlay first, then overlay, then panel.
     * Only one layer is removed per call.
     */
    public final void reset() {
        if (this.host.secondaryOverlay != null) {
            this.host.secondaryOverlay = null;
        } else if (this.host.overlay != null) {
            this.host.overlay = null;
        } else {
            this.host.panel = null;
        }
        GameState.selectedArmor = null;
    }

    public final void onVisibilityChange(boolean visible) {}

    public final void onMessage(ServerRequest request, byte result) {}
}
