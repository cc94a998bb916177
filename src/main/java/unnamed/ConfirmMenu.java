/*
 * Shows a yes/no screen whose title, prompt and actions depend on mode: modes 1 and 2 confirm
 * exiting, and mode 3 confirms changing character. The constructor lays the prompt out once, paint
 * draws it with YES/NO buttons, and keyPressed acts on fire or back. Mode 2 ends the app at once.
 * Modes 1 and 3 send a request and go back to the menu, and the reply then arrives in onMessage,
 * which ends the app, opens character selection or shows an error box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConfirmMenu extends BaseScreen {
    /**
     * Wrap width shared by layout and drawing, so the line count used for centring matches what
     * paint draws.
     */
    private int wrapWidth;
    /**
     * Bottom bound for the prompt: 208 minus two button image heights and one line image height.
     */
    private int buttonY;
    private int textY;
    private byte mode;

    public ConfirmMenu(GameCanvas game, byte mode) {
        super(game);

        this.mode = mode;
        this.wrapWidth = 136;

        buttonY = 208 - (GameAssets.bgBtnImage.getHeight() << 1) - GameAssets.bgLineImage
                .getHeight();

        // Centre the wrapped prompt vertically on the 208 pixel screen
        switch (this.mode) {
        case 1:
        case 2:
            short[][] paragraph = Fonts.white.layoutLines(
                    GameText.getPromptMessage((byte) 5), wrapWidth);
            // The shift binds after the subtraction, giving (208 - lines * ascent) / 2; 3 lines at
            // ascent 12 give (208 - 36) >> 1 = 86.
            textY = 208
                    - paragraph.length *
                    Fonts.white.ascent >> 1;
            break;
        case 3:
            short[][] paragraph2 = Fonts.white.layoutLines(
                    GameText.getPromptMessage((byte) 49),
                    wrapWidth);
            textY = 208 -
                    paragraph2.length *
                    Fonts.white.ascent >> 1;
            break;
        }

        // A long prompt whose centred start would lie above the combined button and line image
        // heights starts at that height instead; an unknown mode leaves textY at 0 and also ends
        // up there.
        if (textY < GameAssets.bgBtnImage.getHeight() +
                GameAssets.bgLineImage.getHeight()) {
            textY = GameAssets.bgBtnImage.getHeight() +
                    GameAssets.bgLineImage.getHeight();
        }

    }

    public final void paint(Graphics graphics) {
        GameCanvas.paintBackground(graphics, (byte) 0);

        switch (mode) {
        case 1:
        case 2:
            // The title is centred in a 14 pixel band starting at y 3: an ascent of 10 gives 3 + 2
            // = 5.
            Fonts.title.drawString(graphics,
                    "EXIT",
                    88,
                    3 + (14 -
                    Fonts.title.ascent) / 2, 1);
            Fonts.white.drawWrappedBottom(graphics, GameText
                    .getPromptMessage((byte) 5), 88, textY,
                    wrapWidth, buttonY, 1);
            break;
        case 3:
            Fonts.title
                    .drawString(
                            graphics,
                            "CHANGE CHARACTER",
                            88,
                            3 + (14 - Fonts.title.ascent) / 2,
                            1);
            Fonts.white.drawWrappedBottom(graphics, GameText
                    .getPromptMessage((byte) 49), 88, textY,
                    wrapWidth, buttonY, 1);
            break;
        default:
            break;
        }

        host.paintButtons(graphics, "YES", "NO", false);
    }

    public final void keyPressed(int key) {
        switch (mode) {
        case 1:
            // Confirming in mode 1 does not exit here. The app ends only when 9002 comes back with
            // result 1 in onMessage.
            if (Fonts.isFire(key, false)) {
                host.setBacklight(2, false);
                GameState.replyFlag = 1;
                host.request((byte) 0, false, true,
                        (short) 9002,
                        GameState.serverUrl);
                host.returnToMenu();
            } else if (Fonts.isBack(key)) {
                reset();
                host.returnToMenu();
            }
            break;
        case 2:
            if (Fonts.isFire(key, false)) {
                host.setBacklight(2, false);
                // Mode 2 waits for no server reply and ends the MIDlet straight away.
                host.midlet.notifyDestroyed();
            } else if (Fonts.isBack(key)) {
                // Back in mode 2 only drops the host panel and, unlike modes 1 and 3, does not
                // call returnToMenu.
                reset();
            }
            break;
        case 3:
            if (Fonts.isFire(key, false)) {
                // Exchanges still in flight are cancelled first, so each stops at its next
                // cancelled check and closes its connection rather than running beside the 9003
                // request.
                if (GameState.currentRequest != null) {
                    GameState.currentRequest.cancel();
                    GameState.currentRequest = null;
                }
                if (GameState.retryRequest != null) {
                    GameState.retryRequest.cancel();
                    GameState.retryRequest = null;
                }
                host.setBacklight(2,
                        false);
                host.request((byte) 0, false,
                        true, (short) 9003,
                        GameState.serverUrl);
                host.returnToMenu();
            } else if (Fonts.isBack(
                    key)) {
                reset();
                host.returnToMenu();
            }
            break;
        }

    }

    public final void keyReleased(int key) {
    }

    public final void onCommand(byte command) {
    }

    public final void reset() {
        host.panel = null;
    }

    public final void onVisibilityChange(boolean visible) {
    }

    public final void onMessage(ServerRequest request, byte result) {
        if (request == null) {
            return;
        }

        switch (request.protocolId) {
        case 9002:
            // Results 2 to 5 open a type 1 MessageBox with error texts -1, -4, -3 and -2 in that
            // order; other results are ignored.
            switch (result) {
            case 1:
                host.midlet.notifyDestroyed();
                break;
            case 2:
                host.dialog = new MessageBox(
                        host,
                        GameText.getErrorMessage((byte) -1),
                        (byte) 1);
                break;
            case 3:
                host.dialog = new MessageBox(
                        host,
                        GameText.getErrorMessage((byte) -4),
                        (byte) 1);
                break;
            case 4:
                host.dialog = new MessageBox(
                        host,
                        GameText.getErrorMessage((byte) -3),
                        (byte) 1);
                break;
            case 5:
                host.dialog = new MessageBox(
                        host,
                        GameText.getErrorMessage((byte) -2),
                        (byte) 1);
                break;
            }
            break;
        case 9003:
            switch (result) {
            case 1:
                // The character select screen is built only after the host and game state are
                // reset, so its constructor sees the reset state.
                host.panel = null;
                host.reset();

                GameState.reset((byte) 1);

                host.panel =
                        new CharacterSelectScreen(host);
                break;
            case 2:
                host.dialog = new MessageBox(
                        host,
                        GameText.getErrorMessage((byte) -1),
                        (byte) 1);
                break;
            }
            break;
        }

    }
}
