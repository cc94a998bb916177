package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Item details panel with a fixed header (title and icon column) and a right-hand column of text
 * that scrolls. scrollOffset is 0 or negative, and content moves up by that many pixels.
 * initialized is true after a render that stopped at the bottom edge, meaning more content lies
 * below.
 */
public final class ItemTooltip {
    private boolean initialized = false;
    private int scrollOffset;
    private int viewTop;
    private int viewBottom;
    private int drawY;
    private ScrollingText descriptionBox = null;

    /**
     * Call when the shown entry changes. The cached title box keeps the first entry's title and
     * width until it is cleared here.
     */
    public final void reset() {
        this.initialized = false;
        this.scrollOffset = 0;
        this.descriptionBox = null;
    }

    /**
     * Rows are laid out top to bottom by advancing drawY. Each row asks checkArea first. On 0
     * (above viewTop) it skips drawing but still advances, so later rows keep their places. On 1
     * (would cross endY) it returns at once, which leaves initialized true.
     */
    public final void render(GameCanvas canvas, Graphics g, Graphic entry, int startX, int startY, int endY) {
        if (entry == null)
            return;
        // Width for wrapped text, for example startX 5 gives 176 - 2 * 47 + 30 = 112 pixels.
        int textWidth = 88 * 2 - 2 * (startX + 42) + 30;
        ItemDetails eq = entry.details;
        this.viewTop = startY;
        this.viewBottom = endY;
        this.drawY = this.viewTop;
        // The up arrow shows whenever the content has been scrolled, and sits just under the title
        // row.
        if (this.scrollOffset < 0)
            DrawUtil.drawImageTinted(g, GameAssets.arrowSelImage, 88 * 2 - startX - GameAssets.arrowSelImage.getHeight(), this.drawY + Fonts.getFont(entry.fontId).height + Fonts.getFont(entry.fontId).leading + 8, DrawUtil.colorTop);
        // This still holds the previous frame's result, so the down arrow shows only if that frame
        // ran out of room.
        if (this.initialized)
            DrawUtil.drawImageTinted(g, GameAssets.arrowSelImage, 88 * 2 - startX - GameAssets.arrowSelImage.getHeight(), this.viewBottom - GameAssets.arrowSelImage.getWidth() - 2, DrawUtil.colorBottom);
        // Stays true unless this pass reaches the end without hitting the bottom edge.
        this.initialized = true;
        // Built once and reused across frames so the title keeps its own scroll state between
        // frames.
        if (this.descriptionBox == null)
            this.descriptionBox = new ScrollingText(Fonts.getFont(entry.fontId), entry.title, 88 * 2 - (startX << 1) - 3, Fonts.getFont(entry.fontId).height);
        if (this.descriptionBox != null)
            this.descriptionBox.drawScroll(g, startX, this.drawY, 88 * 2 - (startX << 1) - 3);
        this.drawY += Fonts.getFont(entry.fontId).height + Fonts.getFont(entry.fontId).leading;
        // Separator under the title, plus a matching one on the bottom edge at endY.
        DrawUtil.fillRect(g, 1052680, startX, this.drawY + 3, 88 * 2 - startX * 2, 2);
        DrawUtil.fillRect(g, 1052680, startX, endY, 88 * 2 - startX * 2, 2);
        this.drawY += 8;
        // From here down is the scrolling area, so anything placed above this line counts as
        // off-screen.
        this.viewTop = this.drawY;
        if (checkArea(GameAssets.slotImage.getHeight()) == 2) {
            // Draws only the left half of slotImage as the frame. The icon is centred inside that
            // half.
            DrawUtil.drawImageRegion(g, GameAssets.slotImage, startX, this.drawY, 2, GameAssets.slotImage.getWidth() / 2, GameAssets.slotImage.getHeight(), 0);
            if (entry.icon != null)
                g.drawImage(entry.icon, startX + (GameAssets.slotImage
                        .getWidth() / 2 - entry.icon.getWidth()) / 2, this.drawY + (GameAssets.slotImage
                        
                        .getHeight() - entry.icon.getHeight()) / 2, 0);
        }
        // The left column (slot frame, BIND, slot name, level) is not shifted by scrollOffset and
        // never ends the render early.
        this.drawY += GameAssets.slotImage.getHeight() + 2;
        if (entry.bindOnPickup) {
            if (checkArea(0) == 2)
                Fonts.labelFont.drawText(g, "BIND", startX, this.drawY, 4);
            this.drawY += Fonts.labelFont.height + Fonts.labelFont.leading;
        }
        if (eq != null) {
            String slotLabel;
            if (!StringUtil.isEmpty(slotLabel = GameText.getEquipSlotName(eq.slotType))) {
                if (checkArea(0) == 2)
                    Fonts.labelFont.drawText(g, GameText.getEquipSlotName(eq.slotType), startX, this.drawY, 4);
                this.drawY += Fonts.labelFont.height + Fonts.labelFont.leading;
            }
            if (entry.level > 0) {
                if (checkArea(0) == 2)
                    Fonts.labelFont.drawText(g, "LV " + entry.level, startX, this.drawY, 4);
                this.drawY += Fonts.labelFont.height + Fonts.labelFont.leading;
            }
        }
        // The right column starts 5 pixels past the half-width slot frame.
        int textX = startX + GameAssets.slotImage.getWidth() / 2 + 5;
        String tag = null;
        // The right column restarts at the top of the scrolling area, shifted by the current
        // scroll.
        this.drawY = this.viewTop + this.scrollOffset;
        switch (entry.bindType) {
            case 1:
                if (checkArea(0) == 2) {
                    Fonts.bodyFont.drawText(g, "BINDS WITH GET", textX, this.drawY, 4);
                } else if (checkArea(0) == 1) {
                    return;
                }
                this.drawY += Fonts.bodyFont.height + Fonts.bodyFont.leading;
                break;
            case 2:
                if (checkArea(0) == 2) {
                    Fonts.bodyFont.drawText(g, "BINDS WITH EQUIPPED", textX, this.drawY, 4);
                } else if (checkArea(0) == 1) {
                    return;
                }
                this.drawY += Fonts.bodyFont.height + Fonts.bodyFont.leading;
                break;
        }
        switch (entry.kind) {
            case -1:
                if (checkArea(0) == 2) {
                    Fonts.bodyFont.drawText(g, GameText.getItemKindName(entry.itemKind), textX, this.drawY, 4);
                } else if (checkArea(0) == 1) {
                    return;
                }
                this.drawY += Fonts.bodyFont.height + Fonts.bodyFont.leading;
                break;
            
            case 1:
                if (checkArea(0) == 2) {
                    Fonts.bodyFont.drawText(g, GameText.getItemCategoryName(entry.source.category), textX, this.drawY, 4);
                } else if (checkArea(0) == 1) {
                    return;
                }
                this.drawY += Fonts.bodyFont.height + Fonts.bodyFont.leading;
                break;
            case 2:
                // Kind 2 reads entry.details, which must be non-null for that kind.
                switch (eq.detailType) {
                    case 1:
                        if (checkArea(0) == 2) {
                            tag = GameText.getPrefixName(eq.prefix);
                            int localX = textX;
                            if (!StringUtil.isEmpty(tag)) {
                                Fonts.bodyFont.drawText(g, tag, localX, this.drawY, 4);
                                localX += Fonts.bodyFont.measure(tag.toCharArray()) + 5;
                            }
                            Fonts.bodyFont.drawText(g, GameText.getWeaponTypeName(eq.typeCode), localX, this.drawY, 4);
                        } else if (checkArea(0) == 1) {
                            return;
                        }
                        this.drawY += Fonts.bodyFont.height + Fonts.bodyFont.leading;
                        break;
                    case 2:
                        if (!StringUtil.isEmpty(GameText.getArmorTypeName(eq.typeCode))) {
                            if (checkArea(0) == 2) {
                                Fonts.bodyFont.drawText(g, GameText.getArmorTypeName(eq.typeCode), textX, this.drawY, 4);
                            } else if (checkArea(0) == 1) {
                                return;
                            }
                            this.drawY += Fonts.bodyFont.height + Fonts.bodyFont.leading;
                        }
                        break;
                    case 3:
                        if (!StringUtil.isEmpty(GameText.getJewelryTypeName(eq.typeCode))) {
                            if (checkArea(0) == 2) {
                                Fonts.bodyFont.drawText(g, GameText.getJewelryTypeName(eq.typeCode), textX, this.drawY, 4);
                            } else if (checkArea(0) == 1) {
                                return;
                            }
                            this.drawY += Fonts.bodyFont.height + Fonts.bodyFont.leading;
                        }
                        break;
                }
                break;
            case 3:
                if (checkArea(0) == 2) {
                    Fonts.bodyFont.drawText(g, GameText.getMaterialLabel(), textX, this.drawY, 4);
                } else if (checkArea(0) == 1) {
                    return;
                }
                this.drawY += Fonts.bodyFont.height + Fonts.bodyFont.leading;
                break;
            case 4:
                if (checkArea(0) == 2) {
                    Fonts.bodyFont.drawText(g, GameText.getQuestTriggerLabel(), textX, this.drawY, 4);
                } else if (checkArea(0) == 1) {
                    return;
                }
                this.drawY += Fonts.bodyFont.height + Fonts.bodyFont.leading;
                break;
        }
        if (entry.requiredLevel > 0) {
            if (checkArea(0) == 2) {
                Fonts.bodyFont.drawText(g, "REQUIRED LV:" + entry.requiredLevel, textX, this.drawY, 4);
            } else if (checkArea(0) == 1) {
                return;
            }
            this.drawY += Fonts.bodyFont.height + Fonts.bodyFont.leading;
        }
        if (entry.stackCount > 1) {
            if (checkArea(0) == 2) {
                Fonts.bodyFont.drawText(g, "STACK:" + entry.stackCount, textX, this.drawY, 4);
            } else if (checkArea(0) == 1) {
                return;
            }
            this.drawY += Fonts.bodyFont.height + Fonts.bodyFont.leading;
        }
        this.drawY += 5;
        // Blood coins take precedence. The plain value line appears only when bloodCoins is 0 or
        // less.
        if (entry.bloodCoins > 0) {
            if (checkArea(0) == 2) {
                Fonts.detailFont.drawText(g, "BLOOD COIN: " + entry.bloodCoins, textX, this.drawY, 4);
            } else if (checkArea(0) == 1) {
                return;
            }
            this.drawY += Fonts.detailFont.height + Fonts.detailFont.leading;
        } else if (entry.value > 0) {
            if (checkArea(0) == 2) {
                Fonts.detailFont.drawText(g, "VALUE:", textX, this.drawY, 4);
                // Digits are drawn as icons right after the label's measured width.
                GameCanvas.drawNumberIcons(g, textX + DrawUtil.textWidth(Fonts.detailFont, "VALUE:"), this.drawY, entry.value);
            } else if (checkArea(0) == 1) {
                return;
            }
            this.drawY += Fonts.detailFont.height + Fonts.detailFont.leading;
        }
        if (!entry.cannotSell) {
            if (checkArea(0) == 2) {
                Fonts.smallFont.drawText(g, GameText.getTradeLabel((byte) 0), textX, this.drawY, 4);
            } else if (checkArea(0) == 1) {
                return;
            }
            this.drawY += Fonts.smallFont.height + Fonts.smallFont.leading;
        }
        if (!entry.cannotTrade) {
            if (checkArea(0) == 2) {
                Fonts.smallFont.drawText(g, GameText.getTradeLabel((byte) 1), textX, this.drawY, 4);
            } else if (checkArea(0) == 1) {
                return;
            }
            this.drawY += Fonts.smallFont.height + Fonts.smallFont.leading;
        }
        // Equipment-only block, which also needs entry.details to be non-null.
        if (entry.kind == 2) {
            switch (eq.detailType) {
                case 1:
                    if (checkArea(0) == 2) {
                        Fonts.detailFont.drawText(g, GameText.getAttributeName((byte) 27) + ":" + eq.minText + " - " + eq.maxText, textX, this.drawY, 4);
                    } else if (checkArea(0) == 1) {
                        return;
                    }
                    this.drawY += Fonts.detailFont.height + Fonts.detailFont.leading;
                    break;
                case 2:
                    if (checkArea(0) == 2) {
                        Fonts.detailFont.drawText(g, GameText.getAttributeName((byte) 26) + ":" + eq.armorValue, textX, this.drawY, 4);
                    } else if (checkArea(0) == 1) {
                        return;
                    }
                    this.drawY += Fonts.detailFont.height + Fonts.detailFont.leading;
                    break;
                case 4:
                    if (checkArea(0) == 2) {
                        Fonts.detailFont.drawText(g, "SLOT:" + eq.slot, textX, this.drawY, 4);
                    } else if (checkArea(0) == 1) {
                        return;
                    }
                    this.drawY += Fonts.detailFont.height + Fonts.detailFont.leading;
                    break;
            }
            if (eq.maxDurability > 0) {
                if (checkArea(0) == 2) {
                    Fonts.detailFont.drawText(g, "DURABILITY:" + eq.durability + "/" + eq.maxDurability, textX, this.drawY, 4);
                } else if (checkArea(0) == 1) {
                    return;
                }
                this.drawY += Fonts.detailFont.height + Fonts.detailFont.leading;
            }
            if (eq.enchantLevel != 0) {
                if (checkArea(0) == 2) {
                    Fonts.textFont.drawText(g, eq.getEnchantText(), textX, this.drawY, 4);
                } else if (checkArea(0) == 1) {
                    return;
                }
                this.drawY += Fonts.textFont.height + Fonts.textFont.leading;
            }
            if (eq.getPrimaryLines() != null && !eq.getPrimaryLines().isEmpty()) {
                int i = 0;
                while (i < eq.getPrimaryLines().size()) {
                    // Each entry may wrap to several lines. Its height is lines times line height,
                    // for example 3 lines at 10 + 2 gives 36 pixels.
                    short[][] lines = Fonts.detailFont.wrap((String)eq.getPrimaryLines().elementAt(i), textWidth);
                    // Rows are tested as a whole, so a partly visible wrapped entry is either
                    // skipped above the view or stops the render below it.
                    if (checkArea(lines.length * (Fonts.detailFont.height + Fonts.detailFont.leading)) != 2) {
                       if (checkArea(lines.length * (Fonts.detailFont.height + Fonts.detailFont.leading)) != 1) {
                          this.drawY += lines.length * (Fonts.detailFont.height + Fonts.detailFont.leading);
                          ++i;
                          continue;
                       } 
                       return;
                    } 
                    Fonts.detailFont.drawWrappedText(g, (String)eq.getPrimaryLines().elementAt(i), textX, this.drawY, textWidth, 4);
                    this.drawY += lines.length * (Fonts.detailFont.height + Fonts.detailFont.leading);
                    ++i;
                } 
            } 
            if (eq.getSecondaryLines() != null && !eq.getSecondaryLines().isEmpty()) {
                int i = 0;
                while (i < eq.getSecondaryLines().size()) {
                    short[][] lines = Fonts.hintFont.wrap((String)eq.getSecondaryLines().elementAt(i), textWidth);
                    if (checkArea(lines.length * (Fonts.hintFont.height + Fonts.hintFont.leading)) != 2) {
                       if (checkArea(lines.length * (Fonts.hintFont.height + Fonts.hintFont.leading)) != 1) {
                          this.drawY += lines.length * (Fonts.hintFont.height + Fonts.hintFont.leading);
                          ++i;
                          continue;
                       } 
                       return;
                    } 
                    Fonts.hintFont.drawWrappedText(g, (String)eq.getSecondaryLines().elementAt(i), textX, this.drawY, textWidth, 4);
                    this.drawY += lines.length * (Fonts.hintFont.height + Fonts.hintFont.leading);
                    ++i;
                } 
            } 
        }
        if (!StringUtil.isEmpty(entry.introText)) {
            this.drawY += 5;
            // The header and its wrapped body are checked separately, so the header can show while
            // the body stops the render.
            if (checkArea(Fonts.detailFont.height + Fonts.detailFont.leading) == 2) {
                Fonts.detailFont.drawText(g, "INTRODUCE", textX, this.drawY, 4);
            } else if (checkArea(Fonts.detailFont.height + Fonts.detailFont.leading) == 1) {
                return;
            }
            this.drawY += Fonts.detailFont.height + Fonts.detailFont.leading;
            short[][] lines = Fonts.introFont.wrap(entry.introText, textWidth);
            if (checkArea(lines.length * (Fonts.introFont.height + Fonts.introFont.leading)) == 2) {
                Fonts.introFont.drawWrappedText(g, entry.introText, textX, this.drawY, textWidth, 4);
            } else if (checkArea(lines.length * (Fonts.introFont.height + Fonts.introFont.leading)) == 1) {
                return;
            }
            this.drawY += lines.length * (Fonts.introFont.height + Fonts.introFont.leading);
        }  
        switch (entry.kind) {
            case 1:
                if (!StringUtil.isEmpty(entry.useText)) {
                    this.drawY += 5;
                    if (checkArea(Fonts.detailFont.height + Fonts.detailFont.leading) == 2) {
                        Fonts.detailFont.drawText(g, "USE", textX, this.drawY, 4);
                    } else if (checkArea(Fonts.detailFont.height + Fonts.detailFont.leading) == 1) {
                        return;
                    }
                    this.drawY += Fonts.detailFont.height + Fonts.detailFont.leading;
                    short[][] lines = Fonts.textFont.wrap(entry.useText, textWidth);
                    if (checkArea(lines.length * (Fonts.textFont.height + Fonts.textFont.leading)) == 2) {
                        Fonts.textFont.drawWrappedText(g, entry.useText, textX, this.drawY, textWidth, 4);
                    } else if (checkArea(lines.length * (Fonts.textFont.height + Fonts.textFont.leading)) == 1) {
                        return;
                    }
                    this.drawY += lines.length * (Fonts.textFont.height + Fonts.textFont.leading);
                }
                break;
            case 2:
                if (!StringUtil.isEmpty(entry.useText)) {
                    this.drawY += 5;
                    if (checkArea(Fonts.detailFont.height + Fonts.detailFont.leading) == 2) {
                        Fonts.detailFont.drawText(g, "DESCRIPTION", textX, this.drawY, 4);
                    } else if (checkArea(Fonts.detailFont.height + Fonts.detailFont.leading) == 1) {
                        return;
                    }
                    this.drawY += Fonts.detailFont.height + Fonts.detailFont.leading;
                    short[][] lines = Fonts.textFont.wrap(entry.useText, textWidth);
                    if (checkArea(lines.length * (Fonts.textFont.height + Fonts.textFont.leading)) == 2) {
                        Fonts.textFont.drawWrappedText(g, entry.useText, textX, this.drawY, textWidth, 4);
                    } else if (checkArea(lines.length * (Fonts.textFont.height + Fonts.textFont.leading)) == 1) {
                        return;
                    }
                    this.drawY += lines.length * (Fonts.textFont.height + Fonts.textFont.leading);
                }
                break;
            case 3:
                // Unlike the other kinds, this 5-pixel gap is added even when useText is empty.
                this.drawY += 5;
                if (!StringUtil.isEmpty(entry.useText)) {
                    if (checkArea(Fonts.detailFont.height + Fonts.detailFont.leading) == 2) {
                        Fonts.detailFont.drawText(g, "DESCRIPTION", textX, this.drawY, 4);
                    } else if (checkArea(Fonts.detailFont.height + Fonts.detailFont.leading) == 1) {
                        return;
                    }
                    this.drawY += Fonts.detailFont.height + Fonts.detailFont.leading;
                    short[][] lines = Fonts.introFont.wrap(entry.useText, textWidth);
                    if (checkArea(lines.length * (Fonts.introFont.height + Fonts.introFont.leading)) == 2) {
                        Fonts.introFont.drawWrappedText(g, entry.useText, textX, this.drawY, textWidth, 4);
                    } else if (checkArea(lines.length * (Fonts.introFont.height + Fonts.introFont.leading)) == 1) {
                        return;
                    }
                    this.drawY += lines.length * (Fonts.introFont.height + Fonts.introFont.leading);
                }
                // Kind 3 needs entry.useInfo to be non-null.
                if (!StringUtil.isEmpty(entry.useInfo.getText())) {
                    if (checkArea(Fonts.detailFont.height + Fonts.detailFont.leading) == 2) {
                        Fonts.detailFont.drawText(g, "USE:", textX, this.drawY, 4);
                    } else if (checkArea(Fonts.detailFont.height + Fonts.detailFont.leading) == 1) {
                        return;
                    }
                    this.drawY += Fonts.detailFont.height + Fonts.detailFont.leading;
                    short[][] lines = Fonts.introFont.wrap(entry.useInfo.getText(), textWidth);
                    if (checkArea(lines.length * (Fonts.introFont.height + Fonts.introFont.leading)) == 2) {
                        Fonts.introFont.drawWrappedText(g, entry.useInfo.getText(), textX, this.drawY, textWidth, 4);
                    } else if (checkArea(lines.length * (Fonts.introFont.height + Fonts.introFont.leading)) == 1) {
                        return;
                    }
                    this.drawY += lines.length * (Fonts.introFont.height + Fonts.introFont.leading);
                }
                break;
            case 4:
                if (!StringUtil.isEmpty(entry.useText)) {
                    this.drawY += 5;
                    if (checkArea(Fonts.detailFont.height + Fonts.detailFont.leading) == 2) {
                        Fonts.detailFont.drawText(g, "USE:", textX, this.drawY, 4);
                    } else if (checkArea(Fonts.detailFont.height + Fonts.detailFont.leading) == 1) {
                        return;
                    }
                    this.drawY += Fonts.detailFont.height + Fonts.detailFont.leading;
                    short[][] lines = Fonts.textFont.wrap(entry.useText, textWidth);
                    if (checkArea(lines.length * (Fonts.textFont.height + Fonts.textFont.leading)) == 2) {
                        Fonts.textFont.drawWrappedText(g, entry.useText, textX, this.drawY, textWidth, 4);
                    } else if (checkArea(lines.length * (Fonts.textFont.height + Fonts.textFont.leading)) == 1) {
                        return;
                    }
                    this.drawY += lines.length * (Fonts.textFont.height + Fonts.textFont.leading);
                }
                break;
        }
        if (!StringUtil.isEmpty(entry.getClassList())) {
            this.drawY += 5;
            if (checkArea(Fonts.detailFont.height + Fonts.detailFont.leading) == 2) {
                Fonts.detailFont.drawText(g, "CLASSES:", textX, this.drawY, 4);
            } else if (checkArea(Fonts.detailFont.height + Fonts.detailFont.leading) == 1) {
                return;
            }
            this.drawY += Fonts.detailFont.height + Fonts.detailFont.leading;
            short[][] lines = Fonts.introFont.wrap(entry.getClassList(), textWidth);
            if (checkArea(lines.length * (Fonts.detailFont.height + Fonts.detailFont.leading)) == 2) {
                Fonts.detailFont.drawWrappedText(g, entry.getClassList(), textX, this.drawY, textWidth, 4);
            } else if (checkArea(lines.length * (Fonts.detailFont.height + Fonts.detailFont.leading)) == 1) {
                return;
            }
            this.drawY += lines.length * (Fonts.detailFont.height + Fonts.detailFont.leading);
        }
        // Everything fit, so the down arrow is hidden and scrolling down is refused.
        this.initialized = false;
    }

    /**
     * Each step is one small-font line. For example, height 12 plus leading 2 moves 14 pixels,
     * whatever fonts the rows use.
     */
    public final void scroll(boolean up) {
        if (up) {
            if (this.scrollOffset < 0) {
                this.scrollOffset += Fonts.smallFont.height + Fonts.smallFont.leading;
                // Moving up hides content at the bottom again, so scrolling down becomes possible.
                this.initialized = true;
            }
            // Clamps at 0, the unscrolled position.
            if (this.scrollOffset > 0) {
                this.scrollOffset = 0;
                return;
            }
        } else if (!up && this.initialized) {
            this.scrollOffset -= Fonts.smallFont.height + Fonts.smallFont.leading;
        }
    }

    /**
     * Returns 0 when drawY is above viewTop, 1 when height more pixels would pass viewBottom, and
     * 2 when the row fits.
     */
    private byte checkArea(int height) {
        if (this.drawY < this.viewTop)
            return 0;
        if (this.drawY + height > this.viewBottom)
            return 1;
     
        return 2;
    }
}
