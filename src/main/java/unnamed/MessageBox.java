/*
 * Draws a modal box, centered vertically, whose height follows the wrapped text, with button
 * labels and key handling chosen by buttonMode 0 to 5. Closing sets text to null and clears
 * parent.dialog only when it still holds a MessageBox. The answer then goes to the first open
 * layer in the order secondaryOverlay, overlay, panel, through onVisibilityChange. If none is open
 * and an effect runs, nothing is notified; otherwise parent.finishAction receives it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// message box with several button layouts
public final class MessageBox extends Screen {

    /**
     * Set to null when the box closes.
     */
    private String text;
    /**
     * 0 OK, 1 OK then exit, 2 yes/no, 3 continue or return to menu, 4 shop/relive, 5 shop/back.
     */
    private byte buttonMode = 0;

    public MessageBox(GameCanvas parent, String text, byte buttonMode) {
        super(parent);
        // A null text becomes empty, so layoutLines and drawWrappedAt always get a string.
        this.text = StringUtil.orDefault(text, "");
        this.buttonMode = buttonMode;
    }

    public final void handleEvent(ServerRequest serverRequest, byte messageType) {
        // no messages
    }

    public final void draw(Graphics g) {
        // height
        final int LINE_AMOUNT = Fonts.white.layoutLines(text, 136).length;
        // Text rows plus one ascent for the button row, plus 20 px padding and 5 px spacing. With
        // ascent 10, descent 2 and 3 lines: 36 + 10 + 25 = 71, so BOX_Y = (208 - 71) / 2 = 68.
        int BOX_HEIGHT = (LINE_AMOUNT * (Fonts.white.ascent + Fonts.white.descent)) + Fonts.white.ascent + 20 + 5;
        int BOX_Y = (208 - BOX_HEIGHT) / 2;
        int BOX_X = 10;
        int BOX_WIDTH = 156;

        // paint alert area
        DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, BOX_X, BOX_Y, BOX_WIDTH, BOX_HEIGHT);

        // paint text
        if (buttonMode == 0) {
            // Only mode 0 draws its text in yellow; every other mode uses white.
            Fonts.yellow.drawWrappedAt(g, text, BOX_X + 10, BOX_Y + 10, 136, Graphics.LEFT);
        } else {
            Fonts.white.drawWrappedAt(g, text, BOX_X + 10, BOX_Y + 10, 136, Graphics.LEFT);
        }

        // paint button text
        int y = BOX_Y + BOX_HEIGHT - 10 - Fonts.white.ascent;
        switch (buttonMode) {
            case 0: // : OK 
            case 1: // : OK 
                Fonts.white.drawString(g, "OK", BOX_X + 10, y, Graphics.LEFT);
                break;
            case 2: // : Yes/No
            case 3: // : Yes/No
                Fonts.white.drawString(g, "YES", BOX_X + 10, y, Graphics.LEFT);
                Fonts.white.drawString(g, "NO", BOX_X + BOX_WIDTH - 10, y, Graphics.RIGHT);
                break;
            case 4: // : Shop Relive 
                Fonts.white.drawString(g, "SHOP", BOX_X + 10, y, Graphics.LEFT);
                Fonts.white.drawString(g, "RELIVE", BOX_X + BOX_WIDTH - 10, y, Graphics.RIGHT);
                break;
            case 5: // : Shop Back  
                // SHOP is hidden while a panel is open, matching the Fire check in mode 5 of
                // keyPressed.
                if (parent.panel == null) {
                    Fonts.white.drawString(g, "SHOP", BOX_X + 10, y, Graphics.LEFT);
                }
                Fonts.white.drawString(g, "BACK", BOX_X + BOX_WIDTH - 10, y, Graphics.RIGHT);
                break;
        }
    }

    /**
     * Returns true for every key and mode, whether or not the key did anything.
     */
    public final boolean keyPressed(int command) {
        switch (buttonMode) {
            case 0: // just ok
                if (Fonts.isFire(command, false)) {
                    text = null;
                    // A dialog of another type assigned elsewhere is left in place.
                    if (parent.dialog != null) {
                        if (parent.dialog instanceof MessageBox) {
                            parent.dialog = null;
                        }
                    }
                }
                break;
            case 1: // ok, then exit
                if (Fonts.isFire(command, false)) {
                    // The backlight call runs before notifyDestroyed ends the MIDlet.
                    parent.setBacklight(2, false);
                    parent.midlet.notifyDestroyed();
                    break;
                }
                break;
            case 2: // yes/no
                if (Fonts.isFire(command, false)) {
                    // Unlike Back, Fire in this mode leaves text and parent.dialog as they are and
                    // only passes true to the first open layer.
                    if (parent.secondaryOverlay != null) {
                        parent.secondaryOverlay.onVisibilityChange(true);
                    } else if (parent.overlay != null) {
                        parent.overlay.onVisibilityChange(true);
                    } else if (parent.panel != null) {
                        parent.panel.onVisibilityChange(true);
                    } else if (parent.effect != null) {
                        // With an effect running and no layer open, break leaves the switch
                        // without notifying anyone.
                        break;
                    } else {
                        parent.finishAction(true);
                    }
                    break;
                } else if (Fonts.isBack(command)) {
                    text = null;
                    if (parent.dialog != null) {
                        if (parent.dialog instanceof MessageBox) {
                            parent.dialog = null;
                        }
                    }
                    if (parent.secondaryOverlay != null) {
                        parent.secondaryOverlay.onVisibilityChange(false);
                    } else if (parent.overlay != null) {
                        parent.overlay.onVisibilityChange(false);
                    } else if (parent.panel != null) {
                        parent.panel.onVisibilityChange(false);
                    } else if (parent.effect != null) {
                        break;
                    } else {
                        parent.finishAction(false);
                    }
                    break;
                }
                // other than fire
                switch (parent.nextAction) {
                    case 1:
                    case 2:

                        // Only when nextAction is 1 or 2, a direction key closes the box like Back
                        // and records the direction in Fonts.mode: right 0, up 1, left 2,
                        // down 3.
                        boolean keyReleased = false;
                        if (Fonts.isDown(command, false)) {
                            keyReleased = true;
                            Fonts.mode = 3;
                        } else if (Fonts.isUp(command, false)) {
                            keyReleased = true;
                            Fonts.mode = 1;
                        } else if (Fonts.isLeft(command, false)) {
                            keyReleased = true;
                            Fonts.mode = 2;
                        } else if (Fonts.isRight(command, false)) {
                            keyReleased = true;
                            Fonts.mode = 0;
                        }

                        if (keyReleased) {
                            // moving somewhere so dont care about message 
                            text = null;
                            if (parent.dialog != null) {
                                if (parent.dialog instanceof MessageBox) {
                                    parent.dialog = null;
                                }
                            }
                            if (parent.secondaryOverlay != null) {
                                parent.secondaryOverlay.onVisibilityChange(false);
                            } else if (parent.overlay != null) {
                                parent.overlay.onVisibilityChange(false);
                            } else if (parent.panel != null) {
                                parent.panel.onVisibilityChange(false);
                            } else if (parent.effect != null) {
                                // This break leaves only the inner switch; the outer break
                                // follows.
                                break;
                            } else {
                                parent.finishAction(false);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3: // cont-exit
                if (Fonts.isFire(command, false)) {
                    // if there is a pending server request, restart it
                    // and show the loading screen
                    if (GameState.pendingRequest != null) {
                        GameState.pendingRequest.cancel();
                        GameState.pendingRequest.closeConnection();
                        // The new request reuses the old one's resultType and protocolId and
                        // targets GameState.serverUrl; the old one is cancelled and closed first.
                        GameState.pendingRequest = new ServerRequest(parent, GameState.pendingRequest.resultType, true, GameState.pendingRequest.protocolId, GameState.serverUrl);
                        new Thread(GameState.pendingRequest).start();
                        // The loading screen replaces this box in parent.dialog, so the box is
                        // dropped without clearing text.
                        parent.dialog = new LoadingScreen(parent);
                        break;
                    }
                    // With no pending request, Fire acts like Back: the box closes and the game
                    // returns to the menu.
                    text = null;
                    if (parent.dialog != null) {
                        if (parent.dialog instanceof MessageBox) {
                            parent.dialog = null;
                        }
                    }
                    parent.returnToMenu();
                    break;
                } else if (Fonts.isBack(command)) {
                    text = null;
                    if (parent.dialog != null) {
                        if (parent.dialog instanceof MessageBox) {
                            parent.dialog = null;
                        }
                    }
                    parent.returnToMenu();
                    break;
                }
                break;
            case 4: // Shop-relive
                // Same routing as mode 2, except that Fire also closes the box first.
                if (Fonts.isFire(command, false)) {
                    text = null;
                    if (parent.dialog != null) {
                        if (parent.dialog instanceof MessageBox) {
                            parent.dialog = null;
                        }
                    }
                    if (parent.secondaryOverlay != null) {
                        parent.secondaryOverlay.onVisibilityChange(true);
                    } else if (parent.overlay != null) {
                        parent.overlay.onVisibilityChange(true);
                    } else if (parent.panel != null) {
                        parent.panel.onVisibilityChange(true);
                    } else if (parent.effect != null) {
                        break;
                    } else {
                        parent.finishAction(true);
                    }
                    break;
                } else if (Fonts.isBack(command)) {
                    text = null;
                    if (parent.dialog != null) {
                        if (parent.dialog instanceof MessageBox) {
                            parent.dialog = null;
                        }
                    }
                    if (parent.secondaryOverlay != null) {
                        parent.secondaryOverlay.onVisibilityChange(false);
                    } else if (parent.overlay != null) {
                        parent.overlay.onVisibilityChange(false);
                    } else if (parent.panel != null) {
                        parent.panel.onVisibilityChange(false);
                    } else if (parent.effect != null) {
                        break;
                    } else {
                        parent.finishAction(false);
                    }
                }
                break;
            case 5:
                if (Fonts.isFire(command, false)) {
                    // While a panel is open, Fire does nothing, since SHOP is not drawn then.
                    if (parent.panel == null) {
                        text = null;
                        if (parent.dialog != null) {
                            if (parent.dialog instanceof MessageBox) {
                                parent.dialog = null;
                            }
                        }
                        parent.finishAction(true);
                    }
                    break;
                } else if (Fonts.isBack(command)) {
                    text = null;
                    if (parent.dialog != null) {
                        if (parent.dialog instanceof MessageBox) {
                            parent.dialog = null;
                        }
                    }
                    if (parent.secondaryOverlay != null) {
                        parent.secondaryOverlay.onVisibilityChange(false);
                    } else if (parent.overlay != null) {
                        parent.overlay.onVisibilityChange(false);
                    } else if (parent.panel != null) {
                        parent.panel.onVisibilityChange(false);
                    } else if (parent.effect != null) {
                        break;
                    } else {
                        parent.finishAction(false);
                    }
                    break;
                }
                break;
        }
        return true;
    }

    /**
     * Always false.
     */
    public final boolean goBack() {
        return false;
    }
}
