/*
 * Builds and runs a modal list menu from MenuItem entries. The constructor filters the entries and
 * sizes the panel to the widest label, paint draws it centred with the cursor row highlighted, and
 * handleKey moves the cursor or resolves a choice. A chosen index goes to the first present of the
 * host's open chat panel, overlay, panel or effect, falling back to host.selectMenuItem; each exit
 * empties the list and clears host.selectList.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemMenu {
    private GameCanvas host;
    private Vector items = new Vector();
    private byte cursor;
    private int width;
    private int height;
    private boolean numbered;
    private TextFont font;
    private String title;
    private boolean showSelect;

    /**
     * Entries with commandId -128 are kept only when cancelable; a cancelable menu with none of
     * them gets a CANCEL entry appended at the end.
     */
    public ItemMenu(GameCanvas host, TextFont font, String title, Vector source, boolean numbered, boolean cancelable) {
        this.showSelect = false;
        this.host = host;
        this.font = font;
        this.title = title;
        if (!StringUtil.isEmpty(title)) {
            this.width = DrawUtil.getTextWidth(font, title);
        }
        int seenCancel = 0;

        for(byte i = 0; i < source.size(); i++) {
            MenuItem mi;
            switch((mi = (MenuItem)source.elementAt(i)).commandId) {
                // -128 marks a cancel entry
                case -128:
                    seenCancel = 1;
                    if (cancelable) {
                        int w;
                        if ((w = DrawUtil.getTextWidth(font, mi.label)) > this.width) {
                            this.width = w;
                        }

                        this.items.addElement(mi);
                    }
                    break;
                // An entry with commandId 0 turns on the SELECT/BACK button bar, then falls
                // through to be added like any other entry.
                case 0:
                    this.showSelect = true;
                default:
                    int w;
                    if ((w = DrawUtil.getTextWidth(font, mi.label)) > this.width) {
                        this.width = w;
                    }

                    this.items.addElement(mi);
            }
        }

        if (seenCancel == 0 && cancelable) {
            this.items.addElement(new MenuItem("CANCEL", (byte)-128, true));
            int w;
            if ((w = DrawUtil.getTextWidth(font, "CANCEL")) > this.width) {
                this.width = w;
            }
        }

        this.numbered = numbered;
        // Width is the widest of the title and labels plus 50. Height is 16, plus one row per
        // item, plus one white-font line for a non-empty title; for example, 3 items with a
        // 14-pixel row and no title give 16+42 = 58.
        this.width += 50;
        this.height = 16 + this.items.size() * Fonts.statWithBonus(font, true);
        if (!StringUtil.isEmpty(this.title)) {
            this.height = this.height + (Fonts.white.ascent + Fonts.white.descent);
        }

    }

    public final void paint(Graphics g) {
        int x = (176 - this.width) / 2;
        int y = (208 - this.height) / 2;
        DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, x, y, this.width, this.height);
        x += 15;
        y += 8;
        if (!StringUtil.isEmpty(this.title)) {
            Fonts.white.drawString(g, this.title, x, y, 4);
            y += Fonts.white.ascent + Fonts.white.descent;
        }

        for(int i = 0; i < this.items.size(); ++i) {
            MenuItem mi = (MenuItem)this.items.elementAt(i);
            // The highlight spans the panel less 8 pixels on each side and starts 2 pixels above
            // the row; the arrow is centred on the font ascent.
            if (this.cursor == i) {
                DrawUtil.fillRect(g, 4608894, (176 - this.width) / 2 + 8, y - 2, this.width - 16, this.font.ascent + 4);
                g.drawImage(GameAssets.arrowSelImage, x, y + (this.font.ascent - GameAssets.arrowSelImage.getHeight()) / 2, 0);
            }

            // Numbered labels are drawn counting from 1, while the index kept and dispatched stays
            // 0-based.
            if (this.numbered) {
                this.font.drawString(g, "" + (i + 1) + " " + mi.label, x + GameAssets.arrowSelImage.getWidth() + 2, y, 0);
            } else {
                this.font.drawString(g, mi.label, x + GameAssets.arrowSelImage.getWidth() + 2, y, 0);
            }

            y += Fonts.statWithBonus(this.font, true);
        }

        if (this.showSelect) {
            host.paintButtons(g, "SELECT", "BACK", true);
        }

    }

    public final void handleKey(int key) {
        int idx;
        if (Fonts.isUp(key, this.numbered)) {
            // The cursor wraps at both ends: up from row 0 goes to the last row, and down past the
            // last row goes back to 0.
            --this.cursor;
            if (this.cursor < 0) {
                this.cursor = (byte)(this.items.size() - 1);
            }

        } else if (Fonts.isDown(key, this.numbered)) {
            ++this.cursor;
            if (this.cursor >= this.items.size()) {
                this.cursor = 0;
            }

        } else if (Fonts.isLeft(key, this.numbered)) {
            // Left and right act only while an effect is active: they close the menu, reset the
            // effect session and set Fonts.mode to 2 for left or 0 for right.
            if (host.effect != null) {
                this.items.removeAllElements();
                host.selectList = null;
                host.effect.resetSession();
                Fonts.mode = 2;
            }

        } else if (Fonts.isRight(key, this.numbered)) {
            if (host.effect != null) {
                this.items.removeAllElements();
                host.selectList = null;
                host.effect.resetSession();
                Fonts.mode = 0;
            }

        } else {
            MenuItem mi;
            if (Fonts.isFire(key, this.numbered)) {
                // The list is emptied and detached before dispatch, so the handler runs with no
                // select list. The cursor is passed as is, so a cancel entry under the cursor is
                // dispatched like any other index.
                this.items.removeAllElements();
                host.selectList = null;
                if (host.chatPanel != null && host.chatOpen) {
                    host.chatPanel.onCommand(this.cursor);
                } else if (host.overlay != null) {
                    host.overlay.onCommand(this.cursor);
                } else if (host.panel != null) {
                    host.panel.onCommand(this.cursor);
                } else if (host.effect != null) {
                    host.effect.handleSelection(this.cursor);
                } else {
                    host.selectMenuItem(this.cursor);
                }

            } else if (Fonts.isBack(key)) {
                this.items.removeAllElements();
                host.selectList = null;
                if (host.effect != null) {
                    host.effect.resetSession();
                }

                // Back returns to the menu only when, after the session reset, neither an effect
                // nor a panel remains.
                if (host.effect == null && host.panel == null) {
                    host.returnToMenu();
                }

            } else if (this.numbered && (idx = Fonts.toDigitIndex(key)) >= 0 && idx < this.items.size()) {
                mi = (MenuItem)this.items.elementAt(idx);
                this.items.removeAllElements();
                host.selectList = null;
                if (mi != null && mi.commandId == -128) {
                    if (host.effect != null) {
                        host.effect.resetSession();
                    }

                    if (host.effect == null && host.panel == null) {
                        host.returnToMenu();
                    }

                } else if (host.chatPanel != null && host.chatOpen) {
                    host.chatPanel.onCommand((byte) idx);
                } else if (host.overlay != null) {
                    host.overlay.onCommand((byte) idx);
                } else if (host.panel != null) {
                    host.panel.onCommand((byte) idx);
                } else if (host.effect != null) {
                    host.effect.handleSelection((byte) idx);
                } else {
                    host.selectMenuItem((byte) idx);
                }
            }

        }
    }
}
