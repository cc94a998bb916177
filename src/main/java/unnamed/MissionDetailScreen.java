package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A modal panel centred in the 176x208 area, showing GameState.selectedMission.
 */
public final class MissionDetailScreen extends BaseScreen {
   
    private ScrollingText descriptionView;
    private int panelWidth = 156;
    private int panelHeight = 168;

    public MissionDetailScreen(GameCanvas host) {
        super(host);
        // The heading view exists only if a mission was selected at construction time.
        if(GameState.selectedMission != null) {
            this.descriptionView = new ScrollingText(Fonts.smallFont, GameState.selectedMission.heading, 176, 208);
        }
    }

    public final void paint(Graphics g) {
        GameCanvas.paintWaitBox(g, this.panelWidth, this.panelHeight);
        // The panel offset plus a border of paletteColors.length + 2 px. For a 156 px panel with 3
        // colours: (176 - 156) / 2 + 3 + 2 = 15.
        int textStartX = (176 - this.panelWidth) / 2 + GameAssets.paletteColors.length + 2;
        int textStartY = (208 - this.panelHeight) / 2 + GameAssets.paletteColors.length + 2;
        if(GameState.selectedMission != null) {
            int offsetX = textStartX;
            if(GameState.selectedMission.icon != null) {
                // The icon box is half as wide as bgBagImage. The icon is centred in it, and the
                // text moves right past the box with a 2 px gap.
                DrawUtil.drawFrame(g, GameAssets.bgBagImage, textStartX, textStartY, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);
                g.drawImage(GameState.selectedMission.icon, textStartX + (GameAssets.bgBagImage.getWidth() / 2 - GameState.selectedMission.icon.getWidth()) / 2,
                        textStartY + (GameAssets.bgBagImage.getHeight() - GameState.selectedMission.icon.getHeight()) / 2, 0);
                offsetX = textStartX + GameAssets.bgBagImage.getWidth() / 2 + 2;
            }
            if(this.descriptionView != null) {
                // The heading's width runs to the panel's inner right edge.
                this.descriptionView.drawScroll(g, offsetX, textStartY, (176 + this.panelWidth) / 2 - offsetX - GameAssets.paletteColors.length - 2);
            }
            // The first line is left for the heading. Each stat below is drawn only if it is
            // positive, and each one takes one label line.
            int currentYOffset = textStartY + (Fonts.smallFont.height + Fonts.smallFont.lineGap);
            if(GameState.selectedMission.requiredLevel > 0) {
                Fonts.labelFont.drawText(g, new StringBuffer().append("REQUIRED LEVEL: ").append(GameState.selectedMission.requiredLevel).toString(), offsetX, currentYOffset, 4);
                currentYOffset += Fonts.labelFont.height + Fonts.labelFont.lineGap;
            }
            if(GameState.selectedMission.boutCount > 0) {
                Fonts.labelFont.drawText(g, new StringBuffer().append("CLODING BOUT: ").append(GameState.selectedMission.boutCount).toString(), offsetX, currentYOffset, 4);
                currentYOffset += Fonts.labelFont.height + Fonts.labelFont.lineGap;
            }
            if(GameState.selectedMission.amount > 0) {
                Fonts.labelFont.drawText(g, new StringBuffer().append(GameText.getResourceLabel(GameState.selectedMission.resourceType)).append(GameState.selectedMission.amount).toString(), offsetX, currentYOffset, 4);
                currentYOffset += Fonts.labelFont.height + Fonts.labelFont.lineGap;
            }
            if(GameState.selectedMission.iconCount > 0) {
                Fonts.labelFont.drawText(g, GameText.getSkillInfoText((byte)1), offsetX, currentYOffset, 4);
                GameCanvas.drawNumberIcons(g, offsetX + Fonts.labelFont.stringWidth(GameText.getSkillInfoText((byte)1).toCharArray()), currentYOffset, GameState.selectedMission.iconCount);
                currentYOffset += Fonts.labelFont.height + Fonts.labelFont.lineGap;
            }
            // The description never starts above the bottom of the icon box, even when there is no
            // icon.
            int minVisibleY = (208 - this.panelHeight) / 2 + GameAssets.paletteColors.length + 2 + GameAssets.bgBagImage.getHeight();
            if(currentYOffset < minVisibleY) {
               currentYOffset = minVisibleY;
            }
            Fonts.labelFont.drawText(g, "DESCRIPTION:", textStartX, currentYOffset, 4);
            int currentYOffset2 = currentYOffset + (Fonts.labelFont.height + Fonts.labelFont.lineGap);
            // The description spans the full inner width from textStartX, below the icon.
            Fonts.wrapFont.drawWrapped(g, GameState.selectedMission.description, textStartX, currentYOffset2, this.panelWidth - 2 * (GameAssets.paletteColors.length + 2), 4);
        }
        this.host.paintButtons(g, null, "BACK", false);
    }

    public final void keyPressed(int action) {
        if(Fonts.isActionKey(action)) {
            this.reset();
        }
    }

    public final void keyReleased(int keyCode) {}

    public final void onCommand(byte mode) {}

    /**
     * Closes only the topmost layer: secondaryOverlay, then overlay, then panel. In every case the
     * selected mission is cleared.
     */
    public final void reset() {
        if (this.host.secondaryOverlay != null) {
            this.host.secondaryOverlay = null;
        } else if (this.host.overlay != null) {
            this.host.overlay = null;
        } else {
            this.host.panel = null;
        }
        GameState.selectedMission = null;
    }

    public final void onVisibilityChange(boolean visible) {}

    public final void onMessage(ServerRequest request, byte result) {}
}
