/*
 * Shows the union fields and bulletin from GameState.profile and lets the player edit the
 * bulletin. In mode 0 the fire key opens a TextInput filled with the bulletin and switches to mode
 * 1, where keys reach the editor first and a second fire stages the text in
 * GameState.pendingUnionName and sends 3053. A type 1 reply to 3053 copies the staged text into
 * profile.description, and a type 1 reply to 3052, sent by key 3, opens TeamMembersScreen. paint
 * reads GameState.profile on every call, so it must be set while this screen is the panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UnionInfoScreen extends BaseScreen {
    private TextInput editor;
    /**
     * 0 shows the bulletin and 1 edits it in editor; players with flag 3 stay in 0.
     */
    private byte mode;

    public UnionInfoScreen(GameCanvas host) {
        super(host);
        this.mode = 0;
    }

    public final void paint(Graphics graphics) {
        this.host.paintSelector(graphics, (byte) 5, (byte) 0);
        int y = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight();
        int x = 5;
        y += 5;
        // Labels are drawn with anchor 8 and values with anchor 4 at the same x, 5 plus the width
        // of the first label, so all values line up in one column.
        x += Fonts.orange.textWidth("UNION NAME: ".toCharArray());
        Fonts.orange.drawString(graphics, "UNION NAME: ", x, y, 8);
        Fonts.white.drawString(graphics, GameState.profile.name, x, y, 4);
        y += Fonts.white.ascent + Fonts.white.descent;
        Fonts.orange.drawString(graphics, "MASTER: ", x, y, 8);
        Fonts.white.drawString(graphics, GameState.profile.address, x, y, 4);
        y += Fonts.white.ascent + Fonts.white.descent;
        Fonts.orange.drawString(graphics, "MEMBER: ", x, y, 8);
        Fonts.white.drawString(graphics, new StringBuffer().append(GameState.profile.port).append("/").append(GameState.profile.flags).toString(), x, y, 4);
        y += Fonts.white.ascent + Fonts.white.descent;
        Fonts.orange.drawString(graphics, "BULLETIN: ", x, y, 8);
        y += Fonts.white.ascent + Fonts.white.descent;
        // role 3 may only read the bulletin
        if (GameState.mainCharacter.flag == 3) {
            DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, 5, y, 166, 208 - y - GameAssets.bgBtnImage.getHeight() - 10);
            Fonts.white.drawWrappedAt(graphics, GameState.profile.description, 12, y + 8, 152, 4);
            this.host.paintButtons(graphics, null, "BACK", false);
            return;
        }
        switch (this.mode) {
            case 0:
                // The panel runs from y down to 10 pixels above the button image; text starts 8
                // pixels inside it and wraps at 152 pixels.
                DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, 5, y, 166, 208 - y - GameAssets.bgBtnImage.getHeight() - 10);
                Fonts.white.drawWrappedAt(graphics, GameState.profile.description, 12, y + 8, 152, 4);
                this.host.paintButtons(graphics, "UPDATE", "BACK", false);
                return;
            case 1:
                DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894, 5, y, 166, 208 - y - GameAssets.bgBtnImage.getHeight() - 10);
                if (this.editor != null) {
                    // The editor area is 16 pixels shorter than the panel, leaving 8-pixel margins
                    // above and below.
                    this.editor.paintWrapped(graphics, 12, y + 8, 152, 208 - y - GameAssets.bgBtnImage.getHeight() - 26);
                    // SAVE is offered only for text that is non-empty and differs from the saved
                    // bulletin, the same check keyPressed makes before sending 3053.
                    if (this.editor.getText().length() == 0 || this.editor.getText().equals(GameState.profile.description)) {
                        this.host.paintButtons(graphics, null, "BACK", false);
                        return;
                    } else {
                        this.host.paintButtons(graphics, "SAVE", "CLEAR", false);
                        return;
                    }
                } else {
                    Fonts.white.drawWrappedAt(graphics, GameState.profile.description, 12, y + 8, 152, 4);
                    this.host.paintButtons(graphics, null, "BACK", false);
                    return;
                }
            default:
                return;
        }
    }

    public final void keyPressed(int keyCode) {
        // In edit mode the editor gets each key first; only keys it does not consume reach the
        // checks below.
        if (this.mode == 1 && this.editor != null && this.editor.handleKeyPress(keyCode)) {
            return;
        }
        if (Fonts.isThreeCode(keyCode)) {
            // Key 3 asks for the member list; the 3052 reply below opens it.
            host.request((byte) 0, true, true, (short) 3052, GameState.serverUrl);
            return;
        }
        if (Fonts.isFire(keyCode, false)) {
            if (GameState.mainCharacter.flag == 3) {
                return;
            }
            switch (this.mode) {
                case 0:
                    // Editing starts from the current bulletin, or an empty string when it is
                    // null, with 200 passed as the limit.
                    this.editor = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.profile.description, ""), 200, (byte) 0);
                    this.mode = 1;
                    break;
                case 1:
                    if (this.editor != null) {
                        // The text is staged in GameState.pendingUnionName for the 3053 reply;
                        // empty or unchanged text sends nothing and the screen stays in edit mode.
                        GameState.pendingUnionName = this.editor.getText();
                    }
                    if (GameState.pendingUnionName != null && GameState.pendingUnionName.length() > 0 && !GameState.pendingUnionName.equals(GameState.profile.description)) {
                        this.host.request((byte) 0, true, true, (short) 3053, GameState.serverUrl);
                        return;
                    }
                    break;
            }
            return;
        } else if (Fonts.isBack(keyCode)) {
            switch (this.mode) {
                case 0:
                    this.reset();
                    return;
                case 1:
                    // Back in edit mode drops the editor and its text without a request.
                    this.mode = 0;
                    this.editor = null;
                    break;
                default:
                    return;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        if (this.editor != null && this.editor.handleKeyRelease(keyCode)) {
            return;
        }
    }

    public final void onCommand(byte commandId) {
    }

    public final void reset() {
        // The panel is cleared before profile, which paint dereferences.
        this.host.panel = null;
        GameState.pendingUnionName = null;
        GameState.profile = null;
        this.host.returnToMenu();
    }

    public final void onVisibilityChange(boolean visible) {
    }

    public final void onMessage(ServerRequest request, byte type) {
        if (request == null) {
            return;
        }
        switch (request.protocolId) {
            case 3052:
                switch (type) {
                    case 1:
                        // profile and the staged text are dropped once the member list takes over
                        // the panel.
                        this.host.panel = new TeamMembersScreen(this.host);
                        GameState.pendingUnionName = null;
                        GameState.profile = null;
                        return;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        this.reset();
                        GameState.mainCharacter.kind = 0;
                        GameState.mainCharacter.flag = 0;
                        this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 36), (byte) 0);
                        return;
                    default:
                        return;
                }
            case 3053:
                switch (type) {
                    case 1:
                        // Only type 1 turns the staged text into the bulletin; other replies keep
                        // edit mode and the staged text.
                        GameState.profile.description = GameState.pendingUnionName;
                        GameState.pendingUnionName = null;
                        this.mode = 0;
                        this.editor = null;
                        return;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 36), (byte) 0);
                        return;
                    case 4:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 73), (byte) 0);
                        return;
                    default:
                        return;
                }
            default:
        }
    }
}
