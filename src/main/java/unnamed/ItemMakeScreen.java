/*
 * Shows a centered panel for GameState.selectedItem in one mode, with a heading and soft-key
 * labels for that mode, an optional count selector and the item preview drawn by ItemTooltip.
 * Right and left change the selected count, fire sends a server request whose protocol id depends
 * on the mode, and onMessage handles the reply by protocol id and result code. The selected item
 * is read by paint, the key handlers and the success replies, and reset clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Item crafting/trade/shop screen. Shows an item preview and
 * requests the appropriate action (buy, sell, drop, trade, etc.).
 */
public final class ItemMakeScreen extends BaseScreen {

	/**
	 * Panel size in pixels on the 176 by 208 screen that the constructor and paint assume.
	 */
	private int panelWidth = 166;
	private int panelHeight = 168;
	/**
	 * Picks the heading, buttons, fire action and count limits: 2 can make, 3 made, 4 and 9 buy, 5
	 * sell, 6 drop, 7 trade, 8 mail.
	 */
	private byte mode;
	private ItemTooltip itemListView = null;
	private int startY;
	private int footerY;
	/**
	 * Set only in mode 3 when GameState.hasBonus is on; element 1 is printed after prompt text 47.
	 */
	private short[] madeItemInfo;

	public ItemMakeScreen(GameCanvas host, byte mode) {
		super(host);
		this.mode = mode;
		itemListView = new ItemTooltip();
		// Top of the heading text: with the 168-pixel panel, (208 - 168) / 2 + 10 = 30.
		startY = (208 - panelHeight) / 2 + 10;
		// Top of the 28-pixel count strip: the panel bottom 188, minus the palette length, minus
		// 26, so 162 minus that length.
		footerY = (208 + panelHeight) / 2 - GameAssets.paletteColors.length - 26;
		if (this.mode == ((byte) 3) && GameState.hasBonus) {
			madeItemInfo = GameState.currentScreen.findSlot(GameState.skillGradeId);
		}
	}

	public final void paint(Graphics graphics) {
		GameCanvas.paintCenteredFrame(graphics, panelWidth, panelHeight);
		int h = 0;
		this.host.paintButtons(graphics, null, "BACK", false);
		// With the default panel these give 13 and 30, so the headings share startY's top edge.
		int textX = (176 - panelWidth) / 2 + 8;
		int textY = (208 - panelHeight) / 2 + 10;
		// h collects the heading height so the preview starts below it; a mode with no case leaves
		// it at 0.
		switch (this.mode) {
		case 2:
			Fonts.white.drawString(graphics, "YOU CAN MAKE THIS ITEM:", textX, textY, 4);
			this.host.paintButtons(graphics, null, "BACK", false);
			h = Fonts.white.ascent + Fonts.white.descent;
			break;
		case 3:
			// With a bonus, a title line comes first and the made-item heading moves down one line
			// height, so h ends at two lines.
			if (madeItemInfo != null) {
				Fonts.title
						.drawString(graphics,
								new StringBuffer().append(GameText.getPromptMessage((byte) 47))
										.append(madeItemInfo[1]).append(".").toString(),
								textX, textY, 4);
				h = Fonts.white.ascent + Fonts.white.descent;
			}
			Fonts.white.drawString(graphics, "YOU HAVE MADE THIS ITEM:", textX, textY + h, 4);
			h += Fonts.white.ascent + Fonts.white.descent;
			this.host.paintButtons(graphics, null, "BACK", false);
			break;
		case 4:
		case 9:
			Fonts.white.drawString(graphics, "YOU WANT TO BUY THIS ITEM:", textX, textY, 4);
			this.host.paintButtons(graphics, "BUY", "BACK", false);
			h = Fonts.white.ascent + Fonts.white.descent;
			break;
		case 5:
			Fonts.white.drawString(graphics, "YOU WANT TO SELL THIS ITEM:", textX, textY, 4);
			this.host.paintButtons(graphics, "SELL", "BACK", false);
			h = Fonts.white.ascent + Fonts.white.descent;
			break;
		case 6:
			Fonts.white.drawString(graphics, "YOU WANT TO DROP THIS ITEM:", textX, textY, 4);
			this.host.paintButtons(graphics, "GIVE UP", "BACK", false);
			h = Fonts.white.ascent + Fonts.white.descent;
			break;
		case 7:
			Fonts.white.drawString(graphics, "YOU WANT TO TRADE THIS ITEM:", textX, textY, 4);
			this.host.paintButtons(graphics, "PUT", "BACK", false);
			h = Fonts.white.ascent + Fonts.white.descent;
			break;
		case 8:
			Fonts.white.drawString(graphics, "YOU WANT TO MAIL THIS ITEM:", textX, textY, 4);
			this.host.paintButtons(graphics, "PUT", "BACK", false);
			h = Fonts.white.ascent + Fonts.white.descent;
			break;
		}
		// The count selector appears only in modes 4 to 9 and only when rank is above 1, since a
		// single unit leaves nothing to choose.
		if ((this.mode == ((byte) 4) || this.mode == ((byte) 5) || this.mode == ((byte) 6)
				|| this.mode == ((byte) 7) || this.mode == ((byte) 8) || this.mode == ((byte) 9))
				&& GameState.selectedItem.rank > 1) {
			// Half of the 176-pixel screen width; the arrows sit 25 pixels to either side, at 63
			// and 113, each centered in the 28-pixel strip.
			int centerX = 88;

			Fonts.yellow.drawString(graphics, String.valueOf(GameState.selectedItem.selectedCount), centerX,
					footerY + (28 - Fonts.yellow.ascent) / 2, 1);
			// The same arrow image, flipped horizontally, serves as the left arrow, with its right
			// edge at x 63.
			DrawUtil.drawTransformedImage(graphics, GameAssets.arrowSelImage,
					63 - GameAssets.arrowSelImage.getWidth(),
					footerY + (28 - GameAssets.arrowSelImage.getHeight()) / 2, DrawUtil.FLIP_HORIZONTAL);
			graphics.drawImage(GameAssets.arrowSelImage, 113,
					footerY + (28 - GameAssets.arrowSelImage.getHeight()) / 2, 0);
		}
		// The preview starts 2 pixels right of the heading text, at x 15, and fills from startY +
		// h down to the count strip.
		int itemX = (176 - panelWidth) / 2 + 10;
		this.itemListView.render(this.host, graphics, GameState.selectedItem, itemX, startY + h, footerY);
	}

	public final void keyPressed(int k) {
		if (Fonts.isBack(k)) {
			reset();
			return;
		}
		if (Fonts.isUp(k, false)) {
			itemListView.scroll(true);
			return;
		} else if (Fonts.isDown(k, false)) {
			itemListView.scroll(false);
			return;
		} else if (!Fonts.isLeft(k, false)) {
			if (Fonts.isRight(k, false)) {
				// Every mode caps the count at rank, the number of units in stock or in the bag.
				if (this.mode == ((byte) 4) || this.mode == ((byte) 9)) {
					if (GameState.selectedItem.selectedCount < GameState.selectedItem.rank) {
						GameState.selectedItem.selectedCount = (short) (GameState.selectedItem.selectedCount + 1);
					}
				} else if ((this.mode == ((byte) 5) || this.mode == ((byte) 6) || this.mode == ((byte) 7)
						|| this.mode == ((byte) 8)) && GameState.selectedItem.selectedCount < GameState.selectedItem.rank) {
					GameState.selectedItem.selectedCount = (short) (GameState.selectedItem.selectedCount + 1);
				}
			} else if (Fonts.isFire(k, false)) {
				// Modes 2 and 3 have no case, so fire does nothing in them; every request uses the
				// same flags and server URL, and only the protocol id differs.
				switch (mode) {
				case 4:
					host.request((byte) 0, true, true, (short) 2006, GameState.serverUrl);
					break;
				case 5:
					host.request((byte) 0, true, true, (short) 5003, GameState.serverUrl);
					break;
				case 6:
					host.request((byte) 0, true, true, (short) 5002, GameState.serverUrl);
					break;
				case 7:
					// FlagSaveData writes this flag, and on read it loads the character kind only
					// when the flag equals 1.
					GameState.replyFlag = 1;
					host.request((byte) 0, true, true, (short) 3033, GameState.serverUrl);
					break;
				case 8:
					// Mailing sends no request: the item is attached to the player before reset
					// clears GameState.selectedItem, so the player keeps the reference.
					GameState.player.item = GameState.selectedItem;
					reset();
					break;
				case 9:
					host.request((byte) 0, true, true, (short) 2021, GameState.serverUrl);
					break;
				}
			}
		} else if (this.mode == ((byte) 4) || this.mode == ((byte) 5) || this.mode == ((byte) 6)
				|| this.mode == ((byte) 7) || this.mode == ((byte) 8) || this.mode == ((byte) 9)) {
			// Left lowers the count but never below 1, in modes 4 to 9 only.
			if (GameState.selectedItem.selectedCount > 1) {
				GameState.selectedItem.selectedCount = (short) (GameState.selectedItem.selectedCount - 1);
			}
		}
	}

	public final void keyReleased(int keyCode) {
	}

	public final void onCommand(byte cmd) {
	}

	/**
	 * Closes only the topmost host layer, checked from the secondary overlay down to the panel,
	 * then drops the selected item and the preview and clears hasBonus.
	 */
	public final void reset() {
		if (this.host.secondaryOverlay != null) {
			this.host.secondaryOverlay = null;
		} else if (this.host.overlay != null) {
			this.host.overlay = null;
		} else if (this.host.panel != null) {
			this.host.panel = null;
		}
		GameState.selectedItem = null;
		itemListView.reset();
		this.itemListView = null;
		// Cleared so that the next mode-3 screen shows no bonus title unless hasBonus is set
		// again.
		GameState.hasBonus = false;
	}

	public final void onVisibilityChange(boolean visible) {
	}

	public final void onMessage(ServerRequest request, byte code) {
		if (request == null) {
			return;
		}

		// Code 1 applies the result and resets; the other listed codes only open a message box and
		// leave the screen open for another try or Back, and unlisted codes do nothing.
		switch (request.protocolId) {
		case 2006:
			switch (code) {
			case 1:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 32), (byte) 0);
				// This deduction must run before reset, which nulls selectedItem: with a unit
				// value of 50 and a count of 3, gold drops by 150.
				GameState.currentScreen.stats.gold -= GameState.selectedItem.minValue
						* GameState.selectedItem.selectedCount;
				reset();
				return;
			case 2:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			case 3:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 10), (byte) 0);
				return;
			case 4:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 15), (byte) 0);
				return;
			default:
				break;
			}
			return;
		case 2021:
			switch (code) {
			case 1:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 32), (byte) 0);
				// The second buy kind charges maxValue per unit from bloodCoin, so 20 times 4
				// units takes 80.
				GameState.currentScreen.stats.bloodCoin -= GameState.selectedItem.maxValue
						* GameState.selectedItem.selectedCount;
				reset();
				return;
			case 2:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			case 3:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 10), (byte) 0);
				return;
			case 4:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 15), (byte) 0);
				return;
			default:
				break;
			}
			return;
		case 3033:
			switch (code) {
			case 1:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 54), (byte) 0);
				GameState.trade.addItem(GameState.selectedItem);
				reset();
				return;
			case 2:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			case 3:
				this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 24), (byte) 0);
				return;
			case 4:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 46), (byte) 0);
				return;
			case 5:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 47), (byte) 0);
				return;
			case 6:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 48), (byte) 0);
				return;
			case 7:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 34), (byte) 0);
				return;
			default:
				break;
			}
			return;
		case 5002:
			switch (code) {
			case 1:
				// Removes the given count of the item at its level, then reset closes the topmost
				// layer, so the checks below see the layer that remains and refresh it if it is an
				// InventoryMenu.
				GameState.currentScreen.consumeItem(GameState.selectedItem.level, GameState.selectedItem.selectedCount, true);
				reset();
				if (this.host.overlay != null && this.host.overlay instanceof InventoryMenu) {
					this.host.overlay.update();
					return;
				} else if (this.host.panel != null && this.host.panel instanceof InventoryMenu) {
					this.host.panel.update();
					return;
				} else {
					return;
				}
			case 2:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			case 3:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 33), (byte) 0);
				return;
			case 4:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 34), (byte) 0);
				return;
			case 5:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 35), (byte) 0);
				return;
			default:
				break;
			}
			return;
		case 5003:
			switch (code) {
			case 1:
				// Selling uses the same removal and inventory refresh as dropping; only the
				// message for code 5 differs.
				GameState.currentScreen.consumeItem(GameState.selectedItem.level, GameState.selectedItem.selectedCount, true);
				reset();
				if (this.host.overlay != null && this.host.overlay instanceof InventoryMenu) {
					this.host.overlay.update();
					return;
				} else if (this.host.panel != null && this.host.panel instanceof InventoryMenu) {
					this.host.panel.update();
					return;
				} else {
					return;
				}
			case 2:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			case 3:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 33), (byte) 0);
				return;
			case 4:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 34), (byte) 0);
				return;
			case 5:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 36), (byte) 0);
				return;
			default:
				break;
			}
		}
	}
}
