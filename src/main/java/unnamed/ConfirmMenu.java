package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Yes/no confirmation screen. Modes 1 and 2 show the same exit prompt and mode 3 the
 * change-character prompt. Mode 1 asks the server with request 9002, mode 2 exits at once, and
 * mode 3 sends request 9003.
 */
public final class ConfirmMenu extends Screen {
    private int wrapWidth;
    private int buttonY;
    private int textY;
    private byte mode;

    public ConfirmMenu(GameCanvas game, byte mode) {
        super(game);

        this.mode = mode;
        this.wrapWidth = 136;

        // Bottom limit for the wrapped prompt: the 208 pixel height minus two frame bars and the
        // title bar. drawWrapped stops at this line.
        buttonY = 208 - (GameAssets.frameBar.getHeight() << 1) - GameAssets.titleBar
                .getHeight();

        // Centre the wrapped prompt vertically on the 208 pixel screen
        switch (this.mode) {
        case 1:
        case 2:
            String[] paragraph = Fonts.textFont.wrapText(
                    GameText.promptText((byte) 5), wrapWidth);
            // The shift binds looser than the subtraction, so this is (208 - lines * lineHeight) /
            // 2. For example, 4 lines of 12 pixels give (208 - 48) >> 1 = 80.
            textY = 208
                    - paragraph.length *
                    Fonts.textFont.lineHeight >> 1;
            break;
        case 3:
            String[] paragraph2 = Fonts.textFont.wrapText(
                    GameText.promptText((byte) 49),
                    wrapWidth);
            textY = 208 -
                    paragraph2.length *
                    Fonts.textFont.lineHeight >> 1;
            break;
        }

        // A prompt too tall to centre would start under the bars, so it is pinned just below them
        // and can only run down to buttonY.
        if (textY < GameAssets.frameBar.getHeight() +
                GameAssets.titleBar.getHeight()) {
            textY = GameAssets.frameBar.getHeight() +
                    GameAssets.titleBar.getHeight();
        }

    }

    public final void paint(Graphics graphics) {
        GameCanvas.drawBackground(graphics, (byte) 0);

        switch (mode) {
        case 1:
        case 2:
            // The title is centred in a 14 pixel band starting at y 3. With a 10 pixel font, y = 3
            // + 2 = 5.
            Fonts.titleFont.drawText(graphics,
                    "EXIT",
                    88,
                    3 + (14 -
                    Fonts.titleFont.lineHeight) / 2, 1);
            Fonts.textFont.drawWrapped(graphics, Texts
                    .promptText((byte) 5), 88, textY,
                    wrapWidth, buttonY, 1);
            break;
        case 3:
            Fonts.titleFont
                    .drawText(
                            graphics,
                            "CHANGE CHARACTER",
                            88,
                            3 + (14 - Fonts.titleFont.lineHeight) / 2,
                            1);
            Fonts.textFont.drawWrapped(graphics, Texts
                    .promptText((byte) 49), 88, textY,
                    wrapWidth, buttonY, 1);
            break;
        default:
            break;
        }

        game.drawSoftKeys(graphics, "YES", "NO", false);
    }

    public final void keyPressed(int key) {
        switch (mode) {
        case 1:
            // Confirming in mode 1 does not exit here. The app ends only when 9002 comes back with
            // result 1 in onResponse.
            if (Fonts.isFireKey(key, false)) {
                game.setState(2, false);
                GameState.busyFlag = 1;
                game.request((byte) 0, false, true,
                        (short) 9002,
                        GameState.unionName);
                game.returnToMenu();
            } else if (Fonts.isBackKey(key)) {
                close();
                game.returnToMenu();
            }
            break;
        case 2:
            // Mode 2 ends the MIDlet without contacting the server.
            if (Fonts.isFireKey(key, false)) {
                game.setState(2, false);
                game.midlet.notifyDestroyed();
            } else if (Fonts.isBackKey(key)) {
                close();
            }
            break;
        case 3:
            if (Fonts.isFireKey(key, false)) {
                // Both pending requests are cancelled first, so neither one reaches a callback
                // once the character switch has started.
                if (GameState.mainRequest != null) {
                    GameState.mainRequest.cancel();
                    GameState.mainRequest = null;
                }
                if (GameState.secondaryRequest != null) {
                    GameState.secondaryRequest.cancel();
                    GameState.secondaryRequest = null;
                }
                game.setState(2,
                        false);
                game.request((byte) 0, false,
                        true, (short) 9003,
                        GameState.unionName);
                game.returnToMenu();
            } else if (Fonts.isBackKey(
                    key)) {
                close();
                game.returnToMenu();
            }
            break;
        }

    }

    public final void keyReleased(int key) {
    }

    public final void menuSelected(byte command) {
    }

    public final void close() {
        game.panel = null;
    }

    public final void dialogClosed(boolean visible) {
    }

    /**
     * A null request is ignored. Result codes not listed here do nothing.
     */
    public final void onResponse(ServerRequest request, byte result) {
        if (request == null) {
            return;
        }

        switch (request.protocolId) {
        case 9002:
            switch (result) {
            case 1:
                game.midlet.notifyDestroyed();
                break;
            case 2:
                game.dialog = new MessageBox(
                        game,
                        GameText.resultText((byte) -1),
                        (byte) 1);
                break;
            case 3:
                game.dialog = new MessageBox(
                        game,
                        GameText.resultText((byte) -4),
                        (byte) 1);
                break;
            case 4:
                game.dialog = new MessageBox(
                        game,
                        GameText.resultText((byte) -3),
                        (byte) 1);
                break;
            case 5:
                game.dialog = new MessageBox(
                        game,
                        GameText.resultText((byte) -2),
                        (byte) 1);
                break;
            }
            break;
        case 9003:
            switch (result) {
            case 1:
                // The old panel and screens are dropped before GameState.reset, so nothing keeps
                // using the previous character's state. Only then is the selection screen created.
                game.panel = null;
                game.clearScreens();

                GameState.reset((byte) 1);

                game.panel =
                        new CharacterSelectScreen(game);
                break;
            case 2:
                game.dialog = new MessageBox(
                        game,
                        GameText.resultText((byte) -1),
                        (byte) 1);
                break;
            }
            break;
        }

    }
}
