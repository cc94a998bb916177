/*
 * Lets the player set up a consignment for the item in GameState.selectedItem. paint draws the
 * item, its count, a day choice, a three-part price and the fee derived from them, and the key
 * handlers change those values. Count, cost and, on confirm, days are written straight into the
 * shared selectedItem, so that item must be non-null while this screen is used. Price editing goes
 * through one TextInput at a time, created when focus reaches a price part and read back into
 * priceDigits after each key the input consumes. Fire sends protocol 3044 through the host, and
 * onMessage handles replies to that protocol, ending in reset, which closes one host layer and
 * clears selectedItem.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Form for consigning the item held in GameState.selectedItem. It has focus rows for quantity (0),
 * days (1), price (2) and fee (3). The price is edited as three separately typed parts.
 */
public final class ConsignScreen extends BaseScreen {
    /**
     * Live editor for the price part at digitIndex; it is null whenever the price row has not been
     * entered, and paint and the key handlers test it before use.
     */
    private TextInput consignInput = null;
    /**
     * Indexed by dayIndex; the days value stored on confirm and the fee multiplier are both
     * dayIndex + 1, so entries must stay in ascending day order.
     */
    private String[] dayOptions = new String[] { "1 DAY", "2 DAYS", "3 DAYS" };
    /**
     * Up stops at 0 and Down stops at 2, so key handling moves focus only among the quantity, days
     * and price rows.
     */
    private byte focusRow;
    /**
     * Kept in 0..dayOptions.length - 1 by wrapping in the Left and Right handlers.
     */
    private byte dayIndex;
    /**
     * Which price part (0..2) the price row is editing; it is reset to 0 on entering or leaving
     * the row.
     */
    private byte digitIndex;
    // Price parts, packed into the price code as part0 * 10000 + part1 * 100 + part2
    private int[] priceDigits = new int[3];

    /**
     * Splits the item's current cost into the three price parts, e.g. cost 123456 gives 12, 34 and
     * 56, the inverse of the packing used by the key handlers.
     */
    public ConsignScreen(GameCanvas baseCanvas) {
        super(baseCanvas);
        this.priceDigits[0] = GameState.selectedItem.cost / 10000;
        this.priceDigits[1] = GameState.selectedItem.cost % 10000 / 100;
        this.priceDigits[2] = GameState.selectedItem.cost % 100;
    }

    /**
     * Draws the rows top to bottom from one running rowY; each row is 24 px high and rows after
     * the item row are spaced 30 px apart.
     */
    public final void paint(Graphics graphics) {
        GameCanvas.paintBackground(graphics, (byte)0);
        Fonts.title.drawString(graphics, "CONSIGN ITEM", 88, 3 + (14 - Fonts.title.ascent) / 2, 1);
        // Labels are drawn against this x and fields start just past it, so every row lines up
        // with the widest label, "Number:".
        int labelWidth = 5 + Fonts.orange.textWidth("Number:".toCharArray());
        // The first row starts below the title button strip and its underline image.
        int rowY = 5 + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight();
        Fonts.orange.drawString(graphics, "Item:", labelWidth, rowY + (24 - Fonts.orange.ascent) / 2, 8);
        DrawUtil.drawClippedFrame(graphics, GameAssets.bgBagImage, labelWidth, rowY, 2, GameAssets.bgBagImage.getWidth() / 2,
            GameAssets.bgBagImage.getHeight(), 0);

        // Items without an icon still get the frame and name; only the icon is skipped.
        if (null != GameState.selectedItem.icon) {
            graphics.drawImage(GameState.selectedItem.icon,
                labelWidth + (GameAssets.bgBagImage.getWidth() / 2 - GameState.selectedItem.icon.getWidth()) / 2,
                rowY + (GameAssets.bgBagImage.getHeight() - GameState.selectedItem.icon.getHeight()) / 2, 0);
        }

        Fonts.tierForLevel(GameState.selectedItem.quality).drawString(graphics, GameState.selectedItem.name,
            labelWidth + GameAssets.bgBagImage.getWidth() / 2 + 2, rowY + 4, 4);
        // The item row is as tall as the bag frame, not the 24 px used by the other rows.
        rowY += GameAssets.bgBagImage.getHeight();
        Fonts.orange.drawString(graphics, "Number:", labelWidth, rowY + (24 - Fonts.orange.ascent) / 2, 8);
        int fieldWidth;
        // The focused row gets a different panel color and yellow text; unfocused rows get gray
        // text.
        if (0 == this.focusRow) {
            fieldWidth = 176 - labelWidth - 7;
            DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894,
                labelWidth + 2, rowY, fieldWidth, 24);
            Fonts.yellow.drawString(graphics, String.valueOf(GameState.selectedItem.selectedCount),
                labelWidth / 2 + 2 + 84, rowY + (24 - Fonts.yellow.ascent) / 2, 1);
        } else {
            fieldWidth = 176 - labelWidth - 7;
            DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, labelWidth + 2, rowY,
                fieldWidth, 24);
            Fonts.gray.drawString(graphics, String.valueOf(GameState.selectedItem.selectedCount),
                labelWidth / 2 + 2 + 84, rowY + (24 - Fonts.gray.ascent) / 2, 1);
        }

        // Left and right arrows (one flipped) mark that this value is changed with Left/Right.
        DrawUtil.drawTransformedImage(graphics, GameAssets.arrowSelImage,
            labelWidth + 12, rowY + (24 - GameAssets.arrowSelImage.getHeight()) / 2,
            DrawUtil.FLIP_HORIZONTAL);
        graphics.drawImage(GameAssets.arrowSelImage, 161 - GameAssets.arrowSelImage.getWidth(),
            rowY + (24 - GameAssets.arrowSelImage.getHeight()) / 2, 0);
        rowY += 30;
        Fonts.orange.drawString(graphics, "Days:", labelWidth, rowY + (24 - Fonts.orange.ascent) / 2, 8);
        if (1 == this.focusRow) {
            fieldWidth = 176 - labelWidth - 7;
            DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894,
                labelWidth + 2, rowY, fieldWidth, 24);
            Fonts.yellow.drawString(graphics, this.dayOptions[this.dayIndex],
                labelWidth / 2 + 2 + 84, rowY + (24 - Fonts.yellow.ascent) / 2, 1);
        } else {
            fieldWidth = 176 - labelWidth - 7;
            DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, labelWidth + 2, rowY,
                fieldWidth, 24);
            Fonts.gray.drawString(graphics, this.dayOptions[this.dayIndex],
                labelWidth / 2 + 2 + 84, rowY + (24 - Fonts.gray.ascent) / 2, 1);
        }

        DrawUtil.drawTransformedImage(graphics, GameAssets.arrowSelImage,
            labelWidth + 12, rowY + (24 - GameAssets.arrowSelImage.getHeight()) / 2,
            DrawUtil.FLIP_HORIZONTAL);
        graphics.drawImage(GameAssets.arrowSelImage, 161 - GameAssets.arrowSelImage.getWidth(),
            rowY + (24 - GameAssets.arrowSelImage.getHeight()) / 2, 0);
        rowY += 30;
        Fonts.orange.drawString(graphics, "Price:", labelWidth, rowY + (24 - Fonts.orange.ascent) / 2, 8);
        int digitWidth1;
        int digitWidth2;
        // With focus on the price row, each of the three parts is styled on its own; only the part
        // at digitIndex is highlighted.
        if (2 == this.focusRow) {
            digitWidth1 = labelWidth;
            if (0 == this.digitIndex) {
                fieldWidth = 35;
                DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894,
                    digitWidth1 + 2, rowY, fieldWidth, 24);
                graphics.drawImage(GameAssets.moneyImages[0], digitWidth1 + 40,
                    rowY + (24 - GameAssets.moneyImages[0].getHeight()) / 2, 0);
                // While an input exists, the focused part shows the text being typed instead of
                // the stored number, so partial or invalid text is visible before it is committed.
                if (this.consignInput != null) {
                    this.consignInput.paint(graphics, digitWidth1 + 32,
                        rowY + (24 - Fonts.yellow.ascent) / 2, fieldWidth, 8);
                } else {
                    Fonts.yellow.drawString(graphics, String.valueOf(this.priceDigits[0]), digitWidth1 + 32,
                        rowY + (24 - Fonts.yellow.ascent) / 2, 8);
                }
            } else {
                fieldWidth = 35;
                DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, digitWidth1 + 2, rowY,
                    fieldWidth, 24);
                graphics.drawImage(GameAssets.moneyImages[0], digitWidth1 + 40,
                    rowY + (24 - GameAssets.moneyImages[0].getHeight()) / 2, 0);
                Fonts.yellow.drawString(graphics, String.valueOf(this.priceDigits[0]), digitWidth1 + 32,
                    rowY + (24 - Fonts.yellow.ascent) / 2, 8);
            }

            // Each later part starts after the previous field plus its money icon; the first field
            // is 35 px wide, the other two 25 px.
            digitWidth2 = digitWidth1 + (40 + GameAssets.moneyImages[0].getWidth());
            if (1 == this.digitIndex) {
                fieldWidth = 25;
                DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894,
                    digitWidth2 + 2, rowY, fieldWidth, 24);
                graphics.drawImage(GameAssets.moneyImages[1], digitWidth2 + 30,
                    rowY + (24 - GameAssets.moneyImages[1].getHeight()) / 2, 0);
                if (this.consignInput != null) {
                    this.consignInput.paint(graphics, digitWidth2 + 22,
                        rowY + (24 - Fonts.yellow.ascent) / 2, fieldWidth, 8);
                } else {
                    Fonts.yellow.drawString(graphics, String.valueOf(this.priceDigits[1]), digitWidth2 + 22,
                        rowY + (24 - Fonts.yellow.ascent) / 2, 8);
                }
            } else {
                fieldWidth = 25;
                DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, digitWidth2 + 2, rowY,
                    fieldWidth, 24);
                graphics.drawImage(GameAssets.moneyImages[1], digitWidth2 + 30,
                    rowY + (24 - GameAssets.moneyImages[1].getHeight()) / 2, 0);
                Fonts.yellow.drawString(graphics, String.valueOf(this.priceDigits[1]), digitWidth2 + 22,
                    rowY + (24 - Fonts.yellow.ascent) / 2, 8);
            }

            digitWidth2 += 30 + GameAssets.moneyImages[1].getWidth();
            if (2 == this.digitIndex) {
                fieldWidth = 25;
                DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894,
                    digitWidth2 + 2, rowY, fieldWidth, 24);
                graphics.drawImage(GameAssets.moneyImages[2], digitWidth2 + 30,
                    rowY + (24 - GameAssets.moneyImages[2].getHeight()) / 2, 0);
                if (this.consignInput != null) {
                    this.consignInput.paint(graphics, digitWidth2 + 22,
                        rowY + (24 - Fonts.yellow.ascent) / 2, fieldWidth, 8);
                } else {
                    Fonts.yellow.drawString(graphics, String.valueOf(this.priceDigits[2]), digitWidth2 + 22,
                        rowY + (24 - Fonts.yellow.ascent) / 2, 8);
                }
            } else {
                fieldWidth = 25;
                DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, digitWidth2 + 2, rowY,
                    fieldWidth, 24);
                graphics.drawImage(GameAssets.moneyImages[2], digitWidth2 + 30,
                    rowY + (24 - GameAssets.moneyImages[2].getHeight()) / 2, 0);
                Fonts.yellow.drawString(graphics, String.valueOf(this.priceDigits[2]), digitWidth2 + 22,
                    rowY + (24 - Fonts.yellow.ascent) / 2, 8);
            }
        } else {
            // Unfocused price row: all three parts are drawn from priceDigits with no live input.
            digitWidth1 = labelWidth;
            fieldWidth = 35;
            DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, digitWidth1 + 2, rowY,
                fieldWidth, 24);
            graphics.drawImage(GameAssets.moneyImages[0], digitWidth1 + 40,
                rowY + (24 - GameAssets.moneyImages[0].getHeight()) / 2, 0);
            Fonts.yellow.drawString(graphics, String.valueOf(this.priceDigits[0]), digitWidth1 + 32,
                rowY + (24 - Fonts.yellow.ascent) / 2, 8);
            digitWidth2 = digitWidth1 + (40 + GameAssets.moneyImages[0].getWidth());
            fieldWidth = 25;
            DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, digitWidth2 + 2, rowY,
                fieldWidth, 24);
            graphics.drawImage(GameAssets.moneyImages[1], digitWidth2 + 30,
                rowY + (24 - GameAssets.moneyImages[1].getHeight()) / 2, 0);
            Fonts.yellow.drawString(graphics, String.valueOf(this.priceDigits[1]), digitWidth2 + 22,
                rowY + (24 - Fonts.yellow.ascent) / 2, 8);
            digitWidth2 += 30 + GameAssets.moneyImages[1].getWidth();
            fieldWidth = 25;
            DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, digitWidth2 + 2, rowY,
                fieldWidth, 24);
            graphics.drawImage(GameAssets.moneyImages[2], digitWidth2 + 30,
                rowY + (24 - GameAssets.moneyImages[2].getHeight()) / 2, 0);
            Fonts.yellow.drawString(graphics, String.valueOf(this.priceDigits[2]), digitWidth2 + 22,
                rowY + (24 - Fonts.yellow.ascent) / 2, 8);
        }

        rowY += 30;
        Fonts.orange.drawString(graphics, "Fee:", labelWidth, rowY + (24 - Fonts.orange.ascent) / 2, 8);
        if (3 == this.focusRow) {
            fieldWidth = 176 - labelWidth - 7;
            DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894,
                labelWidth + 2, rowY, fieldWidth, 24);
        } else {
            fieldWidth = 176 - labelWidth - 7;
            DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, labelWidth + 2, rowY,
                fieldWidth, 24);
        }

        // The fee is recomputed on every paint from the current cost and day choice.
        GameCanvas.drawNumberIcons(graphics, labelWidth + 12,
            rowY + (24 - GameAssets.moneyImages[0].getHeight()) / 2, this.computeFee());
        // The right button reads CLEAR only while the price input holds text; otherwise it reads
        // BACK.
        if (null == this.consignInput || this.consignInput.getText().length() <= 0) {
            this.host.paintButtons(graphics, "CONSIGN", "BACK", false);
        } else {
            this.host.paintButtons(graphics, "CONSIGN", "CLEAR", false);
        }
    }

    /**
     * Keys go first to the price input; only keys it does not consume move focus, change values,
     * confirm or go back.
     */
    public final void keyPressed(int keyCode) {
        int buttonIndex;
        // Any key the input consumes changes its text, so the part is re-read and the cost
        // repacked at once.
        if (this.consignInput != null && this.consignInput.handleKeyPress(keyCode)) {
            // Text that StringUtil.isNumeric rejects stores 0 for this part rather than keeping
            // the old value.
            if (null != this.consignInput && StringUtil.isNumeric(this.consignInput.getText())) {
                this.priceDigits[this.digitIndex] = Integer.parseInt(this.consignInput.getText().trim());
            } else {
                this.priceDigits[this.digitIndex] = 0;
            }

            // Packs the parts into the cost, e.g. 12, 34, 56 gives 12 * 10000 + 34 * 100 + 56 =
            // 123456.
            GameState.selectedItem.cost = this.priceDigits[0] * 10000 + this.priceDigits[1] * 100 +
                this.priceDigits[2];
        } else {
            // Moving up from the price row commits the typed part, drops the input and resets
            // digitIndex, so the row re-enters at part 0.
            if (Fonts.isUp(keyCode, false)) {
                if (this.focusRow > 0) {
                    buttonIndex = 0;
                    String inputText = "";
                    if (this.consignInput != null) {
                        inputText = this.consignInput.getText();
                    }

                    --this.focusRow;
                    // Only the move from row 2 to row 1 needs work; moving from 1 to 0 only
                    // changes focus.
                    switch(this.focusRow) {
                        case 1:
                            if (StringUtil.isNumeric(inputText)) {
                                buttonIndex = Integer.parseInt(inputText.trim());
                            }

                            // buttonIndex holds the parsed part here, 0 when there is no input or
                            // the text is not numeric.
                            this.priceDigits[this.digitIndex] = buttonIndex;
                            GameState.selectedItem.cost = this.priceDigits[0] * 10000 + this.priceDigits[1] * 100 + this.priceDigits[2];
                            this.digitIndex = 0;
                            this.consignInput = null;
                        default:
                    }
                }
            } else if (Fonts.isDown(keyCode, false)) {
                // Entering the price row starts editing part 0; the input is prefilled only when
                // the part is above 0, so a zero part shows an empty field.
                if (this.focusRow < 2) {
                    if (this.consignInput != null) {
                        this.consignInput.getText();
                    }

                    ++this.focusRow;
                    switch(this.focusRow) {
                        case 2:
                            this.digitIndex = 0;
                            if (this.priceDigits[0] > 0) {
                                // The leading part gets 5 in this argument and the other parts 2,
                                // matching the packing where parts 1 and 2 each span two decimal
                                // places (0..99).
                                this.consignInput = new TextInput(Fonts.yellow, String.valueOf(this.priceDigits[0]),
                                    5, (byte)1);
                            } else {
                                this.consignInput = new TextInput(Fonts.yellow, "", 5, (byte)1);
                            }
                        default:
                    }
                }
            } else if (Fonts.isLeft(keyCode, false)) {
                // Left lowers the count, steps the day choice back, or moves to the previous price
                // part, depending on the focused row.
                switch(this.focusRow) {
                    case 0:
                        // The count never goes below 1.
                        if (GameState.selectedItem.selectedCount > 1) {
                            --GameState.selectedItem.selectedCount;
                        }
                        break;
                    case 1:
                        // Wraps backward, e.g. dayIndex 0 becomes -1 and then 2, the last option.
                        --this.dayIndex;
                        if (this.dayIndex < 0) {
                            this.dayIndex = (byte) (this.dayOptions.length - 1);
                        }
                        break;
                    case 2:
                        // At part 0 Left does nothing, so the typed text stays uncommitted until
                        // another key commits it.
                        if (this.digitIndex > 0) {
                            if (null != this.consignInput && StringUtil.isNumeric(this.consignInput.getText())) {
                                this.priceDigits[this.digitIndex] = Integer.parseInt(this.consignInput.getText().trim());
                            } else {
                                this.priceDigits[this.digitIndex] = 0;
                            }

                            GameState.selectedItem.cost = this.priceDigits[0] * 10000 + this.priceDigits[1] * 100 +
                                this.priceDigits[2];
                            // The current part is committed before digitIndex changes, because the
                            // commit writes to priceDigits[digitIndex].
                            --this.digitIndex;
                            // A fresh input replaces the old one for the new part, prefilled with
                            // its stored value when above 0.
                            switch(this.digitIndex) {
                                case 0:
                                    if (this.priceDigits[0] > 0) {
                                        this.consignInput = new TextInput(Fonts.yellow, String.valueOf(this.priceDigits[0]),
                                            5, (byte)1);
                                    } else {
                                        this.consignInput = new TextInput(Fonts.yellow, "", 5, (byte)1);
                                    }
                                    return;
                                case 1:
                                    if (this.priceDigits[1] > 0) {
                                        this.consignInput = new TextInput(Fonts.yellow, String.valueOf(this.priceDigits[1]),
                                            2, (byte)1);
                                    } else {
                                        this.consignInput = new TextInput(Fonts.yellow, "", 2, (byte)1);
                                    }
                                    return;
                                case 2:
                                    if (this.priceDigits[2] > 0) {
                                        this.consignInput = new TextInput(Fonts.yellow, String.valueOf(this.priceDigits[2]),
                                            2, (byte)1);
                                    } else {
                                        this.consignInput = new TextInput(Fonts.yellow, "", 2, (byte)1);
                                    }
                                default:
                            }
                        }
                }
            } else if (Fonts.isRight(keyCode, false)) {
                switch(this.focusRow) {
                    case 0:
                        // The count is capped at the item's rank field.
                        if (GameState.selectedItem.selectedCount < GameState.selectedItem.rank) {
                            ++GameState.selectedItem.selectedCount;
                        }
                        break;
                    case 1:
                        ++this.dayIndex;
                        // Wraps forward, e.g. index 2 becomes 0.
                        if (this.dayIndex >= this.dayOptions.length) {
                            this.dayIndex = 0;
                        }
                        break;
                    case 2:
                        // Mirrors the Left case: commit the current part, then open an input for
                        // the next one; at part 2 Right does nothing.
                        if (this.digitIndex < 2) {
                            if (null != this.consignInput && StringUtil.isNumeric(this.consignInput.getText())) {
                                this.priceDigits[this.digitIndex] = Integer.parseInt(this.consignInput.getText().trim());
                            } else {
                                this.priceDigits[this.digitIndex] = 0;
                            }

                            GameState.selectedItem.cost = this.priceDigits[0] * 10000 + this.priceDigits[1] * 100 +
                                this.priceDigits[2];
                            ++this.digitIndex;
                            switch(this.digitIndex) {
                                case 0:
                                    if (this.priceDigits[0] > 0) {
                                        this.consignInput = new TextInput(Fonts.yellow, String.valueOf(this.priceDigits[0]),
                                            5, (byte)1);
                                    } else {
                                        this.consignInput = new TextInput(Fonts.yellow, "", 5, (byte)1);
                                    }
                                    return;
                                case 1:
                                    if (this.priceDigits[1] > 0) {
                                        this.consignInput = new TextInput(Fonts.yellow, String.valueOf(this.priceDigits[1]),
                                            2, (byte)1);
                                    } else {
                                        this.consignInput = new TextInput(Fonts.yellow, "", 2, (byte)1);
                                    }
                                    return;
                                case 2:
                                    if (this.priceDigits[2] > 0) {
                                        this.consignInput = new TextInput(Fonts.yellow, String.valueOf(this.priceDigits[2]),
                                            2, (byte)1);
                                    } else {
                                        this.consignInput = new TextInput(Fonts.yellow, "", 2, (byte)1);
                                    }
                                default:
                            }
                        }
                }
            } else if (Fonts.isFire(keyCode, false)) {
                // Only an active price input overwrites the stored price part
                if (null != this.consignInput) {
                    if (StringUtil.isNumeric(this.consignInput.getText())) {
                        this.priceDigits[this.digitIndex] = Integer.parseInt(this.consignInput.getText().trim());
                    } else {
                        this.priceDigits[this.digitIndex] = 0;
                    }
                }

                // The cost is repacked even when no input is active, so it always matches
                // priceDigits at confirm.
                GameState.selectedItem.cost = this.priceDigits[0] * 10000 + this.priceDigits[1] * 100 +
                    this.priceDigits[2];
                // Stored as a count of days, 1..3.
                GameState.selectedItem.days = (byte)(this.dayIndex + 1);
                // A zero price shows a prompt instead of sending the request.
                if (GameState.selectedItem.cost <= 0) {
                    this.host.dialog = new MessageBox(this.host,
                        GameText.getPromptMessage((byte)48), (byte)0);
                } else {
                    // Sends protocol 3044; its reply is handled by onMessage.
                    this.host.request((byte)0, true, true, (short)3044, GameState.serverUrl);
                }
            } else if (Fonts.isBack(keyCode)) {
                // Back leaves the screen without sending anything.
                this.reset();
            }
        }
    }

    /**
     * Some input changes land on key release, so the same commit-and-repack as keyPressed runs
     * here.
     */
    public final void keyReleased(int keyCode) {
        if (this.consignInput != null && this.consignInput.handleKeyRelease(keyCode)) {
            if (null != this.consignInput && StringUtil.isNumeric(this.consignInput.getText())) {
                this.priceDigits[this.digitIndex] = Integer.parseInt(this.consignInput.getText().trim());
            } else {
                this.priceDigits[this.digitIndex] = 0;
            }

            GameState.selectedItem.cost = this.priceDigits[0] * 10000 + this.priceDigits[1] * 100 +
                this.priceDigits[2];
        }

    }

    public final void onCommand(byte commandId) {
    }

    /**
     * Closes only the topmost of the host's secondary overlay, overlay or panel, then clears the
     * selected item.
     */
    public final void reset() {
        if (this.host.secondaryOverlay != null) {
            this.host.secondaryOverlay = null;
        } else if (this.host.overlay != null) {
            this.host.overlay = null;
        } else if (this.host.panel != null) {
            this.host.panel = null;
        }

        // Done last so that callers relying on selectedItem before reset, such as onMessage, still
        // see it.
        GameState.selectedItem = null;
    }

    public final void onVisibilityChange(boolean visible) {
    }

    /**
     * Only replies to protocol 3044 are handled; a null request or any other protocol is ignored.
     */
    public final void onMessage(ServerRequest request, byte resultCode) {
        if (request == null) {
            return;
        }
        switch (request.protocolId) {
            case 3044:
                switch (resultCode) {
                    case 1:
                        // This must run before reset, because reset sets GameState.selectedItem to
                        // null.
                        GameState.currentScreen.consumeItem(GameState.selectedItem.level,
                            GameState.selectedItem.selectedCount, true);
                        this.reset();
                        // The inventory menu is refreshed wherever it sits, overlay first and then
                        // panel, so it shows the reduced count.
                        if (this.host.overlay != null && this.host.overlay instanceof InventoryMenu) {
                            this.host.overlay.update();
                        } else if (this.host.panel != null && this.host.panel instanceof InventoryMenu) {
                            this.host.panel.update();
                        }

                        this.host.dialog = new MessageBox(this.host,
                            GameText.getErrorMessage((byte)62), (byte)0);
                        return;
                    // Result codes 2 to 5 each show their own error message and keep the screen
                    // open with its values unchanged.
                    case 2:
                        this.host.dialog = new MessageBox(this.host,
                            GameText.getErrorMessage((byte)-1), (byte)0);
                        return;
                    case 3:
                        this.host.dialog = new MessageBox(this.host,
                            GameText.getErrorMessage((byte)15), (byte)0);
                        return;
                    case 4:
                        this.host.dialog = new MessageBox(this.host,
                            GameText.getErrorMessage((byte)33), (byte)0);
                        return;
                    case 5:
                        this.host.dialog = new MessageBox(this.host,
                            GameText.getErrorMessage((byte)26), (byte)0);
                        return;
                    // Unknown result codes are ignored without a message.
                    default:
                        return;
                }
            default:
        }
    }

    /**
     * Fee is one percent of cost per day, never less than 1.
     */
    private int computeFee() {
        int fee;
        // The long cast keeps cost * days from overflowing int; e.g. cost 12345 for 2 days gives
        // 246, and cost 30 for 1 day gives 0, raised to 1.
        return (fee = (int) ((long) GameState.selectedItem.cost * (this.dayIndex + 1) / 100)) < 1 ? 1 : fee;
    }
}
