/*
 * Shows one server page of entries from GameState.itemEntries, with a selection and a scrolling
 * window over them, and turns keys into server requests. Paging keys and mode switches change
 * GameState.currentPage first, then request 3045 (mode 0) or 3047 (mode 1). onMessage resets the
 * window when the request succeeds and restores the page from savedIndex when it fails. The fire
 * key opens a menu built by rebuildMenu, and onCommand turns the chosen item into a request or an
 * overlay. rebuildMenu must run after any change to selected, mode or the shared list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Paged item list screen: search and buy in mode 0, put and remove own items in mode 1.
 */
public final class MarketScreen extends BaseScreen {
	/**
	 * Rebuilt in place by rebuildMenu and non-null after construction. It is empty exactly when
	 * the shared list is null or empty, which is how the fire key and paint tell the empty state
	 * apart.
	 */
	private Vector menuItems; // Menu items
	private byte mode = 0; // 0=search/buy, 1=own items
	private ScrollBar scrollBar; // Scroll indicator
	/**
	 * Pixel offset passed to scrollBar.drawBar. Each one-row scroll moves it by rowHeight *
	 * visibleRows / itemCount, truncated; with rowHeight 20, 5 visible rows and 10 entries it
	 * moves 10 pixels per step.
	 */
	private int scrollOffset;
	private int listAreaHeight;
	private int rowHeight;
	/**
	 * Cached size of the shared list. Only rebuildMenu updates it, so it lags behind the list
	 * until that method runs.
	 */
	private byte itemCount; // Total item entries
	private byte visibleRows; // Rows that fit on screen
	/**
	 * Top index of the window. keyPressed shifts it one step whenever the selection leaves the
	 * window, which keeps selected between firstVisible and firstVisible + visibleRows - 1.
	 */
	private byte firstVisible; // First visible item index
	private byte selected; // Selected item index
	private byte savedIndex = GameState.currentPage; // Page restored when a page request fails
	/**
	 * Built by rebuildMenu from the selected entry's path. paint uses it only for the selected
	 * row.
	 */
	private ScrollingText detailView; // Scrolling detail text

	/**
	 * Creates the item list screen.
	 *
	 * @param host game canvas
	 */
	public MarketScreen(GameCanvas host) {
		super(host);
		rowHeight = GameAssets.bgBagImage.getHeight();
		// The list space is 208 minus the label image height, twice the button image height, the
		// line image height and 4. visibleRows is that space floor-divided by rowHeight; for
		// example, 150 / 28 gives 5 rows.
		listAreaHeight = 208 - GameAssets.bgLabelImage.getHeight() - GameAssets.bgBtnImage.getHeight() * 2
				- GameAssets.bgLineImage.getHeight() - 4;
		visibleRows = (byte) (listAreaHeight / rowHeight);
		rebuildMenu();
	}

	@Override
	public final void paint(Graphics g) {
		host.paintSelector(g, (byte) 11, mode);

		// Title with arrows and page indicator
		int titleY = GameAssets.bgLabelImage.getHeight() + 3;
		g.drawImage(GameAssets.arrowLabelImage, 96, titleY, 0);
		DrawUtil.drawTransformedImage(g, GameAssets.arrowLabelImage, 176 - GameAssets.arrowLabelImage.getWidth(), titleY,
				DrawUtil.FLIP_HORIZONTAL);
		Fonts.yellow.drawString(g, "*", 96 + GameAssets.arrowLabelImage.getWidth() - 2,
				titleY + (GameAssets.arrowLabelImage.getHeight() - Fonts.white.ascent) / 2, 8);
		Fonts.yellow.drawString(g, "#", 178 - GameAssets.arrowLabelImage.getWidth(),
				titleY + (GameAssets.arrowLabelImage.getHeight() - Fonts.white.ascent) / 2, 4);
		Fonts.small.drawString(g, new StringBuffer().append(GameState.currentPage).append("/").append(GameState.pageCount).toString(), 136,
				titleY + (14 - Fonts.small.ascent) / 2, 1);

		// With no entries, the list, the scroll bar and the menu are skipped. The fire key then
		// opens the search screen in mode 0 or sends 3001 in mode 1.
		if (itemCount == 0) {
			// Empty state
			Fonts.gray.drawString(g, "NO ITEMS", 88, 104, 1);
			if (mode == 0) {
				host.paintButtons(g, "SEARCH", "BACK", false);
			} else {
				host.paintButtons(g, "PUT ITEM", "BACK", false);
			}
			return;
		}

		// Draw item list
		int listY = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 4;

		// Background rows
		byte row = 0;
		// All visibleRows backgrounds are drawn even when a page holds fewer entries, so the grid
		// keeps its full height.
		while (row < visibleRows) {
			DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, 5, listY + row * rowHeight, 2, GameAssets.bgBagImage.getWidth() / 2,
					GameAssets.bgBagImage.getHeight(), 0);
			DrawUtil.fillRect(g, 2958879, 5 + GameAssets.bgBagImage.getWidth() / 2 + 2,
					listY + 1 + row * rowHeight, 166 - GameAssets.scrollImage.getWidth() - GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight() - 2);
			g.setColor(3813155);
			g.drawRect(5 + GameAssets.bgBagImage.getWidth() / 2 + 1, listY + row * rowHeight, 166 - GameAssets.scrollImage.getWidth() - GameAssets.bgBagImage.getWidth() / 2 + 1,  rowHeight - 2);
			row++;
		}

		// Draw entries
		byte lastVisible = (byte) (firstVisible + visibleRows < itemCount ? (firstVisible + visibleRows) : itemCount);
		for (byte i = firstVisible; i < lastVisible; i++) {
			SpriteInfo entry = (SpriteInfo) GameState.itemEntries.elementAt(i);

			// Cell background with selection highlight
			if (selected == i) {
				DrawUtil.fillRect(g, 4608894, 6, listY + 1, GameAssets.bgBagImage.getWidth() / 2 - 2, GameAssets.bgBagImage.getHeight() - 2);
				DrawUtil.fillRect(g, 4608894, 5 + GameAssets.bgBagImage.getWidth() / 2 + 2, listY + 1,
						166 - GameAssets.scrollImage.getWidth() - GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight() - 3);
				DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, 5, listY, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 1);
			} else {
				DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, 5, listY, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);
			}

			// Item icon (left)
			if (entry.image != null) {
				g.drawImage(entry.image, 5 + (GameAssets.bgBagImage.getWidth() / 2 - entry.image.getWidth()) / 2,
						listY + (GameAssets.bgBagImage.getHeight() - entry.image.getHeight()) / 2, 0);
			}

			// Quantity
			if (entry.columns > 1) {
				Fonts.small.drawString(g, String.valueOf(entry.columns),
						5 + GameAssets.bgBagImage.getWidth() / 2 - 4, listY + GameAssets.bgBagImage.getHeight() - 4 - Fonts.small.ascent, 8);
			}

			// Description text
			if (entry.path != null) {
				// Only the selected row gets the scrolling text. Other rows have long descriptions
				// cut off by drawStringClipped.
				if (detailView != null && selected == i) {
					detailView.drawScroll(g, 5 + GameAssets.bgBagImage.getWidth() / 2 + 5, listY + 2, 166 - GameAssets.scrollImage.getWidth() - GameAssets.bgBagImage.getWidth() / 2);
				} else {
					Fonts.tierForLevel(entry.rows).drawStringClipped(g, entry.path, 5 + GameAssets.bgBagImage.getWidth() / 2 + 5,
							listY + 2, 5 + GameAssets.bgBagImage.getWidth() / 2 + 5, 166 - GameAssets.scrollImage.getWidth() - GameAssets.bgBagImage.getWidth() / 2,
							4);
				}
			}

			// Icons, owner name and time
			GameCanvas.drawNumberIcons(g, 5 + GameAssets.bgBagImage.getWidth() / 2 + 5,
					listY + GameAssets.bgBagImage.getHeight() - 2 - GameAssets.moneyImages[0].getHeight(), entry.flags);
			// An entry with an empty name is labelled YOU instead of showing an owner.
			if (!StringUtil.isEmpty(entry.name)) {
				Fonts.white.drawString(g, entry.name, 168 - GameAssets.scrollImage.getWidth(), listY + 2, 8);
			} else {
				Fonts.yellow.drawString(g, "YOU", 168 - GameAssets.scrollImage.getWidth(), listY + 2, 8);
			}

			String countText = String.valueOf(entry.originX);
			// originY picks the unit word that follows the number in originX. For example, originX
			// 3 with originY 2 gives "3 HOURS", and any other originY leaves the bare number.
			switch (entry.originY) {
			case 1:
				countText = new StringBuffer().append(countText).append(" DAYS").toString();
				break;
			case 2:
				countText = new StringBuffer().append(countText).append(" HOURS").toString();
				break;
			case 3:
				countText = new StringBuffer().append(countText).append(" MINUTES").toString();
				break;
			}
			Fonts.small.drawString(g, countText, 168 - GameAssets.scrollImage.getWidth() - 1, 
					listY + GameAssets.bgBagImage.getHeight() - 2 - Fonts.small.ascent, 8);

			// Stacks rows by rowHeight, so window row k starts at the list top plus k * rowHeight.
			listY += rowHeight;
		}

		// Scrollbar
		int menuY = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 4;
		if (scrollBar != null) {
			scrollBar.drawBar(g, 174 - GameAssets.scrollImage.getWidth(), menuY, scrollOffset);
		}

		// Buttons
		if (menuItems != null && !menuItems.isEmpty()) {
			// While an overlay is open, no button bar is painted here.
			if (host.overlay == null) {
				host.paintButtons(g, "MENU", "BACK", false);
			}
		} else if (mode == 0) {
			host.paintButtons(g, null, "BACK", false);
		} else {
			host.paintButtons(g, "PUT ITEM", "BACK", false);
		}
	}

	/**
	 * Star switches to mode 0 and pound to mode 1. Each switch starts at page 1 and keeps the old
	 * page in savedIndex, because the mode changes before the reply arrives and a failed reply
	 * restores only the page.
	 */
	public final void keyPressed(int key) {
		// Star acts only in mode 1 and pound only in mode 0, so pressing the key for the current
		// mode does nothing.
		if (Fonts.isStarCode(key)) {
			if (mode == 1) {
				savedIndex = GameState.currentPage;
				mode = 0;
				GameState.currentPage = 1;
				host.request((byte) 0, true, true, (short) 3045, GameState.serverUrl);
				return;
			}
		} else if (Fonts.isHashCode(key)) {
			if (mode == 0) {
				savedIndex = GameState.currentPage;
				mode = 1;
				GameState.currentPage = 1;
				host.request((byte) 0, true, true, (short) 3047, GameState.serverUrl);
				return;
			}
		} else if (Fonts.isOneCode(key)) {
			// Keys 1 and 3 change currentPage before sending the request, leaving savedIndex at
			// the last loaded page. For example, on page 3 pressing 3 asks for page 4, and a
			// status 2 reply sets currentPage back to 3.
			if (GameState.currentPage > 1) {
				GameState.currentPage--;
				if (mode == 0) {
					host.request((byte) 0, true, true, (short) 3045, GameState.serverUrl);
					return;
				}
				if (mode == 1) {
					host.request((byte) 0, true, true, (short) 3047, GameState.serverUrl);
					return;
				}
			}
		} else if (Fonts.isThreeCode(key)) {
			if (GameState.currentPage < GameState.pageCount) {
				GameState.currentPage++;
				if (mode == 0) {
					host.request((byte) 0, true, true, (short) 3045, GameState.serverUrl);
					return;
				}
				if (mode == 1) {
					host.request((byte) 0, true, true, (short) 3047, GameState.serverUrl);
					return;
				}
			}
		} else if (Fonts.isUp(key, false)) {
			if (selected > 0) {
				selected--;
				// Moving above the window scrolls it up one row and takes one row's share off
				// scrollOffset. rebuildMenu then rebuilds the menu and detail text for the new
				// selection.
				if (selected < firstVisible) {
					firstVisible--;
					scrollOffset -= rowHeight * visibleRows / itemCount;
				}
				rebuildMenu();
				return;
			}
		} else if (Fonts.isDown(key, false)) {
			if (selected < itemCount - 1) {
				selected++;
				// Mirrors the up key: the window shifts down once the selection reaches
				// firstVisible + visibleRows.
				if (selected >= firstVisible + visibleRows) {
					firstVisible++;
					scrollOffset += rowHeight * visibleRows / itemCount;
				}
				rebuildMenu();
				return;
			}
		} else {
			if (Fonts.isFire(key, false)) {
				if (menuItems != null && !menuItems.isEmpty()) {
					// The selected entry is stored globally before the menu opens, because
					// onCommand does nothing while spriteInfo is null.
					GameState.spriteInfo = (SpriteInfo) GameState.itemEntries.elementAt(selected);
					host.selectList = new ItemMenu(host, Fonts.white, null, menuItems, true, true);
					return;
				}
				// Only reached with an empty menu, which means the list holds no entries.
				switch (mode) {
				case 0:
					host.overlay = new SearchItemScreen(host);
					return;
				case 1:
					host.request((byte) 0, true, true, (short) 3001, GameState.serverUrl);
					break;
				}
				return;
			}
			if (Fonts.isBack(key)) {
				clearState();
			}
		}
	}

	public final void keyReleased(int key) {
	}

	/**
	 * Maps a menu index to that item's commandId. With no stored spriteInfo the command is
	 * ignored, and an index beyond the menu clears spriteInfo instead. REMOVE (-126) only opens a
	 * MessageBox with prompt 32. BUY (124) sends 3046 and PUT ITEM (38) sends 3001, and onMessage
	 * handles their replies.
	 */
	public final void onCommand(byte command) {
		if (GameState.spriteInfo == null) {
			return;
		}

		if (menuItems != null && command < menuItems.size()) {
			MenuItem item;
			switch ((item = (MenuItem) menuItems.elementAt(command)).commandId) {

			case -117:
				host.overlay = new SearchItemScreen(host);
				return;

			case -126:
				host.dialog = new MessageBox(host, GameText.getPromptMessage((byte) 32), (byte) 2);
				return;

			case -123:
				// VIEW copies the entry's frame count and delay into the 2014 fields before
				// request 2014; the item screen opens when that request succeeds.
				GameState.checkTarget = GameState.spriteInfo.frameCount;
				GameState.pendingCategory = GameState.spriteInfo.frameDelay;
				host.request((byte) 0, true, true, (short) 2014, GameState.serverUrl);
				return;

			case 124:
				host.request((byte) 0, true, true, (short) 3046, GameState.serverUrl);
				return;

			case 38:
				host.request((byte) 0, true, true, (short) 3001, GameState.serverUrl);
				return;
			}

		} else {
			GameState.spriteInfo = null;
		}
	}

	/**
	 * Resets paging to 1/1, empties the shared entry list and clears the stored selection and
	 * template. The effect's session is reset before its reference is dropped, and returnToMenu
	 * runs last, once all state is cleared.
	 */
	private void clearState() {
		host.panel = null;
		GameState.currentPage = 1;
		GameState.pageCount = 1;
		if (GameState.itemEntries != null) {
			GameState.itemEntries.removeAllElements();
		}
		GameState.spriteInfo = null;
		GameState.pendingTemplate = null;
		if (host.effect != null) {
			host.effect.resetSession();
			host.effect = null;
		}
		host.returnToMenu();
	}

	/**
	 * Resets only the scroll offset; selected and firstVisible keep their values.
	 */
	public final void reset() {
		scrollOffset = 0;
		rebuildMenu();
	}

	/**
	 * Sends request 3048 each time the screen becomes visible; hiding the screen sends nothing.
	 */
	public final void onVisibilityChange(boolean visible) {
		if (visible) {
			host.request((byte) 0, true, true, (short) 3048, GameState.serverUrl);
		}
	}

	/**
	 * Dispatches on the request id, and a status not listed under that id is ignored. A page that
	 * loads (3045 or 3047 with status 1) resets the window to the top and records the page in
	 * savedIndex, so a later failed page request can return to it.
	 */
	public final void onMessage(ServerRequest req, byte status) {
		if (req == null) {
			return;
		}

		switch (req.protocolId) {

		case (short) 3046:
			switch (status) {
			case 1:
				// Removes the entry locally rather than reloading the page. selected is clamped
				// before rebuildMenu runs, so the menu follows the new selection. Example: 6
				// entries, 5 visible rows, firstVisible 1 and selected 5 become selected 4,
				// itemCount 5, firstVisible 0 and scrollOffset 0.
				GameState.itemEntries.removeElementAt(selected);
				if (!GameState.itemEntries.isEmpty() && selected >= GameState.itemEntries.size()) {
					selected--;
				}
				rebuildMenu();
				if (firstVisible > 0 && firstVisible + visibleRows > itemCount) {
					firstVisible--;
				}
				if (itemCount > 0) {
					// Recomputed from the window position with the same per-row step that
					// keyPressed uses. The itemCount check avoids dividing by zero once the last
					// entry is gone.
					scrollOffset = firstVisible * (rowHeight * visibleRows / itemCount);
				} else {
					scrollOffset = 0;
				}
				return;
			case 2:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			case 3:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 10), (byte) 0);
				return;
			case 4:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 15), (byte) 0);
				return;
			case 5:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 63), (byte) 0);
				return;
			}
			break;

		case (short) 2014:
			switch (status) {
			case 1:
				// Opens the item screen using the fields that onCommand copied before sending
				// 2014.
				host.overlay = new ItemMakeScreen(host, (byte) 1);
				return;
			case 2:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			}
			break;

		case (short) 3045:
			switch (status) {
			case 2:
				GameState.currentPage = savedIndex;
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			case 1:
				firstVisible = 0;
				scrollOffset = 0;
				selected = 0;
				savedIndex = GameState.currentPage;
				rebuildMenu();
				return;
			}
			break;

		case (short) 3001:
			switch (status) {
			case 2:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			case 1:
				// Reached after PUT ITEM, or after fire in mode 1 on an empty list.
				host.overlay = new InventoryMenu(host, (byte) 7);
				return;
			}
			break;

		case (short) 3048:
			switch (status) {
			case 1:
				// Status 1 here performs the same local removal as status 1 for 3046.
				GameState.itemEntries.removeElementAt(selected);
				if (!GameState.itemEntries.isEmpty() && selected >= GameState.itemEntries.size()) {
					selected--;
				}
				rebuildMenu();
				if (firstVisible > 0 && firstVisible + visibleRows > itemCount) {
					firstVisible--;
				}
				if (itemCount > 0) {
					scrollOffset = firstVisible * (rowHeight * visibleRows / itemCount);
				} else {
					scrollOffset = 0;
				}
				return;
			case 2:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			case 3:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 10), (byte) 0);
				return;
			case 4:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 63), (byte) 0);
				return;
			case 5:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 64), (byte) 0);
				return;
			}
			break;

		case (short) 3047:
			switch (status) {
			case 2:
				GameState.currentPage = savedIndex;
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			case 1:
				firstVisible = 0;
				scrollOffset = 0;
				selected = 0;
				savedIndex = GameState.currentPage;
				rebuildMenu();
				return;
			}
			break;
		}
	}

	/**
	 * Reuses the vector, refreshes itemCount and creates a scroll bar only when the entries
	 * outnumber visibleRows. It reads selected, so callers must clamp selected first. An
	 * out-of-range selection leaves selectedEntry null, and then mode 0 lists only SEARCH.
	 */
	private void rebuildMenu() {
		if (menuItems == null) {
			menuItems = new Vector();
		} else {
			menuItems.removeAllElements();
		}

		if (GameState.itemEntries == null || GameState.itemEntries.isEmpty()) {
			itemCount = 0;
		} else {
			SpriteInfo selectedEntry = null;
			if (selected < GameState.itemEntries.size()) {
				selectedEntry = (SpriteInfo) GameState.itemEntries.elementAt(selected);
			}

			switch (mode) {
			case 0:
				// Menu: Search, then View and Buy for the selected entry
				menuItems.addElement(new MenuItem("SEARCH", (byte) -117, true));
				if (selectedEntry != null) {
					menuItems.addElement(new MenuItem("VIEW", (byte) -123, true));
					// With BUY left out for an entry whose height equals the main character's id,
					// the menu for that entry holds only SEARCH and VIEW.
					if (selectedEntry.height != GameState.mainCharacter.id) {
						menuItems.addElement(new MenuItem("BUY", (byte) 124, true));
					}
					detailView = new ScrollingText(Fonts.tierForLevel(selectedEntry.rows), selectedEntry.path, 176, 208);
				}
				break;

			case 1:
				// Menu: Put Item, View, Remove
				if (GameState.itemEntries == null || GameState.itemEntries.isEmpty()) {
					break;
				}
				menuItems.addElement(new MenuItem("PUT ITEM", (byte) 38, true));
				menuItems.addElement(new MenuItem("VIEW", (byte) -123, true));
				menuItems.addElement(new MenuItem("REMOVE", (byte) -126, true));
				if (selectedEntry != null) {
					detailView = new ScrollingText(Fonts.tierForLevel(selectedEntry.rows), selectedEntry.path, 176, 208);
				}
				break;
			}

			// The size is stored as a byte, so list sizes up to 127 keep their value.
			itemCount = (byte) GameState.itemEntries.size();
			// For example, 8 entries with 5 visible rows give a bar of 5 * rowHeight over 8 *
			// rowHeight. With 5 or fewer entries the bar is null, and paint draws none.
			if (itemCount > visibleRows) {
				scrollBar = new ScrollBar(visibleRows * rowHeight, itemCount * rowHeight);
				return;
			}
		}
		scrollBar = null;
	}
}
