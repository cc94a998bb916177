/*
 * Shows the recipes of one profession slot as a scrollable list, with a selector for switching
 * slots, a bar with page and progress text, and an options menu that can view, make, check or
 * enchant the highlighted entry. Key presses move the slot or the cursor, and menu commands send
 * numbered server requests. onMessage applies each reply, and update rebuilds the row count,
 * scroll bar, detail panel and menu from the loaded entries. State is shared through GameState:
 * skillGradeId and currentPage name the slot and page being fetched, selectedEntry is the entry
 * the menu acts on, and recipeData is the current slot array, whose index 0 is the profession id.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Recipe screen listing the entries of the selected profession recipe.
 */
public final class RecipeScreen extends BaseScreen {

	/**
	 * The slot index must be resolved before loadRecipe reads it, and rowHeight and visibleRows
	 * must be set before update, because update sizes the scroll bar from both.
	 */
	public RecipeScreen(GameCanvas canvas) {
		super(canvas);
		selectedRecipe = GameState.currentScreen
				.indexOfSlot(GameState.skillGradeId);
		GameState.currentScreen.getSlotCount();
		loadRecipe();
		rowHeight = (byte) (Fonts.rankByScore(0).ascent + 4);
		// Rows fit into the 208 px height left after two button bars, the label bar, the line
		// image and 8 px of padding; for example, with images of 20, 16 and 2 px and a rowHeight
		// of 14, (208-40-16-2-8)/14 gives 10 rows.
		visibleRows = (byte) ((208 - 2 * GameAssets.bgBtnImage.getHeight() - GameAssets.bgLabelImage
				.getHeight() - GameAssets.bgLineImage.getHeight() - 8) / rowHeight);
		update();
	}

	/**
	 * Options for the highlighted entry, rebuilt by update; a non-empty list also makes the left
	 * soft key show MENU.
	 */
	private Vector items;
	private ScrollingText detailPanel;
	private ScrollBar scrollBar;
	/**
	 * scrollTop is the first visible row; rowCount is the entry count cast to a byte.
	 */
	private byte scrollTop, visibleRows, rowCount;
	/**
	 * Pixel position handed to the scroll bar, moved by one fixed step each time the window
	 * scrolls a row.
	 */
	private int scrollOffset;
	private short[] recipeData;
	private byte selectedRecipe, cursor, rowHeight;
	/**
	 * Page of the last successful 3015 load, restored when a later load fails.
	 */
	private byte lastSelected = GameState.currentPage;
	/**
	 * Set by a successful 3001 reply, so later enchant commands open the inventory menu without
	 * asking the server again.
	 */
	private boolean enchantPending;

	public final void paint(Graphics g) {
		// draw recipe selector
		host.paintSelector(g, (byte) 2, selectedRecipe);

		// draw recipe info bar
		int y = GameAssets.bgLabelImage.getHeight() + 3;
		// Arrow tabs sit at both ends of the bar, the right one mirrored, and carry the '*' and
		// '#' labels.
		g.drawImage(GameAssets.arrowLabelImage, 126, y, 0);
		DrawUtil.drawTransformedImage(g, GameAssets.arrowLabelImage, 176
				- GameAssets.arrowLabelImage.getWidth(), y,
				DrawUtil.FLIP_HORIZONTAL);
		Fonts.yellow.drawString(g, "*", 126
				+ GameAssets.arrowLabelImage.getWidth() - 2, y
				+ (GameAssets.arrowLabelImage.getHeight() - Fonts.white.ascent)
				/ 2, Graphics.RIGHT);
		Fonts.yellow.drawString(g, "#", 178 - GameAssets.arrowLabelImage
				.getWidth(), y
				+ (GameAssets.arrowLabelImage.getHeight() - Fonts.white.ascent)
				/ 2, Graphics.LEFT);
		Fonts.orange.drawString(g, new StringBuffer().append(GameState.currentPage)
				.append("/").append(GameState.pageCount).toString(), 151,
				y + (14 - Fonts.orange.ascent) / 2, Graphics.HCENTER);
		// The progress text starts 2 px past the width of the profession name, which is indexed
		// from recipeData[0]-1, so profession ids start at 1.
		String progress = new StringBuffer().append(recipeData[1]).append("/")
				.append(recipeData[2]).toString();
		Fonts.yellow.drawString(
				g,
				progress,
				5 + Fonts.orange.textWidth(GameText.professionNames[recipeData[0] - 1]
						.toCharArray()) + 2, y + (14 - Fonts.orange.ascent)
						/ 2, Graphics.LEFT);

		// draw list
		if (rowCount == 0) {
			Fonts.orange.drawString(g, "NO SKILL", 88, 104 - Fonts.orange.ascent,
					Graphics.HCENTER);
			host.paintButtons(g, null, "BACK", false);
		} else {
			y += GameAssets.bgBtnImage.getHeight() + 4;
			int textRight = 166;
			if (scrollBar != null) {
				scrollBar.drawBar(g, 174 - GameAssets.scrollImage.getWidth(),
						y - 2, scrollOffset);
				textRight -= GameAssets.scrollImage.getWidth();
			}
			// Draws at most visibleRows rows, stopping early at rowCount when the window reaches
			// the end of the list.
			for (byte i = scrollTop; i < (scrollTop + visibleRows < rowCount ? scrollTop
					+ visibleRows
					: rowCount); ++i) {
				Inventory entry = GameState.currentScreen.getEntry(i);
				// The gap between the profession's points and the entry's required points picks the row font.
				int levelGap = recipeData[1] - entry.level;
				// The cursor row gets a highlight bar and the scrolling detail text; every other
				// row gets clipped plain text.
				if (i == cursor) {
					DrawUtil.fillRect(g, 4082797, 2, y - 1, 170
							- GameAssets.scrollImage.getWidth(), rowHeight);
					if (detailPanel != null) {
						detailPanel.drawScroll(g, 5, y, textRight);
					}
				} else {
					// The font depends on how far the profession points exceed the entry's level;
					// a gap of zero uses the same font that sets rowHeight.
					Fonts.rankByScore(levelGap).drawStringClipped(g, entry.description, 5, y, 5,
							textRight, Graphics.LEFT);
				}
				y += rowHeight;
			}

			// draw soft key hints
			if (host.overlay == null) {
				// MENU takes priority; ENCHANT or no left key is only the fallback when the
				// options list is empty.
				if (items != null && !items.isEmpty()) {
					host.paintButtons(g, "MENU", "BACK", false);
				} else {
					if (recipeData[0] == 9) {
						host.paintButtons(g, "ENCHANT", "BACK", false);
					} else {
						host.paintButtons(g, null, "BACK", false);
					}
				}
			}
		}

	}

	/**
	 * Key handler.
	 */
	public final void keyPressed(int key) {
		// selectedRecipe and skillGradeId change before the 3015 request is answered; a failed
		// reply rolls both back from recipeData, which still holds the old slot.
		if (Fonts.isOneCode(key)) {
			if (selectedRecipe > 0) {
				--selectedRecipe;
				GameState.currentPage = 1;
				short[] recipe;
				GameState.skillGradeId = ((byte) (recipe = GameState.currentScreen
						.getSlot(selectedRecipe))[0]);
				host.request((byte) 0, true, true, (short) 3015,
						GameState.serverUrl);
			}
		} else if (Fonts.isThreeCode(key)) {
			if (selectedRecipe < GameState.currentScreen.getSlotCount() - 1) {
				++selectedRecipe;
				GameState.currentPage = 1;
				short[] recipe;
				GameState.skillGradeId = ((byte) (recipe = GameState.currentScreen
						.getSlot(selectedRecipe))[0]);
				host.request((byte) 0, true, true, (short) 3015,
						GameState.serverUrl);
			}
		} else if (Fonts.isUp(key, false)) {
			if (cursor > 0) {
				--cursor;
				if (cursor < scrollTop) {
					--scrollTop;
					// Each scroll moves the bar by rowHeight*visibleRows/rowCount using integer
					// division; for example, 14*10/20 gives 7 px per row.
					scrollOffset -= rowHeight * visibleRows / rowCount;
				}
				updateDetail();
			}
		} else if (Fonts.isDown(key, false)) {
			if (cursor < rowCount - 1) {
				++cursor;
				if (cursor >= scrollTop + visibleRows) {
					++scrollTop;
					scrollOffset += rowHeight * visibleRows / rowCount;
				}
				updateDetail();
			}
		} else if (Fonts.isFire(key, false)) {
			// The entry is stored before the menu opens, so onCommand can act on it later.
			GameState.selectedEntry = GameState.currentScreen.getEntry(cursor);
			if (items != null && !items.isEmpty()) {
				host.selectList = new ItemMenu(host, Fonts.white, null, items,
						true, true);
			}
		} else if (Fonts.isBack(key)) {
			reset();
		}
	}

	public final void keyReleased(int key) {
	}

	public final void onVisibilityChange(boolean visible) {
	}

	/**
	 * Overlay menu option selected callback.
	 */
	public final void onCommand(byte index) {
		// Indexes outside the options list clear the selection instead of running a command.
		if (GameState.selectedEntry == null) {
			return;
		}
		if (items != null && index < items.size()) {
			MenuItem item = (MenuItem) items.elementAt(index);
			switch (item.commandId) {
			case -123:
				host.overlay = new ItemInfoScreen(host);
				break;
			case -112:
				// Enchant
				if (hasIngredients()) {
					if (enchantPending) {
						host.overlay = new InventoryMenu(host, (byte) 9);
					} else {
						host.request((byte) 0, true, true, (short) 3001,
								GameState.serverUrl);
					}
				} else {
					host.dialog = new MessageBox(host,
							GameText.getErrorMessage((byte) 22), (byte) 0);
				}
				break;
			case -121:
				// Make
				if (hasIngredients()) {
					host.request((byte) 0, true, true, (short) 3016,
							GameState.serverUrl);
				} else {
					host.dialog = new MessageBox(host,
							GameText.getErrorMessage((byte) 22), (byte) 0);
				}
				break;
			case 31:
				// Check sends the entry's sortOrder as the target of request 2014.
				GameState.checkTarget = GameState.selectedEntry.sortOrder;
				host.request((byte) 0, true, true, (short) 2014,
						GameState.serverUrl);
				break;
			}
		} else {
			GameState.selectedEntry = null;
		}
	}

	/**
	 * Refresh detail panel from current selection.
	 */
	private void updateDetail() {
		// A null entry keeps the previous detail panel rather than clearing it.
		Inventory entry = GameState.currentScreen.getEntry(cursor);
		if (entry != null) {
			detailPanel = new ScrollingText(Fonts.orange, entry.description,
					176, 208);
		}
	}

	/**
	 * Resets the shared paging and item list, clears the screen's entries and returns to the menu,
	 * then drops the local list, scroll bar, recipe data and detail panel.
	 */
	public final void reset() {
		GameState.currentPage = 1;
		GameState.pageCount = 1;
		if (GameState.itemList != null) {
			GameState.itemList.removeAllElements();
		}
		GameState.itemList = null;
		GameState.currentScreen.clearEntries();
		GameState.currentScreen.refresh();
		host.returnToMenu();
		host.panel = null;
		if (items != null) {
			items.removeAllElements();
		}
		items = null;
		scrollBar = null;
		recipeData = null;
		detailPanel = null;
	}

	/**
	 * Server response callback.
	 */
	public final void onMessage(ServerRequest request, byte result) {
		if (request == null) {
			return;
		}
		switch (request.protocolId) {
		case 2014:
			switch (result) {
			case 1:
				host.overlay = new ItemMakeScreen(host, (byte) 2);
				break;
			case 2:
				host.dialog = new MessageBox(host,
						GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			}
			break;
		case 3016:
			switch (result) {
			case 1:
				// A bonus reply adds bonusAmount to the profession points shown in the progress
				// text.
				if (GameState.hasBonus) {
					recipeData[1] += GameState.bonusAmount;
					GameState.skillGradeId = (byte) recipeData[0];
				}
				// decrement material count
				removeMaterials();
				host.overlay = new ItemMakeScreen(host, (byte) 3);
				break;
			case 2:
				host.dialog = new MessageBox(host,
						GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			case 3:
				host.dialog = new MessageBox(host,
						GameText.getErrorMessage((byte) 22), (byte) 0);
				break;
			case 4:
				host.dialog = new MessageBox(host,
						GameText.getErrorMessage((byte) 10), (byte) 0);
				break;
			case 5:
				host.dialog = new MessageBox(host,
						GameText.getErrorMessage((byte) 23), (byte) 0);
				break;
			}
			break;
		case 3015:
			switch (result) {
			case 1:
				// A successful slot load restarts the cursor and scroll at the top and records the
				// page for later rollback.
				cursor = 0;
				scrollTop = 0;
				scrollOffset = 0;
				lastSelected = GameState.currentPage;
				loadRecipe();
				update();
				break;
			case 2:
				// loadRecipe has not run yet, so recipeData still describes the previous slot, and
				// the id and index are restored from it.
				GameState.currentPage = lastSelected;
				GameState.skillGradeId = (byte) recipeData[0];
				selectedRecipe = GameState.currentScreen
						.indexOfSlot(GameState.skillGradeId);
				host.dialog = new MessageBox(host,
						GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			}
			break;
		case 3001:
			switch (result) {
			case 1:
				enchantPending = true;
				host.overlay = new InventoryMenu(host, (byte) 9);
				break;
			case 2:
				host.dialog = new MessageBox(host,
						GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			}
			break;
		}
	}

	/**
	 * Rebuild the row count, scroll bar, detail panel and option menu.
	 */
	public final void update() {
		rowCount = (byte) GameState.currentScreen.getEntryCount();
		// A scroll bar exists only when there are more entries than visible rows; paint narrows
		// the text to make room for it.
		if (rowCount > visibleRows) {
			scrollBar = new ScrollBar(visibleRows * rowHeight, rowCount
					* rowHeight);
		} else {
			scrollBar = null;
		}

		updateDetail();

		// options menu
		if (items == null) {
			items = new Vector();
		} else {
			items.removeAllElements();
		}
		// VIEW is added for every non-empty list; profession 9 adds ENCHANT, professions 4 to 8
		// add MAKE and CHECK, and other professions get only VIEW.
		if (GameState.currentScreen.getEntryCount() > 0) {
			items.addElement(new MenuItem("VIEW", (byte) -123, true));
			if (recipeData[0] == 9) {
				items.addElement(new MenuItem("ENCHANT", (byte) -112, true));
			} else {
				if (recipeData[0] >= 4 && recipeData[0] <= 8) {
					items.addElement(new MenuItem("MAKE", (byte) -121, true));
					items.addElement(new MenuItem("CHECK", (byte) 31, true));
				}
			}
		}
	}

	/**
	 * Load the data of the selected recipe.
	 */
	private void loadRecipe() {
		recipeData = GameState.currentScreen.getSlot(selectedRecipe);
	}

	/**
	 * Return the owned count of the item with the given id.
	 */
	private static int getSkillLevel(int itemId) {
		// A linear search over the screen's owned items; an id that is not found counts as 0
		// owned, and the first match wins.
		for (int i = 0; i < GameState.currentScreen.getItemCount(); ++i) {
			Graphic item;
			if ((item = GameState.currentScreen.getItem(i)).id == itemId) {
				return item.rank;
			}
		}
		return 0;
	}

	/**
	 * Check recipe ingredient counts against owned counts.
	 */
	private boolean hasIngredients() {
		// Each material's rank is its required count; the method fails at the first shortfall and
		// succeeds for an entry with no materials.
		for (int i = 0; i < GameState.selectedEntry.size(); ++i) {
			Graphic material;
			int owned = getSkillLevel((material = GameState.selectedEntry.getItem(i)).id);
			if (material.rank > owned) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Decrement material counts for fulfilled recipe.
	 */
	private static void removeMaterials() {
		// Every owned item whose id matches a material is reduced by the required count, so
		// duplicate ids are each reduced.
		for (int i = 0; i < GameState.selectedEntry.size(); ++i) {
			Graphic material = GameState.selectedEntry.getItem(i);
			for (int j = 0; j < GameState.currentScreen.getItemCount(); ++j) {
				Graphic item = GameState.currentScreen.getItem(j);
				if (material.id == item.id) {
					item.rank -= material.rank;
				}
			}
		}

	}
}
