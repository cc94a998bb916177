/*
 * Draws a scrollable item detail panel: a fixed title row with the item name, then a fixed icon
 * column on the left and a text column to its right whose rows shift by scrollOffset. Every row
 * goes through checkArea, which compares the running drawY with the viewTop to viewBottom window
 * to skip rows scrolled above it, draw rows that fit, or end rendering at a row that overflows
 * below. The initialized flag carries across frames whether the last render stopped early, which
 * decides the down arrow and whether scroll(false) may move. reset must be called when the shown
 * entry changes so the cached name box is rebuilt.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemTooltip {
    /**
     * True while the content did not fit: set at the start of each render and cleared only when
     * render reaches its end, so an early return leaves it set for the next frame's down arrow and
     * for scroll(false).
     */
    private boolean initialized = false;
    /**
     * Zero or negative: how far the text column is shifted up, changed in steps of one red-font
     * line height; scroll keeps it from going above 0.
     */
    private int scrollOffset;
    /**
     * Top of the window; starts at startY and is moved below the title row before the body is
     * drawn.
     */
    private int viewTop;
    /**
     * Bottom limit taken from endY; a row whose checked bottom passes it ends rendering.
     */
    private int viewBottom;
    /**
     * Running y of the next row; each row adds its height whether or not it was drawn, so rows
     * skipped above the window still push later rows down.
     */
    private int drawY;
    /**
     * Name scroller built on the first render after reset and reused afterwards, so it keeps its
     * scroll state between frames.
     */
    private ScrollingText descriptionBox = null;

    /**
     * Returns to the unscrolled state and drops the cached name box; the next render rebuilds it
     * from whatever entry it gets.
     */
    public final void reset() {
        this.initialized = false;
        this.scrollOffset = 0;
        this.descriptionBox = null;
    }

    /**
     * Draws one frame for entry between startY and endY, indented by startX on both sides of the
     * 176-pixel width used throughout. A null entry draws nothing and leaves all state unchanged.
     */
    public final void render(GameCanvas canvas, Graphics g, Graphic entry, int startX, int startY, int endY) {
        if (entry == null)
            return;
        // Wrap width for the text blocks; with startX 10 it is 176 - 2 * 52 + 30 = 102 pixels.
        int textWidth = 88 * 2 - 2 * (startX + 42) + 30;
        // eq may be null; the slot and level header rows below are skipped in that case.
        ItemDetails eq = entry.soundHandle;
        this.viewTop = startY;
        this.viewBottom = endY;
        // Layout starts at the top of the window, before the title row is drawn.
        this.drawY = this.viewTop;
        // An up arrow appears once the text has been scrolled (offset below 0), placed just under
        // the title font's line height plus 8.
        if (this.scrollOffset < 0)
            DrawUtil.drawTransformedImage(g, GameAssets.arrowSelImage, 88 * 2 - startX - GameAssets.arrowSelImage.getHeight(), this.drawY + Fonts.tierForLevel(entry.quality).ascent + Fonts.tierForLevel(entry.quality).descent + 8, DrawUtil.ROTATE_90);
        // The down arrow uses the flag left by the previous frame, so it shows when that frame
        // stopped at a row that overflowed.
        if (this.initialized)
            DrawUtil.drawTransformedImage(g, GameAssets.arrowSelImage, 88 * 2 - startX - GameAssets.arrowSelImage.getHeight(), this.viewBottom - GameAssets.arrowSelImage.getWidth() - 2, DrawUtil.ROTATE_270);
        // Set before drawing; only a render that reaches its last line clears it again.
        this.initialized = true;
        // The name scroller is sized to the inner width 176 - 2 * startX - 3 and to the ascent of
        // the font picked by entry.quality.
        if (this.descriptionBox == null)
            this.descriptionBox = new ScrollingText(Fonts.tierForLevel(entry.quality), entry.name, 88 * 2 - (startX << 1) - 3, Fonts.tierForLevel(entry.quality).ascent);
        if (this.descriptionBox != null)
            this.descriptionBox.drawScroll(g, startX, this.drawY, 88 * 2 - (startX << 1) - 3);
        // Advance past the title row by that font's full line height.
        this.drawY += Fonts.tierForLevel(entry.quality).ascent + Fonts.tierForLevel(entry.quality).descent;
        // Two separator bars: one just under the title and one at the bottom edge endY.
        DrawUtil.fillRect(g, 1052680, startX, this.drawY + 3, 88 * 2 - startX * 2, 2);
        DrawUtil.fillRect(g, 1052680, startX, endY, 88 * 2 - startX * 2, 2);
        this.drawY += 8;
        // From here viewTop marks the body top; the title row above it is never scrolled or tested
        // by checkArea.
        this.viewTop = this.drawY;
        // The icon panel is drawn only if its full height fits; drawY equals viewTop here, so
        // checkArea can only answer draw or overflow.
        if (checkArea(GameAssets.bgBagImage.getHeight()) == 2) {
            DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, startX, this.drawY, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);
            // The icon is centred inside the left half of the bag image; for a half width of 30
            // and an icon 20 wide it sits 5 pixels in.
            if (entry.icon != null)
                g.drawImage(entry.icon, startX + (GameAssets.bgBagImage
                        .getWidth() / 2 - entry.icon.getWidth()) / 2, this.drawY + (GameAssets.bgBagImage
                        
                        .getHeight() - entry.icon.getHeight()) / 2, 0);
        }
        // The fixed left column continues below the panel even when the panel was not drawn.
        this.drawY += GameAssets.bgBagImage.getHeight() + 2;
        // These left-column rows pass height 0, so only their top is tested, and an overflow just
        // skips the row instead of ending the render.
        if (entry.equipped) {
            if (checkArea(0) == 2)
                Fonts.orange.drawString(g, "BIND", startX, this.drawY, 4);
            this.drawY += Fonts.orange.ascent + Fonts.orange.descent;
        }
        if (eq != null) {
            String slotLabel;
            // The slot row appears only for a non-empty name looked up from eq.rarity; otherwise
            // it takes no space.
            if (!StringUtil.isEmpty(slotLabel = GameText.getEquipSlotName(eq.rarity))) {
                if (checkArea(0) == 2)
                    Fonts.orange.drawString(g, GameText.getEquipSlotName(eq.rarity), startX, this.drawY, 4);
                this.drawY += Fonts.orange.ascent + Fonts.orange.descent;
            }
            // Level row only for a positive sortOrder.
            if (entry.sortOrder > 0) {
                if (checkArea(0) == 2)
                    Fonts.orange.drawString(g, "LV " + entry.sortOrder, startX, this.drawY, 4);
                this.drawY += Fonts.orange.ascent + Fonts.orange.descent;
            }
        }
        // Text column starts right of the icon panel's half width plus a 5-pixel gap.
        int textX = startX + GameAssets.bgBagImage.getWidth() / 2 + 5;
        String tag = null;
        // The text column restarts at the body top, shifted by scrollOffset, so it runs beside the
        // fixed icon column rather than below it.
        this.drawY = this.viewTop + this.scrollOffset;
        // Binding note for textIndex 1 or 2; other values add no row. This and each later
        // single-line row pass height 0: the row is drawn when its top is inside the window,
        // skipped with its height still added when above viewTop, and render returns when its top
        // is already past viewBottom.
        switch (entry.textIndex) {
            case 1:
                if (checkArea(0) == 2) {
                    Fonts.gray.drawString(g, "BINDS WITH GET", textX, this.drawY, 4);
                } else if (checkArea(0) == 1) {
                    return;
                }
                this.drawY += Fonts.gray.ascent + Fonts.gray.descent;
                break;
            case 2:
                if (checkArea(0) == 2) {
                    Fonts.gray.drawString(g, "BINDS WITH EQUIPPED", textX, this.drawY, 4);
                } else if (checkArea(0) == 1) {
                    return;
                }
                this.drawY += Fonts.gray.ascent + Fonts.gray.descent;
                break;
        }
        // One category row chosen by entry.kind: -1 names entry.phase, 1 names the kind of
        // entry.effectHandle, 2 depends on eq.level, 3 and 4 print fixed labels; other kinds add
        // nothing.
        switch (entry.kind) {
            case -1:
                if (checkArea(0) == 2) {
                    Fonts.gray.drawString(g, GameText.getItemKindName(entry.phase), textX, this.drawY, 4);
                } else if (checkArea(0) == 1) {
                    return;
                }
                this.drawY += Fonts.gray.ascent + Fonts.gray.descent;
                break;
            
            case 1:
                if (checkArea(0) == 2) {
                    Fonts.gray.drawString(g, GameText.getItemCategoryName(entry.effectHandle.kind), textX, this.drawY, 4);
                } else if (checkArea(0) == 1) {
                    return;
                }
                this.drawY += Fonts.gray.ascent + Fonts.gray.descent;
                break;
            case 2:
                // Kind 2 reads entry.soundHandle, which must be non-null for that kind.
                switch (eq.level) {
                    // Weapon row: an optional grip name, then the weapon type on the same line, 5
                    // pixels after the grip name's width.
                    case 1:
                        if (checkArea(0) == 2) {
                            tag = GameText.getWeaponGripName(eq.grade);
                            int localX = textX;
                            if (!StringUtil.isEmpty(tag)) {
                                Fonts.gray.drawString(g, tag, localX, this.drawY, 4);
                                localX += Fonts.gray.textWidth(tag.toCharArray()) + 5;
                            }
                            Fonts.gray.drawString(g, GameText.getWeaponTypeName(eq.slot), localX, this.drawY, 4);
                        } else if (checkArea(0) == 1) {
                            return;
                        }
                        this.drawY += Fonts.gray.ascent + Fonts.gray.descent;
                        break;
                    case 2:
                        // Armor and jewelry rows appear only when the looked-up name is non-empty;
                        // eq.level values other than 1 to 3 add no row.
                        if (!StringUtil.isEmpty(GameText.getArmorTypeName(eq.slot))) {
                            if (checkArea(0) == 2) {
                                Fonts.gray.drawString(g, GameText.getArmorTypeName(eq.slot), textX, this.drawY, 4);
                            } else if (checkArea(0) == 1) {
                                return;
                            }
                            this.drawY += Fonts.gray.ascent + Fonts.gray.descent;
                        }
                        break;
                    case 3:
                        if (!StringUtil.isEmpty(GameText.getJewelryTypeName(eq.slot))) {
                            if (checkArea(0) == 2) {
                                Fonts.gray.drawString(g, GameText.getJewelryTypeName(eq.slot), textX, this.drawY, 4);
                            } else if (checkArea(0) == 1) {
                                return;
                            }
                            this.drawY += Fonts.gray.ascent + Fonts.gray.descent;
                        }
                        break;
                }
                break;
            case 3:
                if (checkArea(0) == 2) {
                    Fonts.gray.drawString(g, GameText.getMaterialLabel(), textX, this.drawY, 4);
                } else if (checkArea(0) == 1) {
                    return;
                }
                this.drawY += Fonts.gray.ascent + Fonts.gray.descent;
                break;
            case 4:
                if (checkArea(0) == 2) {
                    Fonts.gray.drawString(g, GameText.getQuestTriggerLabel(), textX, this.drawY, 4);
                } else if (checkArea(0) == 1) {
                    return;
                }
                this.drawY += Fonts.gray.ascent + Fonts.gray.descent;
                break;
        }
        // Required level row only for a tier above 0.
        if (entry.tier > 0) {
            if (checkArea(0) == 2) {
                Fonts.gray.drawString(g, "REQUIRED LV:" + entry.tier, textX, this.drawY, 4);
            } else if (checkArea(0) == 1) {
                return;
            }
            this.drawY += Fonts.gray.ascent + Fonts.gray.descent;
        }
        // Stack size row only for stacks of 2 or more.
        if (entry.stack > 1) {
            if (checkArea(0) == 2) {
                Fonts.gray.drawString(g, "STACK:" + entry.stack, textX, this.drawY, 4);
            } else if (checkArea(0) == 1) {
                return;
            }
            this.drawY += Fonts.gray.ascent + Fonts.gray.descent;
        }
        // 5-pixel gap before the value and stat rows.
        this.drawY += 5;
        // Blood coins take precedence. The plain value line appears only when maxValue is 0 or
        // less.
        if (entry.maxValue > 0) {
            if (checkArea(0) == 2) {
                Fonts.white.drawString(g, "BLOOD COIN: " + entry.maxValue, textX, this.drawY, 4);
            } else if (checkArea(0) == 1) {
                return;
            }
            this.drawY += Fonts.white.ascent + Fonts.white.descent;
        } else if (entry.minValue > 0) {
            if (checkArea(0) == 2) {
                Fonts.white.drawString(g, "VALUE:", textX, this.drawY, 4);
                // The number icons start right after the measured width of the VALUE: label.
                GameCanvas.drawNumberIcons(g, textX + DrawUtil.getTextWidth(Fonts.white, "VALUE:"), this.drawY, entry.minValue);
            } else if (checkArea(0) == 1) {
                return;
            }
            this.drawY += Fonts.white.ascent + Fonts.white.descent;
        }
        // Tag 0 is printed when entry.frozen is false, and tag 1 below it when entry.poisoned is
        // false.
        if (!entry.frozen) {
            if (checkArea(0) == 2) {
                Fonts.red.drawString(g, GameText.getItemTag((byte) 0), textX, this.drawY, 4);
            } else if (checkArea(0) == 1) {
                return;
            }
            this.drawY += Fonts.red.ascent + Fonts.red.descent;
        }
        if (!entry.poisoned) {
            if (checkArea(0) == 2) {
                Fonts.red.drawString(g, GameText.getItemTag((byte) 1), textX, this.drawY, 4);
            } else if (checkArea(0) == 1) {
                return;
            }
            this.drawY += Fonts.red.ascent + Fonts.red.descent;
        }
        // Equipment-only block, which also needs entry.soundHandle to be non-null.
        if (entry.kind == 2) {
            // Main stat row by eq.level: 1 prints attribute 27 with the min to max range, 2 prints
            // attribute 26 with eq.price, 4 prints the slot count; level 3 has no stat row.
            switch (eq.level) {
                case 1:
                    if (checkArea(0) == 2) {
                        Fonts.white.drawString(g, GameText.getAttributeName((byte) 27) + ":" + eq.minValue + " - " + eq.maxValue, textX, this.drawY, 4);
                    } else if (checkArea(0) == 1) {
                        return;
                    }
                    this.drawY += Fonts.white.ascent + Fonts.white.descent;
                    break;
                case 2:
                    if (checkArea(0) == 2) {
                        Fonts.white.drawString(g, GameText.getAttributeName((byte) 26) + ":" + eq.price, textX, this.drawY, 4);
                    } else if (checkArea(0) == 1) {
                        return;
                    }
                    this.drawY += Fonts.white.ascent + Fonts.white.descent;
                    break;
                case 4:
                    if (checkArea(0) == 2) {
                        Fonts.white.drawString(g, "SLOT:" + eq.count, textX, this.drawY, 4);
                    } else if (checkArea(0) == 1) {
                        return;
                    }
                    this.drawY += Fonts.white.ascent + Fonts.white.descent;
                    break;
            }
            // Durability shows eq.weight over eq.durability and is hidden when durability is 0 or
            // below.
            if (eq.durability > 0) {
                if (checkArea(0) == 2) {
                    Fonts.white.drawString(g, "DURABILITY:" + eq.weight + "/" + eq.durability, textX, this.drawY, 4);
                } else if (checkArea(0) == 1) {
                    return;
                }
                this.drawY += Fonts.white.ascent + Fonts.white.descent;
            }
            // Extra green line from eq.describe() for any nonzero eq.value.
            if (eq.value != 0) {
                if (checkArea(0) == 2) {
                    Fonts.green.drawString(g, eq.describe(), textX, this.drawY, 4);
                } else if (checkArea(0) == 1) {
                    return;
                }
                this.drawY += Fonts.green.ascent + Fonts.green.descent;
            }
            // Each attack line is wrapped first so its whole block height can be tested: a block
            // starting above the window is skipped but still advances drawY, one that would cross
            // viewBottom ends the render, and only blocks that fit whole are drawn. With a
            // 12-pixel line and 3 wrapped lines the block needs 36 pixels.
            if (eq.getAttackLines() != null && !eq.getAttackLines().isEmpty()) {
                int i = 0;
                while (i < eq.getAttackLines().size()) {
                    short[][] lines = Fonts.white.layoutLines((String)eq.getAttackLines().elementAt(i), textWidth);
                    if (checkArea(lines.length * (Fonts.white.ascent + Fonts.white.descent)) != 2) {
                       if (checkArea(lines.length * (Fonts.white.ascent + Fonts.white.descent)) != 1) {
                          this.drawY += lines.length * (Fonts.white.ascent + Fonts.white.descent);
                          ++i;
                          continue;
                       } 
                       return;
                    } 
                    Fonts.white.drawWrappedAt(g, (String)eq.getAttackLines().elementAt(i), textX, this.drawY, textWidth, 4);
                    this.drawY += lines.length * (Fonts.white.ascent + Fonts.white.descent);
                    ++i;
                } 
            } 
            // Defense lines follow the same block rule in the blue font.
            if (eq.getDefenseLines() != null && !eq.getDefenseLines().isEmpty()) {
                int i = 0;
                while (i < eq.getDefenseLines().size()) {
                    short[][] lines = Fonts.blue.layoutLines((String)eq.getDefenseLines().elementAt(i), textWidth);
                    if (checkArea(lines.length * (Fonts.blue.ascent + Fonts.blue.descent)) != 2) {
                       if (checkArea(lines.length * (Fonts.blue.ascent + Fonts.blue.descent)) != 1) {
                          this.drawY += lines.length * (Fonts.blue.ascent + Fonts.blue.descent);
                          ++i;
                          continue;
                       } 
                       return;
                    } 
                    Fonts.blue.drawWrappedAt(g, (String)eq.getDefenseLines().elementAt(i), textX, this.drawY, textWidth, 4);
                    this.drawY += lines.length * (Fonts.blue.ascent + Fonts.blue.descent);
                    ++i;
                } 
            } 
        }
        // Label section: a 5-pixel gap, a heading tested at its full line height, then the wrapped
        // label tested as one block.
        if (!StringUtil.isEmpty(entry.label)) {
            this.drawY += 5;
            if (checkArea(Fonts.white.ascent + Fonts.white.descent) == 2) {
                Fonts.white.drawString(g, "INTRODUCE", textX, this.drawY, 4);
            } else if (checkArea(Fonts.white.ascent + Fonts.white.descent) == 1) {
                return;
            }
            this.drawY += Fonts.white.ascent + Fonts.white.descent;
            short[][] lines = Fonts.yellow.layoutLines(entry.label, textWidth);
            if (checkArea(lines.length * (Fonts.yellow.ascent + Fonts.yellow.descent)) == 2) {
                Fonts.yellow.drawWrappedAt(g, entry.label, textX, this.drawY, textWidth, 4);
            } else if (checkArea(lines.length * (Fonts.yellow.ascent + Fonts.yellow.descent)) == 1) {
                return;
            }
            this.drawY += lines.length * (Fonts.yellow.ascent + Fonts.yellow.descent);
        }  
        // Closing text by kind: 1 uses the USE heading, 2 and 3 DESCRIPTION, 4 USE:; kind 3 prints
        // yellow text and also lists entry.owner's profession names, the others print green text.
        switch (entry.kind) {
            case 1:
                if (!StringUtil.isEmpty(entry.description)) {
                    this.drawY += 5;
                    if (checkArea(Fonts.white.ascent + Fonts.white.descent) == 2) {
                        Fonts.white.drawString(g, "USE", textX, this.drawY, 4);
                    } else if (checkArea(Fonts.white.ascent + Fonts.white.descent) == 1) {
                        return;
                    }
                    this.drawY += Fonts.white.ascent + Fonts.white.descent;
                    short[][] lines = Fonts.green.layoutLines(entry.description, textWidth);
                    if (checkArea(lines.length * (Fonts.green.ascent + Fonts.green.descent)) == 2) {
                        Fonts.green.drawWrappedAt(g, entry.description, textX, this.drawY, textWidth, 4);
                    } else if (checkArea(lines.length * (Fonts.green.ascent + Fonts.green.descent)) == 1) {
                        return;
                    }
                    this.drawY += lines.length * (Fonts.green.ascent + Fonts.green.descent);
                }
                break;
            case 2:
                if (!StringUtil.isEmpty(entry.description)) {
                    this.drawY += 5;
                    if (checkArea(Fonts.white.ascent + Fonts.white.descent) == 2) {
                        Fonts.white.drawString(g, "DESCRIPTION", textX, this.drawY, 4);
                    } else if (checkArea(Fonts.white.ascent + Fonts.white.descent) == 1) {
                        return;
                    }
                    this.drawY += Fonts.white.ascent + Fonts.white.descent;
                    short[][] lines = Fonts.green.layoutLines(entry.description, textWidth);
                    if (checkArea(lines.length * (Fonts.green.ascent + Fonts.green.descent)) == 2) {
                        Fonts.green.drawWrappedAt(g, entry.description, textX, this.drawY, textWidth, 4);
                    } else if (checkArea(lines.length * (Fonts.green.ascent + Fonts.green.descent)) == 1) {
                        return;
                    }
                    this.drawY += lines.length * (Fonts.green.ascent + Fonts.green.descent);
                }
                break;
            case 3:
                // Kind 3 adds its 5-pixel gap even when there is no description.
                this.drawY += 5;
                if (!StringUtil.isEmpty(entry.description)) {
                    if (checkArea(Fonts.white.ascent + Fonts.white.descent) == 2) {
                        Fonts.white.drawString(g, "DESCRIPTION", textX, this.drawY, 4);
                    } else if (checkArea(Fonts.white.ascent + Fonts.white.descent) == 1) {
                        return;
                    }
                    this.drawY += Fonts.white.ascent + Fonts.white.descent;
                    short[][] lines = Fonts.yellow.layoutLines(entry.description, textWidth);
                    if (checkArea(lines.length * (Fonts.yellow.ascent + Fonts.yellow.descent)) == 2) {
                        Fonts.yellow.drawWrappedAt(g, entry.description, textX, this.drawY, textWidth, 4);
                    } else if (checkArea(lines.length * (Fonts.yellow.ascent + Fonts.yellow.descent)) == 1) {
                        return;
                    }
                    this.drawY += lines.length * (Fonts.yellow.ascent + Fonts.yellow.descent);
                }
                // Kind 3 needs entry.owner to be non-null.
                if (!StringUtil.isEmpty(entry.owner.getProfessionNames())) {
                    if (checkArea(Fonts.white.ascent + Fonts.white.descent) == 2) {
                        Fonts.white.drawString(g, "USE:", textX, this.drawY, 4);
                    } else if (checkArea(Fonts.white.ascent + Fonts.white.descent) == 1) {
                        return;
                    }
                    this.drawY += Fonts.white.ascent + Fonts.white.descent;
                    short[][] lines = Fonts.yellow.layoutLines(entry.owner.getProfessionNames(), textWidth);
                    if (checkArea(lines.length * (Fonts.yellow.ascent + Fonts.yellow.descent)) == 2) {
                        Fonts.yellow.drawWrappedAt(g, entry.owner.getProfessionNames(), textX, this.drawY, textWidth, 4);
                    } else if (checkArea(lines.length * (Fonts.yellow.ascent + Fonts.yellow.descent)) == 1) {
                        return;
                    }
                    this.drawY += lines.length * (Fonts.yellow.ascent + Fonts.yellow.descent);
                }
                break;
            case 4:
                if (!StringUtil.isEmpty(entry.description)) {
                    this.drawY += 5;
                    if (checkArea(Fonts.white.ascent + Fonts.white.descent) == 2) {
                        Fonts.white.drawString(g, "USE:", textX, this.drawY, 4);
                    } else if (checkArea(Fonts.white.ascent + Fonts.white.descent) == 1) {
                        return;
                    }
                    this.drawY += Fonts.white.ascent + Fonts.white.descent;
                    short[][] lines = Fonts.green.layoutLines(entry.description, textWidth);
                    if (checkArea(lines.length * (Fonts.green.ascent + Fonts.green.descent)) == 2) {
                        Fonts.green.drawWrappedAt(g, entry.description, textX, this.drawY, textWidth, 4);
                    } else if (checkArea(lines.length * (Fonts.green.ascent + Fonts.green.descent)) == 1) {
                        return;
                    }
                    this.drawY += lines.length * (Fonts.green.ascent + Fonts.green.descent);
                }
                break;
        }
        // Class list from describeStatus, with the same heading and wrapped-block tests as the
        // label section.
        if (!StringUtil.isEmpty(entry.describeStatus())) {
            this.drawY += 5;
            if (checkArea(Fonts.white.ascent + Fonts.white.descent) == 2) {
                Fonts.white.drawString(g, "CLASSES:", textX, this.drawY, 4);
            } else if (checkArea(Fonts.white.ascent + Fonts.white.descent) == 1) {
                return;
            }
            this.drawY += Fonts.white.ascent + Fonts.white.descent;
            short[][] lines = Fonts.white.layoutLines(entry.describeStatus(), textWidth);
            if (checkArea(lines.length * (Fonts.white.ascent + Fonts.white.descent)) == 2) {
                Fonts.white.drawWrappedAt(g, entry.describeStatus(), textX, this.drawY, textWidth, 4);
            } else if (checkArea(lines.length * (Fonts.white.ascent + Fonts.white.descent)) == 1) {
                return;
            }
            this.drawY += lines.length * (Fonts.white.ascent + Fonts.white.descent);
        }
        // Reached only when no row overflowed, so the down arrow is hidden next frame and
        // scroll(false) does nothing.
        this.initialized = false;
    }

    /**
     * Moves the text column by one red-font line height. Up adds the step while the offset is
     * negative, clamps any overshoot to 0 and sets the flag so the down arrow returns; down
     * subtracts the step only while the last render overflowed. With a 12-pixel step, offset -12
     * goes to 0 on up, and 0 goes to -12 on down when content was cut off.
     */
    public final void scroll(boolean up) {
        if (up) {
            if (this.scrollOffset < 0) {
                this.scrollOffset += Fonts.red.ascent + Fonts.red.descent;
                this.initialized = true;
            }
            // Clamp so the text column never starts below the body top.
            if (this.scrollOffset > 0) {
                this.scrollOffset = 0;
                return;
            }
        } else if (!up && this.initialized) {
            this.scrollOffset -= Fonts.red.ascent + Fonts.red.descent;
        }
    }

    /**
     * Classifies the row at drawY with the given height: 0 when its top is above viewTop (skip), 1
     * when its bottom would pass viewBottom (stop), 2 when it fits. With viewTop 40 and viewBottom
     * 120, a 14-pixel block at drawY 110 ends at 124 and gets 1, and at drawY 30 it gets 0.
     */
    private byte checkArea(int height) {
        if (this.drawY < this.viewTop)
            return 0;
        if (this.drawY + height > this.viewBottom)
            return 1;
     
        return 2;
    }
}
