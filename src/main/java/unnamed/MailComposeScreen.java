/*
 * Drives a mail-writing form with five stacked rows (recipient, title, body, a three-part money
 * amount and an item slot), one of which has focus at a time. Only the focused row owns a live
 * TextInput. Moving focus with Up or Down copies that editor's text into the shared
 * GameState.player draft or the amounts array, then builds a fresh editor preloaded from the
 * stored value of the new row. paint draws unfocused rows straight from that stored state. Fire
 * first commits the focused row, then folds the three amounts into one number and either shows a
 * validation box or sends a server request, while on the item row it asks the server before
 * opening an inventory picker. Server replies arrive through onMessage, which shows result dialogs
 * and on success closes the screen through reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen for composing a new mail message.
 * Allows entering recipient, title, message body, money split across three amounts, and an item attachment.
 */
public final class MailComposeScreen extends BaseScreen {
    /**
     * Row labels drawn in orange; the Message label also sets the shared label column width used
     * by paint for every row.
     */
    private static final String LABEL_TO = "To:";
    private static final String LABEL_TITLE = "Title:";
    private static final String LABEL_MESSAGE = "Message:";
    private static final String LABEL_MONEY = "Money:";
    private static final String LABEL_ITEM = "Item:";
    private static final String LABEL_WRITE_MAIL = "WRITE MAIL";

    /**
     * Soft-key captions passed to host.paintButtons; which pair shows depends on the focused row
     * and on whether the editor holds text.
     */
    private static final String BTN_PUT = "PUT";
    private static final String BTN_BACK = "BACK";
    private static final String BTN_SEND = "SEND";
    private static final String BTN_CLEAR = "CLEAR";

    /**
     * Row indices for fieldIndex in top-to-bottom order; Up and Down step by one and stay within
     * FIELD_TO..FIELD_ITEM.
     */
    private static final byte FIELD_TO = 0;
    private static final byte FIELD_TITLE = 1;
    private static final byte FIELD_MESSAGE = 2;
    private static final byte FIELD_MONEY = 3;
    private static final byte FIELD_ITEM = 4;

    /**
     * Slots of the amounts array; Left and Right step moneyIndex through 0..2 only while the money
     * row has focus.
     */
    private static final byte MONEY_GOLD = 0;
    private static final byte MONEY_SILVER = 1;
    private static final byte MONEY_COPPER = 2;

    /**
     * Layout width in pixels; each row's right edge and the heading position are computed from it.
     */
    private static final int SCREEN_WIDTH = 176;
    /**
     * Panel fill colours passed to drawPanelWithBorder, the first for the focused box and the
     * second for every other box.
     */
    private static final int COL_FIELD_FOCUS = 4608894;
    private static final int COL_FIELD_DEFAULT = 4405290;

    /**
     * Height of each single-line row, also used to centre text and coin icons vertically: a label
     * sits at row y + (24 - ascent) / 2.
     */
    private static final int FIELD_HEIGHT = 24;
    private static final int FIELD_LEFT_PAD = 2;
    private static final int FIELD_RIGHT_PAD = 7;
    private static final int FIELD_TEXT_INSET = 7;
    private static final int LABEL_MARGIN = 8;
    /**
     * Width of the gold entry box; the silver and copper boxes are drawn with a width of 25.
     */
    private static final int ITEM_BOX_WIDTH = 35;
    /**
     * Offset from the gold segment start to its coin icon; the next segment starts this far plus
     * the icon width further right.
     */
    private static final int MONEY_SEGMENT_SPACING = 40;
    /**
     * Same role as MONEY_SEGMENT_SPACING for the silver and copper segments.
     */
    private static final int MONEY_SEGMENT_INNER_SPACING = 30;
    private static final int ITEM_COUNT_MARGIN = 4;
    /**
     * Used only in the text of the missing-address validation message; the To editor itself is
     * created with a limit of 20.
     */
    private static final int ADDRESS_MAX_CHARS = 16;
    /**
     * Limit given to the Title editor in the constructor and on Up or Down into the Title row.
     */
    private static final int TITLE_MAX_BYTES = 24;
    /**
     * Limit given to the body editor whenever focus enters the Message row.
     */
    private static final int MESSAGE_MAX_BYTES = 240;

    /**
     * Editor for the focused row. It is null while the item row has focus, so key presses there go
     * straight to navigation and paint falls back to the stored values.
     */
    private TextInput textInput = null;
    /**
     * Pixel height of the message body box, fixed once in the constructor.
     */
    private int bodyHeight;
    /**
     * Focused row, one of the FIELD_ constants; starts at FIELD_TO unless a recipient was
     * prefilled.
     */
    private byte fieldIndex;
    /**
     * Focused money box; reset to 0 whenever focus enters or leaves the money row.
     */
    private byte moneyIndex;
    /**
     * Gold, silver and copper amounts. An entry is written only when its box loses focus or Fire
     * is pressed, and a non-numeric or empty entry is stored as 0.
     */
    private int[] amounts;
    /**
     * Set once the server answers the item-slot request with result 1; later Fire presses on the
     * item row then open the inventory menu without asking again.
     */
    private boolean confirmPending;
    /**
     * True when no recipient was supplied to the constructor; only then may Up move focus from the
     * Title row back to the To row.
     */
    private boolean addressEmpty;

    /**
     * Creates a new mail composition screen.
     * @param canvas          parent canvas
     * @param attachedExp     initial value for the draft (0 to leave unset)
     * @param prefillTitle    value for the To field; when non-empty, editing starts on the Title field
     */
    public MailComposeScreen(GameCanvas canvas, int attachedExp, String prefillTitle) {
        super(canvas);
        // Each screen starts a new shared draft and replaces the one in GameState. The To field is
        // stored in title, the Title field in guild and the message body in motto.
        GameState.player = new PlayerData();
        // A zero value skips the assignment, so gold keeps whatever the new PlayerData holds.
        if (attachedExp != 0) {
            GameState.player.gold = attachedExp;
        }
        // With a recipient supplied, focus starts on the Title row and the To row cannot be
        // re-entered; without one, focus starts on the empty To row with a 20-limit editor.
        if (!StringUtil.isEmpty(prefillTitle)) {
            fieldIndex = FIELD_TITLE;
            GameState.player.title = prefillTitle;
            textInput = new TextInput(Fonts.yellow, "", TITLE_MAX_BYTES, (byte) 0);
        } else {
            addressEmpty = true;
            textInput = new TextInput(Fonts.yellow, "", 20, (byte) 0);
        }
        bodyHeight = 208 - 2 * GameAssets.bgBtnImage.getHeight() - GameAssets.bgLineImage.getHeight() - 76 - GameAssets.bgBagImage.getHeight();
        // Index order matches MONEY_GOLD, MONEY_SILVER and MONEY_COPPER.
        amounts = new int[3];
    }

    /**
     * Draws the form top to bottom, advancing fieldY by each row's height. The focused row gets
     * the focus colour and, where an editor exists, the live editor; every other row draws the
     * value stored in GameState.player or amounts.
     */
    public final void paint(Graphics g) {
        GameCanvas.paintBackground(g, (byte) 0);
        Fonts.title.drawString(g, LABEL_WRITE_MAIL, SCREEN_WIDTH / 2, 3
                + (14 - Fonts.title.ascent) / 2, 1);
        // Every label is drawn at x = labelWidth and every box starts just right of it, so the
        // width of the Message label fixes the column for all rows.
        int labelWidth = Fonts.orange.textWidth(LABEL_MESSAGE.toCharArray());
        // The first row sits below the top button strip and divider line, plus the 2-pixel pad.
        int fieldY = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + FIELD_LEFT_PAD;
        Fonts.orange.drawString(g, LABEL_TO, labelWidth, fieldY + (FIELD_HEIGHT - Fonts.orange.ascent)
                / 2, 8);
        if (fieldIndex == FIELD_TO) {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, COL_FIELD_FOCUS,
                    labelWidth + FIELD_LEFT_PAD, fieldY, SCREEN_WIDTH - labelWidth - FIELD_RIGHT_PAD,
                    FIELD_HEIGHT);
            // While focused, the live editor is shown instead of the stored title, so text not yet
            // committed is still visible.
            if (textInput != null) {
                textInput.paint(g, labelWidth + FIELD_TEXT_INSET, fieldY
                        + (FIELD_HEIGHT - Fonts.white.ascent) / 2,
                        SCREEN_WIDTH - labelWidth - 17, 4);
            } else {
                Fonts.white.drawString(g, StringUtil.orDefault(GameState.player.title, ""),
                        labelWidth + FIELD_TEXT_INSET, fieldY + (FIELD_HEIGHT - Fonts.white.ascent) / 2,
                        4);
            }
        } else {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, COL_FIELD_DEFAULT,
                    labelWidth + FIELD_LEFT_PAD, fieldY, SCREEN_WIDTH - labelWidth - FIELD_RIGHT_PAD,
                    FIELD_HEIGHT);
            Fonts.white.drawString(g, StringUtil.orDefault(GameState.player.title, ""),
                    labelWidth + FIELD_TEXT_INSET, fieldY + (FIELD_HEIGHT - Fonts.white.ascent) / 2,
                    4);
        }
        // Each single-line row advances the cursor by 24; the body row below advances by
        // bodyHeight instead.
        fieldY += FIELD_HEIGHT;
        Fonts.orange.drawString(g, LABEL_TITLE, labelWidth, fieldY + (FIELD_HEIGHT - Fonts.orange.ascent) / 2, 8);
        if (fieldIndex == FIELD_TITLE) {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, COL_FIELD_FOCUS, labelWidth + FIELD_LEFT_PAD, fieldY, SCREEN_WIDTH - labelWidth - FIELD_RIGHT_PAD, FIELD_HEIGHT);
            if (textInput != null) {
                textInput.paint(g, labelWidth + FIELD_TEXT_INSET, fieldY + (FIELD_HEIGHT - Fonts.white.ascent) / 2, SCREEN_WIDTH - labelWidth - 17, 4);
            } else {
                // Title text is clipped to the box width so a long title cannot spill past the
                // right edge.
                Fonts.white.drawStringClipped(g, StringUtil.orDefault(GameState.player.guild, ""), labelWidth + FIELD_TEXT_INSET, fieldY + (FIELD_HEIGHT - Fonts.white.ascent) / 2, labelWidth + FIELD_TEXT_INSET, SCREEN_WIDTH - labelWidth - 17, 4);
            }
        } else {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, COL_FIELD_DEFAULT, labelWidth + FIELD_LEFT_PAD, fieldY, SCREEN_WIDTH - labelWidth - FIELD_RIGHT_PAD, FIELD_HEIGHT);
            Fonts.white.drawStringClipped(g, StringUtil.orDefault(GameState.player.guild, ""), labelWidth + FIELD_TEXT_INSET, fieldY + (FIELD_HEIGHT - Fonts.white.ascent) / 2, labelWidth + FIELD_TEXT_INSET, SCREEN_WIDTH - labelWidth - 17, 4);
        }
        fieldY += FIELD_HEIGHT;
        Fonts.orange.drawString(g, LABEL_MESSAGE, labelWidth, fieldY + (FIELD_HEIGHT - Fonts.orange.ascent) / 2, 8);
        if (fieldIndex == FIELD_MESSAGE) {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, COL_FIELD_FOCUS, labelWidth + FIELD_LEFT_PAD, fieldY, SCREEN_WIDTH - labelWidth - FIELD_RIGHT_PAD, bodyHeight);
            if (textInput != null) {
                // Body text wraps inside the box, starting 8 pixels below its top, and the editor
                // is given bodyHeight - 20 of height.
                textInput.paintWrapped(g, labelWidth + FIELD_TEXT_INSET, fieldY + LABEL_MARGIN, SCREEN_WIDTH - labelWidth - 17, bodyHeight - 20);
            } else {
                Fonts.white.drawWrappedClipped(g, StringUtil.orDefault(GameState.player.motto, ""), labelWidth + FIELD_TEXT_INSET, fieldY + LABEL_MARGIN, fieldY + LABEL_MARGIN, SCREEN_WIDTH - labelWidth - 17, bodyHeight - 16, 4);
            }
        } else {
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, COL_FIELD_DEFAULT, labelWidth + FIELD_LEFT_PAD, fieldY, SCREEN_WIDTH - labelWidth - FIELD_RIGHT_PAD, bodyHeight);
            Fonts.white.drawWrappedClipped(g, StringUtil.orDefault(GameState.player.motto, ""), labelWidth + FIELD_TEXT_INSET, fieldY + LABEL_MARGIN, fieldY + LABEL_MARGIN, SCREEN_WIDTH - labelWidth - 17, bodyHeight - 16, 4);
        }
        fieldY += bodyHeight;
        Fonts.orange.drawString(g, LABEL_MONEY, labelWidth, fieldY + (FIELD_HEIGHT - Fonts.orange.ascent) / 2, 8);
        // segmentX walks left to right across the three money boxes. With labelWidth 50 and coin
        // icons 10 wide, gold's box starts at 52 with its icon at 90, silver's segment at 100 (box
        // 102, icon 130) and copper's at 140.
        int segmentX;
        if (fieldIndex == FIELD_MONEY) {
            segmentX = labelWidth;
            if (moneyIndex == MONEY_GOLD) {
                DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, COL_FIELD_FOCUS, segmentX + FIELD_LEFT_PAD, fieldY, ITEM_BOX_WIDTH, FIELD_HEIGHT);
                g.drawImage(GameAssets.moneyImages[0], segmentX + MONEY_SEGMENT_SPACING, fieldY + (FIELD_HEIGHT - GameAssets.moneyImages[0].getHeight()) / 2, 0);
                if (textInput != null) {
                    // Editor and stored amount are drawn at the same position, so a focus change
                    // does not shift the number.
                    textInput.paint(g, segmentX + 32, fieldY + (FIELD_HEIGHT - Fonts.yellow.ascent) / 2, ITEM_BOX_WIDTH, 8);
                } else {
                    Fonts.white.drawString(g, String.valueOf(amounts[0]), segmentX + 32, fieldY + (FIELD_HEIGHT - Fonts.yellow.ascent) / 2, 8);
                }
            } else {
                DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, COL_FIELD_DEFAULT, segmentX + FIELD_LEFT_PAD, fieldY, ITEM_BOX_WIDTH, FIELD_HEIGHT);
                g.drawImage(GameAssets.moneyImages[0], segmentX + MONEY_SEGMENT_SPACING, fieldY + (FIELD_HEIGHT - GameAssets.moneyImages[0].getHeight()) / 2, 0);
                Fonts.white.drawString(g, String.valueOf(amounts[0]), segmentX + 32, fieldY + (FIELD_HEIGHT - Fonts.yellow.ascent) / 2, 8);
            }
            segmentX += MONEY_SEGMENT_SPACING + GameAssets.moneyImages[0].getWidth();
            if (moneyIndex == MONEY_SILVER) {
                DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, COL_FIELD_FOCUS, segmentX + FIELD_LEFT_PAD, fieldY, 25, FIELD_HEIGHT);
                g.drawImage(GameAssets.moneyImages[1], segmentX + MONEY_SEGMENT_INNER_SPACING, fieldY + (FIELD_HEIGHT - GameAssets.moneyImages[1].getHeight()) / 2, 0);
                if (textInput != null) {
                    textInput.paint(g, segmentX + 22, fieldY + (FIELD_HEIGHT - Fonts.yellow.ascent) / 2, 25, 8);
                } else {
                    Fonts.white.drawString(g, String.valueOf(amounts[1]), segmentX + 22, fieldY + (FIELD_HEIGHT - Fonts.yellow.ascent) / 2, 8);
                }
            } else {
                DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, COL_FIELD_DEFAULT, segmentX + FIELD_LEFT_PAD, fieldY, 25, FIELD_HEIGHT);
                g.drawImage(GameAssets.moneyImages[1], segmentX + MONEY_SEGMENT_INNER_SPACING, fieldY + (FIELD_HEIGHT - GameAssets.moneyImages[1].getHeight()) / 2, 0);
                Fonts.white.drawString(g, String.valueOf(amounts[1]), segmentX + 22, fieldY + (FIELD_HEIGHT - Fonts.yellow.ascent) / 2, 8);
            }
            segmentX += MONEY_SEGMENT_INNER_SPACING + GameAssets.moneyImages[1].getWidth();
            if (moneyIndex == MONEY_COPPER) {
                DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, COL_FIELD_FOCUS, segmentX + FIELD_LEFT_PAD, fieldY, 25, FIELD_HEIGHT);
                g.drawImage(GameAssets.moneyImages[2], segmentX + MONEY_SEGMENT_INNER_SPACING, fieldY + (FIELD_HEIGHT - GameAssets.moneyImages[2].getHeight()) / 2, 0);
                if (textInput != null) {
                    textInput.paint(g, segmentX + 22, fieldY + (FIELD_HEIGHT - Fonts.yellow.ascent) / 2, 25, 8);
                } else {
                    Fonts.white.drawString(g, String.valueOf(amounts[2]), segmentX + 22, fieldY + (FIELD_HEIGHT - Fonts.yellow.ascent) / 2, 8);
                }
            } else {
                DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, COL_FIELD_DEFAULT, segmentX + FIELD_LEFT_PAD, fieldY, 25, FIELD_HEIGHT);
                g.drawImage(GameAssets.moneyImages[2], segmentX + MONEY_SEGMENT_INNER_SPACING, fieldY + (FIELD_HEIGHT - GameAssets.moneyImages[2].getHeight()) / 2, 0);
                Fonts.white.drawString(g, String.valueOf(amounts[2]), segmentX + 22, fieldY + (FIELD_HEIGHT - Fonts.yellow.ascent) / 2, 8);
            }
        } else {
            // Without money focus, all three boxes use the default colour and show the stored
            // amounts, with the same x steps as above.
            segmentX = labelWidth;
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, COL_FIELD_DEFAULT, segmentX + FIELD_LEFT_PAD, fieldY, ITEM_BOX_WIDTH, FIELD_HEIGHT);
            g.drawImage(GameAssets.moneyImages[0], segmentX + MONEY_SEGMENT_SPACING, fieldY + (FIELD_HEIGHT - GameAssets.moneyImages[0].getHeight()) / 2, 0);
            Fonts.white.drawString(g, String.valueOf(amounts[0]), segmentX + 32, fieldY + (FIELD_HEIGHT - Fonts.yellow.ascent) / 2, 8);
            segmentX += MONEY_SEGMENT_SPACING + GameAssets.moneyImages[0].getWidth();
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, COL_FIELD_DEFAULT, segmentX + FIELD_LEFT_PAD, fieldY, 25, FIELD_HEIGHT);
            g.drawImage(GameAssets.moneyImages[1], segmentX + MONEY_SEGMENT_INNER_SPACING, fieldY + (FIELD_HEIGHT - GameAssets.moneyImages[1].getHeight()) / 2, 0);
            Fonts.white.drawString(g, String.valueOf(amounts[1]), segmentX + 22, fieldY + (FIELD_HEIGHT - Fonts.yellow.ascent) / 2, 8);
            segmentX += MONEY_SEGMENT_INNER_SPACING + GameAssets.moneyImages[1].getWidth();
            DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, COL_FIELD_DEFAULT, segmentX + FIELD_LEFT_PAD, fieldY, 25, FIELD_HEIGHT);
            g.drawImage(GameAssets.moneyImages[2], segmentX + MONEY_SEGMENT_INNER_SPACING, fieldY + (FIELD_HEIGHT - GameAssets.moneyImages[2].getHeight()) / 2, 0);
            Fonts.white.drawString(g, String.valueOf(amounts[2]), segmentX + 22, fieldY + (FIELD_HEIGHT - Fonts.yellow.ascent) / 2, 8);
        }
        fieldY += FIELD_HEIGHT;
        // The item label is centred against the bag image height rather than the 24-pixel row
        // height.
        Fonts.orange.drawString(g, LABEL_ITEM, labelWidth, fieldY + (GameAssets.bgBagImage.getHeight() - Fonts.orange.ascent) / 2, 8);
        if (fieldIndex == FIELD_ITEM) {
            // Only half the bag image's width is used for the slot box; the last argument is 1
            // under focus and 0 otherwise.
            DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, labelWidth + FIELD_LEFT_PAD, fieldY, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 1);
        } else {
            DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, labelWidth + FIELD_LEFT_PAD, fieldY, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);
        }
        // The slot stays empty until player.item is set; the icon is centred in the half-width
        // box.
        if (GameState.player.item != null) {
            if (GameState.player.item.icon != null) {
                g.drawImage(GameState.player.item.icon, labelWidth
                        + FIELD_LEFT_PAD + (GameAssets.bgBagImage.getWidth() / 2 - GameState.player.item.icon.getWidth()) / 2, fieldY + (GameAssets.bgBagImage.getHeight() - GameState.player.item.icon.getHeight()) / 2,
                        0);
            }
            // A count is drawn only for stacks above one, near the lower right of the slot.
            if (GameState.player.item.selectedCount > 1) {
                Fonts.small.drawString(g, String.valueOf(GameState.player.item.selectedCount), labelWidth + GameAssets.bgBagImage.getWidth() / 2 - 2, fieldY + GameAssets.bgBagImage.getHeight() - ITEM_COUNT_MARGIN - Fonts.small.ascent, 8);
            }
        }
        // The item row offers PUT and BACK; other rows show SEND, with CLEAR in place of BACK
        // while the editor holds any text.
        if (fieldIndex == FIELD_ITEM) {
            host.paintButtons(g, BTN_PUT, BTN_BACK, false);
        } else {
            if (textInput != null && textInput.getText().length() > 0) {
                host.paintButtons(g, BTN_SEND, BTN_CLEAR, false);
            } else {
                host.paintButtons(g, BTN_SEND, BTN_BACK, false);
            }
        }
    }

    /**
     * Handles key press events for navigation and input.
     * @param keyCode key code
     */
    public final void keyPressed(int keyCode) {
        // The editor gets each key first; only keys it does not consume reach the navigation and
        // command handling below.
        if (textInput != null && textInput.handleKeyPress(keyCode)) {
            return;
        }
        // Left and Right act only on the money row. At either end (moneyIndex 0 for Left, 2 for
        // Right) or on another row the key does nothing, because the else-if chain has already
        // matched.
        if (Fonts.isLeft(keyCode, true)) {
            if (fieldIndex == FIELD_MONEY && moneyIndex > 0) {
                // Commit the box being left: text that passes isNumeric is parsed, anything else
                // becomes 0.
                if (textInput != null && StringUtil.isNumeric(textInput.getText())) {
                    amounts[moneyIndex] = Integer.parseInt(textInput.getText().trim());
                } else {
                    amounts[moneyIndex] = 0;
                }
                moneyIndex--;
                // Rebuild the editor for the newly focused box, preloaded with its stored amount
                // when positive; a zero amount gives an empty editor. Gold gets a limit of 5 when
                // preloaded and 4 when empty, silver and copper get 2.
                switch (moneyIndex) {
                    case MONEY_GOLD:
                        if (amounts[MONEY_GOLD] > 0) {
                            textInput = new TextInput(Fonts.yellow, String.valueOf(amounts[MONEY_GOLD]), 5, (byte) 1);
                        } else {
                            textInput = new TextInput(Fonts.yellow, "", 4, (byte) 1);
                        }
                        break;
                    case MONEY_SILVER:
                        if (amounts[MONEY_SILVER] > 0) {
                            textInput = new TextInput(Fonts.yellow, String.valueOf(amounts[MONEY_SILVER]), 2, (byte) 1);
                        } else {
                            textInput = new TextInput(Fonts.yellow, "", 2, (byte) 1);
                        }
                        break;
                    case MONEY_COPPER:
                        if (amounts[MONEY_COPPER] > 0) {
                            textInput = new TextInput(Fonts.yellow, String.valueOf(amounts[MONEY_COPPER]), 2, (byte) 1);
                        } else {
                            textInput = new TextInput(Fonts.yellow, "", 2, (byte) 1);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
        } else if (Fonts.isRight(keyCode, true)) {
            if (fieldIndex == FIELD_MONEY && moneyIndex < 2) {
                // Same commit-then-rebuild sequence as Left, one box to the right: typing 12 into
                // silver and pressing Right stores amounts[1] = 12 and opens copper with its
                // stored value.
                if (textInput != null && StringUtil.isNumeric(textInput.getText())) {
                    amounts[moneyIndex] = Integer.parseInt(textInput.getText().trim());
                } else {
                    amounts[moneyIndex] = 0;
                }
                moneyIndex++;
                switch (moneyIndex) {
                    case MONEY_GOLD:
                        if (amounts[MONEY_GOLD] > 0) {
                            textInput = new TextInput(Fonts.yellow, String.valueOf(amounts[MONEY_GOLD]), 5, (byte) 1);
                        } else {
                            textInput = new TextInput(Fonts.yellow, "", 4, (byte) 1);
                        }
                        break;
                    case MONEY_SILVER:
                        if (amounts[MONEY_SILVER] > 0) {
                            textInput = new TextInput(Fonts.yellow, String.valueOf(amounts[MONEY_SILVER]), 2, (byte) 1);
                        } else {
                            textInput = new TextInput(Fonts.yellow, "", 2, (byte) 1);
                        }
                        break;
                    case MONEY_COPPER:
                        if (amounts[MONEY_COPPER] > 0) {
                            textInput = new TextInput(Fonts.yellow, String.valueOf(amounts[MONEY_COPPER]), 2, (byte) 1);
                        } else {
                            textInput = new TextInput(Fonts.yellow, "", 2, (byte) 1);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
        } else if (Fonts.isUp(keyCode, true)) {
            // Up from the top row does nothing.
            if (fieldIndex > FIELD_TO) {
                // The To field can only be revisited when no recipient was given up front
                if (fieldIndex == FIELD_TITLE && !addressEmpty) {
                    return;
                }
                // Capture the editor text before focus moves, since the new editor replaces it.
                String currentText = "";
                if (textInput != null) {
                    currentText = textInput.getText();
                }
                // After the decrement the case names the row being entered, so each case saves the
                // row just left: entering To saves the title into guild, entering Title saves the
                // body into motto, entering Message commits the money box.
                fieldIndex--;
                switch (fieldIndex) {
                    case FIELD_TO:
                        GameState.player.guild = currentText;
                        textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.player.title, ""), 20, (byte) 0);
                        return;
                    case FIELD_TITLE:
                        GameState.player.motto = currentText;
                        textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.player.guild, ""), TITLE_MAX_BYTES, (byte) 0);
                        return;
                    case FIELD_MESSAGE:
                        if (StringUtil.isNumeric(currentText)) {
                            // moneyIndex still names the money box that had focus, so its amount
                            // is committed before the index is reset to 0.
                            amounts[moneyIndex] = Integer.parseInt(currentText.trim());
                        } else {
                            amounts[moneyIndex] = 0;
                        }
                        moneyIndex = 0;
                        textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.player.motto, ""), MESSAGE_MAX_BYTES, (byte) 0);
                        return;
                    case FIELD_MONEY:
                        // Entering the money row from the item row: that row had no editor, so
                        // nothing is saved and focus lands on the gold box.
                        moneyIndex = 0;
                        if (amounts[MONEY_GOLD] > 0) {
                            textInput = new TextInput(Fonts.yellow, String.valueOf(amounts[MONEY_GOLD]), 5, (byte) 1);
                            return;
                        }
                        textInput = new TextInput(Fonts.yellow, "", 4, (byte) 1);
                        break;
                    default:
                        break;
                }
                return;
            }
        } else if (Fonts.isDown(keyCode, true)) {
            // Down from the item row does nothing.
            if (fieldIndex < FIELD_ITEM) {
                String currentText = "";
                if (textInput != null) {
                    currentText = textInput.getText();
                }
                // As with Up, each case saves the row just left: entering Title saves the
                // recipient, entering Message saves the title, entering Money saves the body.
                fieldIndex++;
                switch (fieldIndex) {
                    case FIELD_TO:
                        textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.player.title, ""), 20, (byte) 0);
                        return;
                    case FIELD_TITLE:
                        GameState.player.title = currentText;
                        textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.player.guild, ""), TITLE_MAX_BYTES, (byte) 0);
                        return;
                    case FIELD_MESSAGE:
                        GameState.player.guild = currentText;
                        textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.player.motto, ""), MESSAGE_MAX_BYTES, (byte) 0);
                        return;
                    case FIELD_MONEY:
                        GameState.player.motto = currentText;
                        moneyIndex = 0;
                        if (amounts[MONEY_GOLD] > 0) {
                            textInput = new TextInput(Fonts.yellow, String.valueOf(amounts[MONEY_GOLD]), 5, (byte) 1);
                            return;
                        }
                        textInput = new TextInput(Fonts.yellow, "", 4, (byte) 1);
                        return;
                    case FIELD_ITEM:
                        // Leaving the money row commits the focused box, then drops the editor so
                        // the item row takes keys directly.
                        if (StringUtil.isNumeric(currentText)) {
                            amounts[moneyIndex] = Integer.parseInt(currentText.trim());
                        } else {
                            amounts[moneyIndex] = 0;
                        }
                        moneyIndex = 0;
                        textInput = null;
                        break;
                    default:
                        break;
                }
                return;
            }
        } else if (Fonts.isFire(keyCode, false)) {
            // On the item row Fire picks an attachment instead of sending. The first press asks
            // the server with protocol 3001, and once onMessage has set confirmPending the menu
            // opens at once.
            if (fieldIndex == FIELD_ITEM) {
                if (confirmPending) {
                    host.secondaryOverlay = new InventoryMenu(host, (byte) 5);
                    return;
                }
                host.request((byte) 0, true, true, (short) 3001, GameState.serverUrl);
                return;
            }
            String currentText = "";
            if (textInput != null) {
                currentText = textInput.getText();
            }
            // Commit the focused row first, because rows are otherwise saved only when focus
            // moves; without this, text typed in the current row would be left out of the checks
            // and the send.
            switch (fieldIndex) {
                case FIELD_TO:
                    GameState.player.title = currentText;
                    break;
                case FIELD_TITLE:
                    GameState.player.guild = currentText;
                    break;
                case FIELD_MESSAGE:
                    GameState.player.motto = currentText;
                    break;
                case FIELD_MONEY:
                    // On the money row the focused box is committed and focus returns to the gold
                    // box with a fresh editor.
                    if (StringUtil.isNumeric(currentText)) {
                        amounts[moneyIndex] = Integer.parseInt(currentText.trim());
                    } else {
                        amounts[moneyIndex] = 0;
                    }
                    moneyIndex = 0;
                    if (amounts[MONEY_GOLD] > 0) {
                        textInput = new TextInput(Fonts.yellow, String.valueOf(amounts[MONEY_GOLD]), 5, (byte) 1);
                    } else {
                        textInput = new TextInput(Fonts.yellow, "", 4, (byte) 1);
                    }
                    break;
                default:
                    break;
            }
            // Folds the three amounts into one number at 10000 per gold and 100 per silver: 3
            // gold, 25 silver and 7 copper give 30000 + 2500 + 7 = 32507.
            GameState.player.experience = amounts[MONEY_GOLD] * 10000 + amounts[MONEY_SILVER] * 100 + amounts[MONEY_COPPER];
            // The recipient is checked before the title, and request 3022 goes out only when both
            // are non-empty; the body and money are not checked here.
            if (StringUtil.isEmpty(GameState.player.title)) {
                host.dialog = new MessageBox(host, GameText.getValidationMessage("Mail address", 3, ADDRESS_MAX_CHARS, (byte) 0), (byte) 0);
            } else {
                if (!StringUtil.isEmpty(GameState.player.guild)) {
                    host.request((byte) 0, true, true, (short) 3022, GameState.serverUrl);
                    return;
                }
                host.dialog = new MessageBox(host, GameText.getValidationMessage("Mail title", 0, 0, (byte) 0), (byte) 0);
            }
        } else if (Fonts.isBack(keyCode)) {
            // Back closes the top host layer through reset without sending anything.
            reset();
        }
    }

    public final void keyReleased(int keyCode) {
        // Releases go only to the editor; with no editor the key has no effect.
        if (textInput != null && textInput.handleKeyRelease(keyCode)) {
            return;
        }
    }

    /**
     * No command handling; all input arrives through keyPressed and keyReleased.
     */
    public final void onCommand(byte cmd) {
    }

    /**
     * Closes the top host layer (the overlay if one is open, otherwise the panel), resets any
     * effect, drops the pending request and refreshes the panel left underneath.
     */
    public final void reset() {
        // Only one layer is closed per call: the overlay when present, otherwise the panel.
        if (host.overlay != null) {
            host.overlay = null;
        } else {
            if (host.panel != null) {
                host.panel = null;
            }
        }
        if (host.effect != null) {
            host.effect.resetSession();
        }
        // Cleared whichever layer was closed.
        GameState.pendingRequest = null;
        // This refresh can only run when the overlay was the layer closed, since the other branch
        // has just set panel to null.
        if (host.panel != null) {
            host.panel.update();
        }
    }

    /**
     * Called when the screen's visibility changes (no-op).
     * @param visible true when the screen becomes visible
     */
    public final void onVisibilityChange(boolean visible) {
    }

    /**
     * Routes replies for the two requests this screen sends: 3001 from the item row and 3022 from
     * Send. Replies for other protocols and result codes not listed below are ignored.
     */
    public final void onMessage(ServerRequest request, byte result) {
        if (request == null) {
            return;
        }
        switch (request.protocolId) {
            case (short) 3001:
                switch (result) {
                    case 1:
                        // Remember the approval so later Fire presses on the item row skip the
                        // request.
                        confirmPending = true;
                        host.secondaryOverlay = new InventoryMenu(host, (byte) 5);
                        break;
                    default:
                        break;
                    case 2:
                        // Result 2 shows the message for code -1; request 3022 maps its result 2
                        // to the same message.
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                }
                break;
            case (short) 3022:
                switch (result) {
                    case 1:
                        // On success the layer is closed first, then the message for code 25 is
                        // shown on the host.
                        reset();
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 25), (byte) 0);
                        break;
                    case 2:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        // Results 3, 4, 5 and 7 each map to their own message code; result 6
                        // repeats the title validation message shown before sending.
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 15), (byte) 0);
                        break;
                    case 4:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 26), (byte) 0);
                        break;
                    case 5:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 27), (byte) 0);
                        break;
                    default:
                        break;
                    case 6:
                        host.dialog = new MessageBox(host, GameText.getValidationMessage("Mail title", 0, 0, (byte) 0), (byte) 0);
                        break;
                    case 7:
                        host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 30), (byte) 0);
                        break;
                }
                break;
            default:
                break;
        }
    }
}
