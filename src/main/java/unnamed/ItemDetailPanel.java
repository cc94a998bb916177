/*
 * Draws a scrollable detail panel for one item inside a vertical window, laying rows out top-down
 * with a running cursor. drawItem first fills a narrow left column (icon frame, bind mark, slot
 * name, level). It then restarts at the same top for a right column of name, type, requirements,
 * value, tags, stats and descriptions. Each row asks clipState whether it lies above the window,
 * fits, or runs past the bottom: rows above are skipped but still advance the cursor, and a row
 * past the bottom ends the call. scroll shifts every row by changing scrollOffset, and dirty tells
 * it whether the last draw stopped early; call reset when the shown item changes, drawItem each
 * frame and scroll on key input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemDetailPanel {
    /**
     * Pixel shift applied to every row; kept at zero or below, so content only ever moves upward.
     */
    private int scrollOffset;
    private int viewTop;
    private int viewBottom;
    /**
     * Top y of the next row; every row advances it whether or not it was drawn, so row positions
     * stay fixed relative to each other while scrolling.
     */
    private int cursorY;
    /**
     * True until a drawItem call reaches the last row; while true, scrolling down is allowed. It
     * starts true so a scroll down works even before the first draw.
     */
    private boolean dirty = true;
    /**
     * Cached name scroller, built on the first visible draw and cleared by reset so that a new
     * item's name is laid out again.
     */
    private ScrollingText textBlock = null;

    /**
     * Call when the panel shows a different item: it returns to the top, allows scrolling down
     * again and drops the cached name scroller.
     */
    public final void reset() {
        this.dirty = true;
        this.scrollOffset = 0;
        this.textBlock = null;
    }

    /**
     * A null graphic draws nothing and leaves dirty as it was. top and bottom bound the visible
     * window and x is the left margin; textWidth uses that margin on both sides, so x = 4 gives
     * 176 - 8 = 168 pixels for the full-width sections further down.
     */
    public final void drawItem(GameCanvas canvas, Graphics g, Graphic graphic, int x, int top, int bottom) {
        if (graphic == null) {
            return;
        }
        int textWidth = 176 - 2 * x;
        // details may be null; the left column checks for it, but the kind 2 rows further down
        // read it directly, so kind 2 items need details.
        ItemDetails details = graphic.soundHandle;
        this.viewTop = top;
        this.viewBottom = bottom;
        // With scrollOffset at -24, the first row starts 24 pixels above top, and clipState skips
        // it.
        this.cursorY = this.viewTop + this.scrollOffset;
        // The frame is drawn only when its whole height fits; unlike the right column, an overflow
        // here does not end the call.
        switch (clipState(GameAssets.bgBagImage.getHeight())) {
            case 2:
                DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, x, this.cursorY, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);
                if (graphic.icon != null) {
                    // The icon is centred within half the frame image's width, which is also the
                    // width the frame is drawn at.
                    g.drawImage(graphic.icon, x + (GameAssets.bgBagImage.getWidth() / 2 - graphic.icon.getWidth()) / 2, this.cursorY + (GameAssets.bgBagImage.getHeight() - graphic.icon.getHeight()) / 2, 0);
                }
                break;
        }
        // The cursor moves past the frame plus 2 pixels whether or not the frame was drawn.
        this.cursorY += GameAssets.bgBagImage.getHeight() + 2;
        if (graphic.equipped) {
            // clipState(0) tests only the row's top, so a one-line row is drawn whenever it starts
            // inside the window.
            switch (clipState(0)) {
                case 2:
                    Fonts.orange.drawString(g, "BIND", x, this.cursorY, 4);
                    break;
            }
            this.cursorY += Fonts.orange.ascent + Fonts.orange.descent;
        }
        if (details != null) {
            String slotLabel;
            // An empty slot name adds no row.
            if (!StringUtil.isEmpty(slotLabel = GameText.getEquipSlotName(details.rarity))) {
                switch (clipState(0)) {
                    case 2:
                        Fonts.orange.drawString(g, GameText.getEquipSlotName(details.rarity), x, this.cursorY, 4);
                        break;
                }
                this.cursorY += Fonts.orange.ascent + Fonts.orange.descent;
            }
            // A level row only appears for a positive sortOrder.
            if (graphic.sortOrder > 0) {
                switch (clipState(0)) {
                    case 2:
                        Fonts.orange.drawString(g, new StringBuffer().append("LV ").append(graphic.sortOrder).toString(), x, this.cursorY, 4);
                        break;
                }
                this.cursorY += Fonts.orange.ascent + Fonts.orange.descent;
            }
        }
        // The right column starts 42 pixels further right, and the cursor is reset from viewTop
        // and scrollOffset so the column begins level with the icon.
        x += 42;
        this.cursorY = this.viewTop + this.scrollOffset;
        switch (clipState(0)) {
            case 2:
                if (this.textBlock == null) {
                    // The scroller uses the font from Fonts.tierForLevel(graphic.quality) and a
                    // width ending 10 pixels plus the arrow label's height short of 176. It is
                    // created once and reused on later frames.
                    this.textBlock = new ScrollingText(Fonts.tierForLevel(graphic.quality), graphic.name, 176 - x - GameAssets.arrowLabelImage.getHeight() - 10, Fonts.tierForLevel(graphic.quality).ascent);
                }
                if (this.textBlock != null) {
                    this.textBlock.drawScroll(g, x, this.cursorY, 176 - x - GameAssets.arrowLabelImage.getHeight() - 10);
                }
                break;
            // If the name row runs past the bottom, the call ends here with dirty still true, so a
            // later scroll down can reveal the rest; every right-column row below repeats this
            // pattern.
            case 1:
                return;
        }
        this.cursorY += Fonts.tierForLevel(graphic.quality).ascent + Fonts.tierForLevel(graphic.quality).descent;
        // textIndex 1 and 2 each add a binding line; any other value adds no row.
        switch (graphic.textIndex) {
            case 1:
                switch (clipState(0)) {
                    case 2:
                        Fonts.gray.drawString(g, "BINDS WITH GET", x, this.cursorY, 4);
                        break;
                    case 1:
                        return;
                }
                this.cursorY += Fonts.gray.ascent + Fonts.gray.descent;
                break;
            case 2:
                switch (clipState(0)) {
                    case 2:
                        Fonts.gray.drawString(g, "BINDS WITH EQUIPPED", x, this.cursorY, 4);
                        break;
                    case 1:
                        return;
                }
                this.cursorY += Fonts.gray.ascent + Fonts.gray.descent;
                break;
        }
        switch (graphic.kind) {
            case 2:
                // For kind 2, details.level picks weapon, armor or jewelry text from details.slot;
                // armor and jewelry rows are skipped when their name is empty, and other levels
                // add nothing.
                switch (details.level) {
                    case 1:
                        switch (clipState(0)) {
                            case 2:
                                String gripName;
                                // A non-empty grip name is drawn first, and the weapon type
                                // follows on the same row, 5 pixels after the measured grip width.
                                int textX = x;
                                if (!StringUtil.isEmpty(gripName = GameText.getWeaponGripName(details.grade))) {
                                    Fonts.gray.drawString(g, gripName, textX, this.cursorY, 4);
                                    textX += Fonts.gray.textWidth(gripName.toCharArray()) + 5;
                                }
                                Fonts.gray.drawString(g, GameText.getWeaponTypeName(details.slot), textX, this.cursorY, 4);
                                break;
                            case 1:
                                return;
                        }
                        this.cursorY += Fonts.gray.ascent + Fonts.gray.descent;
                        break;
                    case 2:
                        if (!StringUtil.isEmpty(GameText.getArmorTypeName(details.slot))) {
                            switch (clipState(0)) {
                                case 2:
                                    Fonts.gray.drawString(g, GameText.getArmorTypeName(details.slot), x, this.cursorY, 4);
                                    break;
                                case 1:
                                    return;
                            }
                            this.cursorY += Fonts.gray.ascent + Fonts.gray.descent;
                        }
                        break;
                    case 3:
                        if (!StringUtil.isEmpty(GameText.getJewelryTypeName(details.slot))) {
                            switch (clipState(0)) {
                                case 2:
                                    Fonts.gray.drawString(g, GameText.getJewelryTypeName(details.slot), x, this.cursorY, 4);
                                    break;
                                case 1:
                                    return;
                            }
                            this.cursorY += Fonts.gray.ascent + Fonts.gray.descent;
                        }
                        break;
                }
                break;
            // Kinds -1, 1, 3 and 4 each add one type row; kind 1 reads graphic.effectHandle, so it
            // must be set for such items.
            case -1:
                switch (clipState(0)) {
                    case 2:
                        Fonts.gray.drawString(g, GameText.getItemKindName(graphic.phase), x, this.cursorY, 4);
                        break;
                    case 1:
                        return;
                }
                this.cursorY += Fonts.gray.ascent + Fonts.gray.descent;
                break;
            case 1:
                switch (clipState(0)) {
                    case 2:
                        Fonts.gray.drawString(g, GameText.getItemCategoryName(graphic.effectHandle.kind), x, this.cursorY, 4);
                        break;
                    case 1:
                        return;
                }
                this.cursorY += Fonts.gray.ascent + Fonts.gray.descent;
                break;
            case 3:
                switch (clipState(0)) {
                    case 2:
                        Fonts.gray.drawString(g, GameText.getMaterialLabel(), x, this.cursorY, 4);
                        break;
                    case 1:
                        return;
                }
                this.cursorY += Fonts.gray.ascent + Fonts.gray.descent;
                break;
            case 4:
                switch (clipState(0)) {
                    case 2:
                        Fonts.gray.drawString(g, GameText.getQuestTriggerLabel(), x, this.cursorY, 4);
                        break;
                    case 1:
                        return;
                }
                this.cursorY += Fonts.gray.ascent + Fonts.gray.descent;
                break;
        }
        // The required level and stack rows appear only for a tier above 0 and a stack above 1.
        if (graphic.tier > 0) {
            switch (clipState(0)) {
                case 2:
                    Fonts.gray.drawString(g, new StringBuffer().append("REQUIRED LV:").append(graphic.tier).toString(), x, this.cursorY, 4);
                    break;
                case 1:
                    return;
            }
            this.cursorY += Fonts.gray.ascent + Fonts.gray.descent;
        }
        if (graphic.stack > 1) {
            switch (clipState(0)) {
                case 2:
                    Fonts.gray.drawString(g, new StringBuffer().append("STACK:").append(graphic.stack).toString(), x, this.cursorY, 4);
                    break;
                case 1:
                    return;
            }
            this.cursorY += Fonts.gray.ascent + Fonts.gray.descent;
        }
        // A fixed 5-pixel gap separates the value and stat rows from the rows above.
        this.cursorY += 5;
        // maxValue takes precedence over minValue: with maxValue 0 and minValue 30, the caption is
        // followed by GameCanvas.drawNumberIcons, and when both are 0 no value row is drawn.
        if (graphic.maxValue > 0) {
            switch (clipState(0)) {
                case 2:
                    Fonts.white.drawString(g, new StringBuffer().append("VALUE:").append(graphic.maxValue).toString(), x, this.cursorY, 4);
                    // The currency image sits right after the measured caption text and is centred
                    // vertically on the caption font's height.
                    g.drawImage(GameAssets.realMoneyImage, x + Fonts.white.textWidth(new StringBuffer().append("VALUE:").append(graphic.maxValue).toString().toCharArray()), this.cursorY + (Fonts.white.ascent - GameAssets.realMoneyImage.getHeight()) / 2, 0);
                    break;
                case 1:
                    return;
            }
            this.cursorY += Fonts.white.ascent + Fonts.white.descent;
        } else if (graphic.minValue > 0) {
            switch (clipState(0)) {
                case 2:
                    Fonts.white.drawString(g, "VALUE:", x, this.cursorY, 4);
                    GameCanvas.drawNumberIcons(g, x + DrawUtil.getTextWidth(Fonts.white, "VALUE:"), this.cursorY, graphic.minValue);
                    break;
                case 1:
                    return;
            }
            this.cursorY += Fonts.white.ascent + Fonts.white.descent;
        }
        // Each tag row is shown when its flag is false.
        if (!graphic.frozen) {
            switch (clipState(0)) {
                case 2:
                    Fonts.red.drawString(g, GameText.getItemTag((byte) 0), x, this.cursorY, 4);
                    break;
                case 1:
                    return;
            }
            this.cursorY += Fonts.red.ascent + Fonts.red.descent;
        }
        if (!graphic.poisoned) {
            switch (clipState(0)) {
                case 2:
                    Fonts.red.drawString(g, GameText.getItemTag((byte) 1), x, this.cursorY, 4);
                    break;
                case 1:
                    return;
            }
            this.cursorY += Fonts.red.ascent + Fonts.red.descent;
        }
        // details.level 1 shows attribute 27 as a min - max range, level 2 shows attribute 26 with
        // the price, and level 4 shows a slot count; other levels add no row here.
        if (graphic.kind == 2) {
            switch (details.level) {
                case 1:
                    switch (clipState(0)) {
                        case 2:
                            Fonts.white.drawString(g, new StringBuffer().append(GameText.getAttributeName((byte) 27)).append(":").append(details.minValue).append(" - ").append(details.maxValue).toString(), x, this.cursorY, 4);
                            break;
                        case 1:
                            return;
                    }
                    this.cursorY += Fonts.white.ascent + Fonts.white.descent;
                    break;
                case 2:
                    switch (clipState(0)) {
                        case 2:
                            Fonts.white.drawString(g, new StringBuffer().append(GameText.getAttributeName((byte) 26)).append(":").append(details.price).toString(), x, this.cursorY, 4);
                            break;
                        case 1:
                            return;
                    }
                    this.cursorY += Fonts.white.ascent + Fonts.white.descent;
                    break;
                case 4:
                    switch (clipState(0)) {
                        case 2:
                            Fonts.white.drawString(g, new StringBuffer().append("SLOT:").append(details.count).toString(), x, this.cursorY, 4);
                            break;
                        case 1:
                            return;
                    }
                    this.cursorY += Fonts.white.ascent + Fonts.white.descent;
                    break;
            }
            // Durability reads as weight over durability, for example 30/50, and only appears when
            // durability is positive.
            if (details.durability > 0) {
                switch (clipState(0)) {
                    case 2:
                        Fonts.white.drawString(g, new StringBuffer().append("DURABILITY:").append(details.weight).append("/").append(details.durability).toString(), x, this.cursorY, 4);
                        break;
                    case 1:
                        return;
                }
                this.cursorY += Fonts.white.ascent + Fonts.white.descent;
            }
            if (details.value != 0) {
                switch (clipState(0)) {
                    case 2:
                        Fonts.green.drawString(g, details.describe(), x, this.cursorY, 4);
                        break;
                    case 1:
                        return;
                }
                this.cursorY += Fonts.green.ascent + Fonts.green.descent;
            }
            // Each attack line takes one caption row, and an overflow on any of them ends the
            // call.
            if (details.getAttackLines() != null && !details.getAttackLines().isEmpty()) {
                int i = 0;
                while (i < details.getAttackLines().size()) {
                    switch (clipState(0)) {
                        case 2:
                            Fonts.white.drawString(g, (String) details.getAttackLines().elementAt(i), x, this.cursorY, 4);
                            break;
                        case 1:
                            return;
                    }
                    this.cursorY += Fonts.white.ascent + Fonts.white.descent;
                    i++;
                }
            }
            if (details.getDefenseLines() != null && !details.getDefenseLines().isEmpty()) {
                int i = 0;
                while (i < details.getDefenseLines().size()) {
                    short[][] wrapData;
                    // Each defense line is wrapped to the right column's width minus 6 and drawn
                    // only if all its wrapped rows fit; 3 rows with a 10-pixel font and 2 spacing
                    // need 36 pixels. A block above the window is skipped but still advances the
                    // cursor by its full height.
                    if (clipState((wrapData = Fonts.blue.layoutLines((String) details.getDefenseLines().elementAt(i), 176 - x - 6)).length * (Fonts.blue.ascent + Fonts.blue.descent)) == 2) {
                        Fonts.blue.drawWrappedAt(g, (String) details.getDefenseLines().elementAt(i), x, this.cursorY, 176 - x - 6, 4);
                    } else if (clipState(wrapData.length * (Fonts.blue.ascent + Fonts.blue.descent)) == 1) {
                        return;
                    }
                    this.cursorY += wrapData.length * (Fonts.blue.ascent + Fonts.blue.descent);
                    i++;
                }
            }
        }
        // The sections below move back to the left, 2 pixels right of the original x (x + 42 -
        // 40), and use the full textWidth.
        x -= 40;
        // The label section, headed INTRODUCE, only appears for a non-empty label and is preceded
        // by a 5-pixel gap.
        if (!StringUtil.isEmpty(graphic.label)) {
            this.cursorY += 5;
            if (clipState(Fonts.white.ascent + Fonts.white.descent) == 2) {
                Fonts.white.drawString(g, "INTRODUCE", x, this.cursorY, 4);
            } else if (clipState(Fonts.white.ascent + Fonts.white.descent) == 1) {
                return;
            }
            this.cursorY += Fonts.white.ascent + Fonts.white.descent;
            short[][] wrapData;
            if (clipState((wrapData = Fonts.yellow.layoutLines(graphic.label, textWidth)).length * (Fonts.yellow.ascent + Fonts.yellow.descent)) == 2) {
                Fonts.yellow.drawWrappedAt(g, graphic.label, x, this.cursorY, textWidth, 4);
            } else if (clipState(wrapData.length * (Fonts.yellow.ascent + Fonts.yellow.descent)) == 1) {
                return;
            }
            this.cursorY += wrapData.length * (Fonts.yellow.ascent + Fonts.yellow.descent);
        }
        // Each kind picks a heading and font for its description: kind 1 USE and kind 2
        // DESCRIPTION in Fonts.green, kind 3 DESCRIPTION in Fonts.yellow, and kind 4 USE: in
        // Fonts.green. Other kinds add nothing here.
        switch (graphic.kind) {
            case 1:
                if (!StringUtil.isEmpty(graphic.description)) {
                    this.cursorY += 5;
                    if (clipState(Fonts.white.ascent + Fonts.white.descent) == 2) {
                        Fonts.white.drawString(g, "USE", x, this.cursorY, 4);
                    } else if (clipState(Fonts.white.ascent + Fonts.white.descent) == 1) {
                        return;
                    }
                    this.cursorY += Fonts.white.ascent + Fonts.white.descent;
                    short[][] wrapData;
                    if (clipState((wrapData = Fonts.green.layoutLines(graphic.description, textWidth)).length * (Fonts.green.ascent + Fonts.green.descent)) == 2) {
                        Fonts.green.drawWrappedAt(g, graphic.description, x, this.cursorY, textWidth, 4);
                    } else if (clipState(wrapData.length * (Fonts.green.ascent + Fonts.green.descent)) == 1) {
                        return;
                    }
                    this.cursorY += wrapData.length * (Fonts.green.ascent + Fonts.green.descent);
                    break;
                }
                break;
            case 2:
                if (!StringUtil.isEmpty(graphic.description)) {
                    this.cursorY += 5;
                    if (clipState(Fonts.white.ascent + Fonts.white.descent) == 2) {
                        Fonts.white.drawString(g, "DESCRIPTION", x, this.cursorY, 4);
                    } else if (clipState(Fonts.white.ascent + Fonts.white.descent) == 1) {
                        return;
                    }
                    this.cursorY += Fonts.white.ascent + Fonts.white.descent;
                    short[][] wrapData;
                    if (clipState((wrapData = Fonts.green.layoutLines(graphic.description, textWidth)).length * (Fonts.green.ascent + Fonts.green.descent)) == 2) {
                        Fonts.green.drawWrappedAt(g, graphic.description, x, this.cursorY, textWidth, 4);
                    } else if (clipState(wrapData.length * (Fonts.green.ascent + Fonts.green.descent)) == 1) {
                        return;
                    }
                    this.cursorY += wrapData.length * (Fonts.green.ascent + Fonts.green.descent);
                    break;
                }
                break;
            case 3:
                // Kind 3 adds its 5-pixel gap even when the description is empty, and then also
                // shows the owner's signed text under USE:.
                this.cursorY += 5;
                if (!StringUtil.isEmpty(graphic.description)) {
                    if (clipState(Fonts.white.ascent + Fonts.white.descent) == 2) {
                        Fonts.white.drawString(g, "DESCRIPTION", x, this.cursorY, 4);
                    } else if (clipState(Fonts.white.ascent + Fonts.white.descent) == 1) {
                        return;
                    }
                    this.cursorY += Fonts.white.ascent + Fonts.white.descent;
                    short[][] wrapData;
                    if (clipState((wrapData = Fonts.yellow.layoutLines(graphic.description, textWidth)).length * (Fonts.yellow.ascent + Fonts.yellow.descent)) == 2) {
                        Fonts.yellow.drawWrappedAt(g, graphic.description, x, this.cursorY, textWidth, 4);
                    } else if (clipState(wrapData.length * (Fonts.yellow.ascent + Fonts.yellow.descent)) == 1) {
                        return;
                    }
                    this.cursorY += wrapData.length * (Fonts.yellow.ascent + Fonts.yellow.descent);
                }
                if (!StringUtil.isEmpty(graphic.owner.getProfessionNames())) {
                    if (clipState(Fonts.white.ascent + Fonts.white.descent) == 2) {
                        Fonts.white.drawString(g, "USE:", x, this.cursorY, 4);
                    } else if (clipState(Fonts.white.ascent + Fonts.white.descent) == 1) {
                        return;
                    }
                    this.cursorY += Fonts.white.ascent + Fonts.white.descent;
                    short[][] wrapData;
                    if (clipState((wrapData = Fonts.yellow.layoutLines(graphic.owner.getProfessionNames(), textWidth)).length * (Fonts.yellow.ascent + Fonts.yellow.descent)) == 2) {
                        Fonts.yellow.drawWrappedAt(g, graphic.owner.getProfessionNames(), x, this.cursorY, textWidth, 4);
                    } else if (clipState(wrapData.length * (Fonts.yellow.ascent + Fonts.yellow.descent)) == 1) {
                        return;
                    }
                    this.cursorY += wrapData.length * (Fonts.yellow.ascent + Fonts.yellow.descent);
                    break;
                }
                break;
            case 4:
                if (!StringUtil.isEmpty(graphic.description)) {
                    this.cursorY += 5;
                    if (clipState(Fonts.white.ascent + Fonts.white.descent) == 2) {
                        Fonts.white.drawString(g, "USE:", x, this.cursorY, 4);
                    } else if (clipState(Fonts.white.ascent + Fonts.white.descent) == 1) {
                        return;
                    }
                    this.cursorY += Fonts.white.ascent + Fonts.white.descent;
                    short[][] wrapData;
                    if (clipState((wrapData = Fonts.green.layoutLines(graphic.description, textWidth)).length * (Fonts.green.ascent + Fonts.green.descent)) == 2) {
                        Fonts.green.drawWrappedAt(g, graphic.description, x, this.cursorY, textWidth, 4);
                    } else if (clipState(wrapData.length * (Fonts.green.ascent + Fonts.green.descent)) == 1) {
                        return;
                    }
                    this.cursorY += wrapData.length * (Fonts.green.ascent + Fonts.green.descent);
                    break;
                }
                break;
        }
        if (!StringUtil.isEmpty(graphic.describeStatus())) {
            this.cursorY += 5;
            if (clipState(Fonts.white.ascent + Fonts.white.descent) == 2) {
                Fonts.white.drawString(g, "CLASSES:", x, this.cursorY, 4);
            } else if (clipState(Fonts.white.ascent + Fonts.white.descent) == 1) {
                return;
            }
            this.cursorY += Fonts.white.ascent + Fonts.white.descent;
            short[][] wrapData = Fonts.white.layoutLines(graphic.describeStatus(), textWidth);
            if (clipState(wrapData.length * (Fonts.white.ascent + Fonts.white.descent)) == 2) {
                Fonts.white.drawWrappedAt(g, graphic.describeStatus(), x, this.cursorY, textWidth, 4);
            } else if (clipState(wrapData.length * (Fonts.white.ascent + Fonts.white.descent)) == 1) {
                return;
            }
            this.cursorY += wrapData.length * (Fonts.white.ascent + Fonts.white.descent);
        }
        // Reached only when no row ran past the bottom, so the whole panel is visible and
        // scroll(false) stops moving down.
        this.dirty = false;
    }

    /**
     * Each step is one Fonts.red line. Scrolling up adds a step while the offset is negative and
     * clamps at 0; scrolling down subtracts a step only while dirty. With a 10-pixel font and 2
     * spacing, two down steps give -24 and one up step then gives -12.
     */
    public final void scroll(boolean up) {
        if (up) {
            if (this.scrollOffset < 0) {
                this.scrollOffset += Fonts.red.ascent + Fonts.red.descent;
                this.dirty = true;
            }

            if (this.scrollOffset > 0) {
                this.scrollOffset = 0;
            }
        } else if (!up && this.dirty) {
            this.scrollOffset -= Fonts.red.ascent + Fonts.red.descent;
        }
    }

    // 0: above the view, 1: runs past the bottom, 2: fits and can be drawn
    private byte clipState(int lineHeight) {
        if (this.cursorY < this.viewTop) {
            return 0;
        } else if (this.cursorY + lineHeight > this.viewBottom) {
            return 1;
        } else {
            return 2;
        }
    }
}
