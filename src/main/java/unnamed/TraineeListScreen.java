/*
 * Shows the entries of the session character's card for the selected profession, with server
 * paging, row selection and per-row actions. update picks one of two modes. List mode is used when
 * the screen has a slot for GameState.selectedUnit; otherwise a profession panel offers TRAIN.
 * Keys and menu commands send protocol 2003 (page), 2015 (panel TRAIN), 2016 (entry TRAIN) or 2014
 * (check), and onMessage applies each reply to gold, the list and scroll state. selectedIndex,
 * scrollOffset, scrollPixels and rowCount are shared by paint, keyPressed and onMessage and must
 * change together.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TraineeListScreen extends BaseScreen {

    public TraineeListScreen(GameCanvas host) {
        super(host);
        // Field initializers, including rowHeight and unitList, have already run by this line. The
        // list area is the 208-pixel height minus both header images and 8 pixels, divided by the
        // row height; with 20- and 4-pixel headers and 14-pixel rows, (208 - 20 - 4 - 8) / 14 = 12
        // rows.
        this.visibleRows = (208 - GameAssets.bgBtnImage.getHeight() - GameAssets.bgLineImage.getHeight() - 8) / rowHeight;
        update();
    }

	public final void paint(Graphics g) {
        GameCanvas.paintBackground(g, (byte) 2);
		int itemY;
		int y = 0;
		// The header shows the list name, the gold total at the bottom, and the page indicator
		// between arrows labelled 1 and 3. Those are the keys that page back and forward in
		// keyPressed.
		Fonts.title.drawString(g, unitList.name, 5, 3 + (14 - Fonts.title.ascent) / 2, 4);
		GameCanvas.drawNumberIconsCentered(g, 88, 208 - GameAssets.moneyImages[0].getHeight(), GameState.currentScreen.stats.gold);
		g.drawImage(GameAssets.arrowLabelImage, 141 - GameAssets.arrowLabelImage.getWidth() * 2, 3 + (14 - GameAssets.arrowLabelImage.getHeight()) / 2, 0);
		DrawUtil.drawTransformedImage(g, GameAssets.arrowLabelImage, 171 - GameAssets.arrowLabelImage.getWidth(), 3 + (14 - GameAssets.arrowLabelImage.getHeight()) / 2, DrawUtil.FLIP_HORIZONTAL);
		Fonts.yellow.drawString(g, "1", 141 - GameAssets.arrowLabelImage.getWidth() - DrawUtil.getTextWidth(Fonts.yellow, "1"), 2 + (14 - Fonts.yellow.ascent) / 2, 4);
		Fonts.yellow.drawString(g, "3", 173 - GameAssets.arrowLabelImage.getWidth(), 2 + (14 - Fonts.yellow.ascent) / 2, 4);
		Fonts.uncommon.drawString(g, String.valueOf(String.valueOf(GameState.currentPage) + "/" + String.valueOf(GameState.pageCount)), 156 - GameAssets.arrowLabelImage.getWidth(), 3 + (14 - Fonts.uncommon.ascent) / 2, 1);
		// Rows start just below the two header images plus 4 pixels.
		itemY = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 4;
		if (showingList) {
			// An empty list shows prompt 42 and only a BACK button, skipping the rows.
			if (unitList.getEntryCount() == 0) {
				Fonts.uncommon.drawWrappedAt(g, GameText.getPromptMessage((byte) 42), 5, itemY + 40, 166, 4);
				host.paintButtons(g, null, "BACK", false);
				return;
			}
			int width = 180 - 8;
			// When a scroll bar is shown, the row width shrinks by the bar's width plus 2 pixels
			// so text stays clear of it.
			if (scrollBar != null) {
				scrollBar.drawBar(g, 182 - GameAssets.scrollImage.getWidth() - 8, itemY, scrollPixels);
				width = 180 - 8 - (2 + GameAssets.scrollImage.getWidth());
			}
			int firstRow = scrollOffset;
			int visibleEnd = scrollOffset + visibleRows;
            // Only rows from scrollOffset up to visibleRows further are drawn, capped at rowCount.
            int rowEnd = (visibleEnd < rowCount) ? visibleEnd : rowCount;
            for (int i = firstRow; i < rowEnd; ++i) {
                Inventory armor;
                if ((armor = unitList.getEntry(i)) == null)
                    continue;
                // The selected row gets a highlight and its scrolling detail text. Other rows draw
                // description and level clipped, in the tier 2 font when enabled and tier 3 when
                // not.
                if (i == selectedIndex) {
                    DrawUtil.fillRect(g, 4082797, 2, itemY - Fonts.classByTier((byte) 0).spacing / 2, width, rowHeight);
                    if (detailText != null) {
                        detailText.drawScroll(g, 5, itemY, width - 6);
                    }
                } else if (armor.enabled) {
                    Fonts.classByTier((byte) 2).drawStringClipped(g, String.valueOf(armor.description) + "(" + armor.level + ")", 5, itemY, 5, width - 6, 4);
                } else {
                    Fonts.classByTier((byte) 3).drawStringClipped(g, String.valueOf(armor.description) + "(" + armor.level + ")", 5, itemY, 5, width - 6, 4);
                }
                itemY += rowHeight;
            }
            // Soft buttons are skipped while an overlay is up, and MENU appears only when
            // rebuildMenu produced options.
            if (host.overlay == null) {
                if (menuItems == null || menuItems.isEmpty()) {
                    host.paintButtons(g, null, "BACK", false);
                } else {
                    host.paintButtons(g, "MENU", "BACK", false);
                }
            }
		} else {
			// selectedUnit is 1-based, so selectedUnit - 1 picks both the profession name and the
			// icon frame.
			if (GameState.selectedUnit > 0) {
				DrawUtil.fillRect(g, 4082797, 2, itemY - Fonts.white.spacing / 2, 170 - GameAssets.scrollImage.getWidth(), Fonts.white.ascent + Fonts.white.descent);
				Fonts.white.drawString(g, GameText.professionNames[GameState.selectedUnit - 1], 5, itemY, 4);
				g.drawImage(GameAssets.bgLineImage, 0, 118, 0);
				int x = 0;
				int y2 = 118 + (GameAssets.bgLineImage.getHeight() + 2);
				DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, 5, y2, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);
				// The icon strip is split into as many equal-width frames as there are profession
				// names. The chosen frame is centred in the left half of the bag frame.
				DrawUtil.drawClippedFrame(g, GameAssets.iconSkillsImage, 5 + (GameAssets.bgBagImage.getWidth() / 2 - GameAssets.iconSkillsImage.getWidth() / GameText.professionNames.length) / 2, y2 + (GameAssets.bgBagImage.getHeight() - GameAssets.iconSkillsImage.getHeight()) / 2, GameText.professionNames.length, GameAssets.iconSkillsImage.getWidth() / GameText.professionNames.length, GameAssets.iconSkillsImage.getHeight(), GameState.selectedUnit - 1);
				Fonts.white.drawString(g, GameText.professionNames[GameState.selectedUnit - 1], 5 + GameAssets.bgBagImage.getWidth() / 2 + 2, y2, 4);
				y2 += GameAssets.bgBagImage.getHeight() + 2;
				Fonts.uncommon.drawWrappedAt(g, GameText.getProfessionDescription((byte) GameState.selectedUnit), 5, y2, 166, 4);
				host.paintButtons(g, "TRAIN", "BACK", false);
			} else {
				Fonts.uncommon.drawWrappedAt(g, GameText.getPromptMessage((byte) 42), 5, itemY + 40, 166, 4);
				host.paintButtons(g, null, "BACK", false);
			}
		}
	}

	public final void keyPressed(int k) {
		// The page number changes before the request goes out; a failed 2003 reply restores
		// savedPage.
		if (Fonts.isOneCode(k)) {
			if (GameState.currentPage > 1) {
				--GameState.currentPage;
				host.request((byte) 0, true, true, (short) 2003, GameState.serverUrl);
			}
		} else if (Fonts.isThreeCode(k)) {
			if (GameState.currentPage < GameState.pageCount) {
				++GameState.currentPage;
				host.request((byte) 0, true, true, (short) 2003, GameState.serverUrl);
			}
		} else if (Fonts.isUp(k, false)) {
			// Moving above the window scrolls one row and moves the bar by visibleRows * rowHeight
			// / rowCount in integer division. With 12 rows of 14 pixels and 30 entries, that is
			// 168 / 30 = 5 pixels.
			if (selectedIndex > 0) {
				--selectedIndex;
				if (selectedIndex < scrollOffset) {
					--scrollOffset;
					scrollPixels -= visibleRows * rowHeight / rowCount;
				}
				rebuildMenu();
			}
		} else if (Fonts.isDown(k, false)) {
			// Down is bounded by the list's entry count, and it scrolls once the selection reaches
			// scrollOffset + visibleRows.
			if (selectedIndex < unitList.getEntryCount() - 1) {
				++selectedIndex;
				if (selectedIndex >= scrollOffset + visibleRows) {
					++scrollOffset;
					scrollPixels += visibleRows * rowHeight / rowCount;
				}
				rebuildMenu();
			}
		} else if (Fonts.isFire(k, false)) {
			// Outside list mode, FIRE acts only once a profession is selected.
			if (!showingList) {
				if (GameState.selectedUnit > 0)
					host.request((byte) 0, true, true, (short) 2015, GameState.serverUrl);
			} else {
				GameState.selectedEntry = unitList.getEntry(selectedIndex);
				if (GameState.selectedEntry == null) {
					return;
				}
				// With menu options, FIRE opens them. Without options, an enabled entry with no
				// positive sortOrder sends 2016, and a disabled entry with a positive sortOrder
				// sends 2014 for it. Other combinations do nothing.
				if (menuItems != null && !menuItems.isEmpty()) {
					host.selectList = new ItemMenu(host, Fonts.yellow, null, menuItems, true, true);
				} else if (GameState.selectedEntry.enabled && GameState.selectedEntry.sortOrder <= 0) {
					host.request((byte) 0, true, true, (short) 2016, GameState.serverUrl);
				} else if (!GameState.selectedEntry.enabled && GameState.selectedEntry.sortOrder > 0) {
					GameState.checkTarget = GameState.selectedEntry.sortOrder;
					host.request((byte) 0, true, true, (short) 2014, GameState.serverUrl);
				}
			}
		} else if (Fonts.isBack(k)) {
			reset();
		}
	}

	public final void keyReleased(int k) {
	}

	/**
	 * id is a position in menuItems, mapped to an action through the item's commandId. -123 opens
	 * details, -122 sends 2016, and 31 sends the 2014 check for the entry's sortOrder.
	 */
	public final void onCommand(byte id) {
		if (GameState.selectedEntry == null)
			return;
		if (menuItems != null && id < menuItems.size()) {
			MenuItem option = (MenuItem) menuItems.elementAt(id);
			switch (option.commandId) {
			case -123:
				host.overlay = new ItemInfoScreen(host);
				return;
			case -122:
				host.request((byte) 0, true, true, (short) 2016, GameState.serverUrl);
				return;
			case 31:
				GameState.checkTarget = GameState.selectedEntry.sortOrder;
				host.request((byte) 0, true, true, (short) 2014, GameState.serverUrl);
				return;
			}
		} else {
			// An id outside the menu drops the selection.
			GameState.selectedEntry = null;
		}
	}

	/**
	 * BACK returns paging to 1 of 1, closes the host panel and clears the unit selection and
	 * entries. It also drops this screen's list and menu references.
	 */
	public final void reset() {
		GameState.currentPage = 1;
		GameState.pageCount = 1;
		host.panel = null;
		if (host.effect != null) {
			host.effect.resetSession();
		}
		unitList.clearEntries();
		GameState.selectedUnit = -1;
		unitList = null;
		if (menuItems != null) {
			menuItems.removeAllElements();
		}
		menuItems = null;
	}

	public final void onVisibilityChange(boolean visible) {
	}

	public final void onMessage(ServerRequest m, byte r) {
		if (m == null)
			return;
		switch (m.protocolId) {
		case 2003:
			switch (r) {
			case 1:
				// Recording the accepted page lets a later failed page request roll currentPage
				// back to it.
				savedPage = GameState.currentPage;
				update();
				return;
			case 2:
				GameState.currentPage = savedPage;
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			default:
				return;
			}
		case 2015:
			switch (r) {
			case 1:
				// Recording a slot for the selected unit makes findSlot succeed in update, which
				// switches the screen to list mode.
				GameState.currentScreen.addSlot(new short[] { (short) GameState.selectedUnit, 0, 375 });
				update();
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 21), (byte) 0);
				return;
			case 2:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			case 3:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 13), (byte) 0);
				return;
			case 4:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 17), (byte) 0);
				return;
			default:
				return;
			}
		case 2014:
			switch (r) {
			case 1:
				host.overlay = new ItemMakeScreen(host, (byte) 2);
				return;
			case 2:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			default:
				return;
			}
		case 2016:
			switch (r) {
			case 1:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 21), (byte) 0);
				// Gold is reduced before selectedEntry is cleared, because the cost is read from
				// it.
				GameState.currentScreen.stats.gold -= GameState.selectedEntry.value;
				GameState.selectedEntry = null;
				unitList.removeEntry(selectedIndex);
				// After removal the selection steps back when it falls past the new end, unless it
				// is already 0.
				if (selectedIndex >= unitList.getEntryCount() && selectedIndex > 0) {
					--selectedIndex;
				}
				rebuildMenu();
				rowCount = unitList.getEntryCount();
				// Scroll state is recomputed for the shorter list. For example, going from 21 to
				// 20 entries with 12 visible rows at offset 9 gives 9 + 12 > 20. The offset drops
				// to 8 and scrollPixels becomes 8 * (168 / 20) = 64 with 14-pixel rows.
				if (rowCount > visibleRows) {
					scrollBar = new ScrollBar(visibleRows * rowHeight, rowCount * rowHeight);
					if (scrollOffset > 0 && scrollOffset + visibleRows > rowCount) {
						--scrollOffset;
					}
					if (rowCount > 0) {
						scrollPixels = scrollOffset * (visibleRows * rowHeight / rowCount);
					} else {
						scrollPixels = 0;
					}
				} else {
					scrollBar = null;
					scrollOffset = 0;
					scrollPixels = 0;
				}
				return;
			case 2:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			case 3:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 18), (byte) 0);
				return;
			case 4:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 15), (byte) 0);
				return;
			case 5:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 19), (byte) 0);
				return;
			case 6:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 13), (byte) 0);
				return;
			case 7:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 20), (byte) 0);
				return;
			default:
				return;
			}
		default:
			return;
		}
	}

	/**
	 * Resets scroll and selection to the top and chooses list mode when the screen has a slot for
	 * the selected unit. A scroll bar, sized from visible and total row pixels, is built only when
	 * rows overflow the window.
	 */
	public final void update() {
		scrollOffset = 0;
		scrollPixels = 0;
		selectedIndex = 0;
		if (GameState.currentScreen.findSlot(GameState.selectedUnit) != null) {
			showingList = true;
		} else {
			showingList = false;
		}
		rowCount = unitList.getEntryCount();
		if (rowCount > visibleRows) {
			scrollBar = new ScrollBar(visibleRows * rowHeight, rowCount * rowHeight);
		} else {
			scrollBar = null;
		}
		rebuildMenu();
	}

	/**
	 * Rebuilds menuItems for the entry at selectedIndex, leaving the menu empty when there is
	 * none. In list mode VIEW is always offered, TRAIN only for enabled entries and CHECK only
	 * with a positive sortOrder.
	 */
	private void rebuildMenu() {
		if (menuItems == null) {
			menuItems = new Vector();
		} else {
			menuItems.removeAllElements();
		}
		Inventory armor;
		if ((armor = unitList.getEntry(selectedIndex)) == null) {
			return;
		}
		if (armor.enabled) {
			detailText = new ScrollingText(Fonts.classByTier((byte) 2), String.valueOf(armor.description) + "(" + armor.level + ")", 176, 208);
		} else {
			detailText = new ScrollingText(Fonts.classByTier((byte) 3), String.valueOf(armor.description) + "(" + armor.level + ")", 176, 208);
		}
		new ScrollingText(Fonts.white, armor.description, 176, 208);
		if (showingList) {
			menuItems.addElement(new MenuItem("VIEW", (byte) -123, true));
			if (armor.enabled) {
				menuItems.addElement(new MenuItem("TRAIN", (byte) -122, true));
			}
			if (armor.sortOrder > 0) {
				menuItems.addElement(new MenuItem("CHECK", (byte) 31, true));
			}
		}
	}

    /**
     * Row height is one line of the uncommon font, ascent plus descent.
     */
    private byte rowHeight = (byte) (Fonts.uncommon.ascent + Fonts.uncommon.descent);
	private Vector menuItems;
	private ScrollingText detailText;
    private int scrollPixels;
    private ScrollBar scrollBar;
    private boolean showingList;
    private int visibleRows;
    private int rowCount;
    /**
     * Entries come from the card of the session's current character, read once when the screen is
     * built.
     */
    private Card unitList = host.session.getCharacter().info;
    private int scrollOffset;
    private byte selectedIndex;
    /**
     * Holds the last page the server confirmed, used to roll back a failed page change.
     */
    private byte savedPage = GameState.currentPage;
}
