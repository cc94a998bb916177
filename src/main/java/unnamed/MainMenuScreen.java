package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Displays the 6x3 hotkey slot grid. Each cell may hold an item or a costume;
 * the first and last columns also show fixed icons.
 */
public final class MainMenuScreen extends BaseScreen 
{

	//grid column index constants
	private static final byte COL_DEFEND 		= 0;
	private static final byte COL_DEFAULT		= 1; //first column the cursor can reach
	private static final byte COL_ESCAPE 		= 5;
	//grid row index constants
	private static final byte ROW_FIELD_MENU 	= 0;
	//server response message indices
	private static final byte MSG_SUCCESS 	= 1;
	/**
	 * onMessage reacts only to these two results; any other result code leaves the screen
	 * unchanged.
	 */
	private static final byte MSG_FAILED	= 2;


	//repeat state for the scroll keys
	private ItemDetailPanel itemDetailPanel;
	//vertical scroll offset
	private int textOffset;
	//true while scrolling down is allowed
	private boolean revertText = true;
	//true once the item list has been loaded from the server
	private boolean itemRemoved;
	//true once the spell list has been loaded from the server
	private boolean spellSet;
	//cached menu items for the per-cell context menu
	private Vector optionList;
	//deferred action after dialog: 0=remove, 1=set item, 2=set spell
	private byte dialogAction;
	//current screen mode (0=field menu, 1 or 2=hotkey assignment)
	private byte mode;


	/**
	 * Creates the hotkey grid screen for the given game canvas.
	 *
	 * @param canvas the host game canvas
	 * @param mode   screen mode (0=field menu, 1 or 2=hotkey assignment)
	 */
	public MainMenuScreen(GameCanvas canvas, byte mode) 
	{
		super(canvas);
		this.itemDetailPanel = null;
		this.mode = mode;

		this.itemDetailPanel = new ItemDetailPanel();

		// Only field mode starts with no selection; hotkey modes keep whatever item and costume
		// were already selected.
		if (this.mode == 0) {
			GameState.selectedItem = null;
			GameState.selectedArmor  = null;
		}

		// Cursor is [column, row]. It starts at column 1, row 0 because columns 0 and 5 hold fixed
		// icons and keyPressed never moves the cursor onto them.
		GameState.cursor = new byte[2];
		GameState.cursor[0] = 1;
		GameState.cursor[1] = 0;

		GameAssets.bgLineImage.getHeight();
		GameAssets.bgBtnImage.getHeight();
	}

	/**
	 * Resets the scrolling text state to its initial position.
	 */
	private void resetScroll()
	{
		this.revertText = true;
		this.textOffset = 0;
	}

	/**
	 * Renders the grid background, populated slots, item icons, counts
	 * and the soft key labels for the current mode.
	 */
	public final void paint(Graphics g)
	{
		this.host.paintSelector(g, (byte) 7, (byte) 0);

		final int PADDING = 4;
		// The grid starts below the stacked label, button and line images, plus 4 px of padding.
		int gridTop = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() +
		GameAssets.bgLineImage.getHeight() + PADDING;

		//grid of bag cells
		for(byte row = 0; row < 3; row++)
		{
			for(byte col = 0; col < 6; col++)
			{
				// Each cell is half the bag image wide and is shifted 2 px left. With a 60 px
				// image, cells are 30 px wide and column 5 starts at x = 148.
				int cellX = col * GameAssets.bgBagImage.getWidth() / 2 - 2;
				// Rows are a fixed 35 px apart, whatever the bag image height.
				int cellY = gridTop + row * 35;
				int cellW = GameAssets.bgBagImage.getWidth() / 2;
				int cellH = GameAssets.bgBagImage.getHeight();

				//highlight the currently selected cell
				if(GameState.cursor[0] == col && GameState.cursor[1] == row)
					DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, cellX, cellY, 2,
					cellW, cellH, 1);
				else
					DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, cellX, cellY, 2,
					cellW, cellH, 0);

				//fixed icons for the first and last columns
				if(col == COL_DEFEND)
				{
					int iconX = cellX + (cellW - GameAssets.iconAttackImage.getWidth()) / 2;
					int iconY = cellY + (cellH - GameAssets.iconAttackImage.getHeight()) / 2;
					g.drawImage(GameAssets.iconAttackImage, iconX, iconY, 0);
					g.setClip(cellX, cellY, cellW, cellH);
					// The blank image is drawn clipped to the cell so it cannot spill into the
					// neighbouring cells.
					g.drawImage(GameAssets.blankImage, cellX, cellY, 0);
				}
				if(col == COL_ESCAPE)
				{
					int iconX = cellX + (cellW - GameAssets.iconEscapeImage.getWidth()) / 2;
					int iconY = cellY + (cellH - GameAssets.iconEscapeImage.getHeight()) / 2;
					g.drawImage(GameAssets.iconEscapeImage, iconX, iconY, 0);
					g.setClip(cellX, cellY, cellW, cellH);
					g.drawImage(GameAssets.blankImage, cellX, cellY, 0);
				}

				// Restore the full 176x208 clip before drawing the cell contents or the next cell.
				// Otherwise they would be cut to this fixed-icon cell.
				g.setClip(0, 0, 176, 208);

				//item in this cell?
				Graphic spell = findSpell(col, row);
				// An item wins over a costume in the same cell; the costume is only looked up when
				// no item matches.
				if(spell != null)
				{
					if(spell.icon != null)
					{
						int itemX = cellX + (cellW - spell.icon.getWidth()) / 2;
						int itemY = cellY + (cellH - spell.icon.getHeight()) / 2;
						g.drawImage(spell.icon, itemX, itemY, 0);
					}
					// The count is drawn even when the item has no graphic, inset by PADDING from
					// the cell's bottom right.
					Fonts.small.drawString(g, String.valueOf(spell.rank), cellX + cellW - PADDING,
					cellY + cellH - PADDING - Fonts.small.ascent, 8);
				}
				else
				{
					//costume in this cell?
					SpriteTemplate costume = findItem(col, row);
					if(costume != null && costume.image != null)
					{
						int itemX = cellX + (cellW - costume.image.getWidth()) / 2;
						int itemY = cellY + (cellH - costume.image.getHeight()) / 2;
						g.drawImage(costume.image, itemX, itemY, 0);
					}
				}
			}
		}

		//mode-specific soft key labels
		switch(this.mode)
		{
			case 0: //field mode
				// In field mode the soft keys are hidden while an overlay is open.
				if(this.host.overlay == null)
					this.host.paintButtons(g, "MENU", "BACK", false);
			break;
			case 1: //hotkey mode
			case 2:
				this.host.paintButtons(g, "HOTKEY", "BACK", false);
			break;
		}

	}

	/**
	 * Handles D-pad navigation and A/B button input.
	 */
	public final void keyPressed(int key)
	{

		if(Fonts.isStarCode(key))
		{
			this.itemDetailPanel.scroll(true);
			if(this.textOffset < 0)
			{
				// Each press moves the text one metricsFont line back toward the top. For example,
				// ascent 10 plus descent 3 moves it 13 px.
				this.textOffset += Fonts.red.ascent + Fonts.red.descent;
				this.revertText = true;
			}

			// Clamp so the offset never rises above 0.
			if(this.textOffset > 0)
			{
				this.textOffset = 0;
				return;
			}

		}
		else if(Fonts.isHashCode(key))
		{
			this.itemDetailPanel.scroll(false);
			if(this.revertText)
			{
				// Scrolling down makes the offset more negative by one line per press.
				this.textOffset -= Fonts.red.ascent + Fonts.red.descent;
				return;
			}

		}
		else if(Fonts.isLeft(key, false))
		{
			//prefer to move left within the current row
			if(GameState.cursor[0] > COL_DEFAULT)
			{
				// The cursor stops at COL_DEFAULT, so column 0 is never selectable.
				--GameState.cursor[0];
				// Any cell change restarts key repeat and puts the text back at the top.
				this.itemDetailPanel.reset();
				this.resetScroll();
				return;
			}
			//wrap to the rightmost cell in the row above
			if(GameState.cursor[1] > ROW_FIELD_MENU)
			{
				// Wrap to column 4, the last selectable column; column 5 is never reached.
				GameState.cursor[0] = 4;
				--GameState.cursor[1];
				this.itemDetailPanel.reset();
				this.resetScroll();
				return;
			}
		}
		else if(Fonts.isRight(key, false))
		{
			//prefer to move right within the current row
			if(GameState.cursor[0] < 4)
			{
				++GameState.cursor[0];
				this.itemDetailPanel.reset();
				this.resetScroll();
				return;
			}
			//wrap to the leftmost cell in the row below
			if(GameState.cursor[1] < 2)
			{
				// Wrap to the first selectable column of the next row.
				GameState.cursor[0] = COL_DEFAULT;
				++GameState.cursor[1];
				this.itemDetailPanel.reset();
				this.resetScroll();
				return;
			}
		}
		else if(Fonts.isUp(key, false))
		{
			// Vertical moves do not wrap; rows stay within 0 to 2.
			if(GameState.cursor[1] > ROW_FIELD_MENU)
			{
				--GameState.cursor[1];
				this.itemDetailPanel.reset();
				this.resetScroll();
				return;
			}
		}
		else if(Fonts.isDown(key, false))
		{
			if(GameState.cursor[1] < 2)
			{
				++GameState.cursor[1];
				this.itemDetailPanel.reset();
				this.resetScroll();
				return;
			}
		}
		else if(Fonts.isFire(key, false))
		{
			switch (this.mode) 
			{

				case 0: //field mode
					// Same precedence as paint: the item is taken first and the costume only when
					// the cell has no item. Both stay null for an empty cell.
					GameState.selectedItem = this.findSpell(GameState.cursor[0], GameState.cursor[1]);
					if(GameState.selectedItem == null)
						GameState.selectedArmor = this.findItem(GameState.cursor[0], GameState.cursor[1]);
					// buildMenu fills optionList, which the new ItemMenu shows and onCommand later
					// indexes.
					this.buildMenu();
					this.host.selectList = new ItemMenu(this.host, Fonts.white, null, this.optionList, true, true);

				break;

				case 1: //hotkey mode
				case 2:
					// Hotkey modes send the assignment at once; the outcome arrives in onMessage
					// under 3028.
					this.host.request((byte) 0, true, true, (short) 3028, GameState.serverUrl);
				break;
			}
			return;
		}
		else if(Fonts.isBack(key))
		{
			this.reset();
		}
	}

	/**
	 * Key release is ignored by this screen.
	 */
	public final void keyReleased(int key)
	{
		
	}

	/**
	 * Processes context menu selections: VIEW, REMOVE, SET SPELL, SET ITEM.
	 */
	public final void onCommand(byte command)
	{
		// With no menu, or an index past its end, the command is cancelled and the selection
		// dropped.
		if(this.optionList == null || command >= this.optionList.size())
		{
			GameState.selectedItem = null;
			GameState.selectedArmor  = null;
			return;
		}

		// The command is a position in optionList. Dispatch goes by commandId because positions
		// shift when VIEW and REMOVE are absent.
		MenuItem menuItem = (MenuItem)this.optionList.elementAt(command);
		switch(menuItem.commandId)
		{
			case -123: //VIEW
				if(GameState.selectedItem != null)
				{
					this.host.overlay = new ItemMakeScreen(this.host, (byte) 1);
				}
				else if(GameState.selectedArmor  != null)
				{
					this.host.overlay = new MissionDetailScreen(this.host);
				}
			break;

			case -126: //REMOVE (confirm via dialog)
				if(GameState.selectedItem != null || GameState.selectedArmor  != null)
				{
					// dialogAction tells onVisibilityChange which follow-up to run once the dialog
					// is dismissed.
					this.dialogAction = 0;
					this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 20), (byte) 2);
				}
			break;

			case -115: //SET ITEM
				// An occupied cell asks for confirmation before it is reassigned.
				if(GameState.selectedItem != null || GameState.selectedArmor  != null)
				{
					this.dialogAction = 1;
					this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 19), (byte) 2);
				}
				else if(this.itemRemoved)
				{
					GameState.selectedItem = null;
					GameState.selectedArmor  = null;
					this.host.overlay = new InventoryMenu(this.host, (byte) 4);
				}
				else
				{
					GameState.selectedItem = null;
					GameState.selectedArmor  = null;
					// On first use the list is requested; the 3001 success reply opens the
					// inventory.
					this.host.request((byte) 0, true, true, (short) 3001, GameState.serverUrl);
				}
			break;

			case -114: //SET SPELL
				if(GameState.selectedItem != null || GameState.selectedArmor  != null)
				{
					this.dialogAction = 2;
					this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 19), (byte) 2);
				}
				else if(this.spellSet)
				{
					GameState.selectedItem = null;
					GameState.selectedArmor  = null;
					this.host.overlay = new SpellListScreen(this.host, (byte) 1);
				}
				else
				{
					GameState.selectedItem = null;
					GameState.selectedArmor  = null;
					GameState.skillPage = 2;
					this.host.request((byte) 0, true, true, (short) 3014, GameState.serverUrl);
				}
			break;
		}

	}

	/**
	 * Cleans up all screen resources and closes the screen.
	 */
	public final void reset()
	{
		switch (this.mode) 
		{
			case 0: //field mode
				// Closes the innermost layer: the overlay if one is open, otherwise the panel,
				// which also returns to the menu.
				if(this.host.overlay != null)
					this.host.overlay = null;
				else if(this.host.panel != null)
				{
					this.host.panel = null;
					this.host.returnToMenu();
				}
				// paint and keyPressed index GameState.cursor, so this screen must not be painted
				// or receive keys after reset.
				GameState.cursor = null;

				// Lists are emptied in place rather than replaced.
				if(GameState.itemList != null)
					GameState.itemList.removeAllElements();
				if(GameState.armors  != null)
					GameState.armors.removeAllElements();
				GameState.selectedItem = null;
				GameState.selectedArmor  = null;

				// Only field mode also clears the current screen and its selections.
				GameState.currentScreen.refresh();
				GameState.currentScreen.clearSprites();
			break;

			case 1: //hotkey mode
			case 2:
				if(this.host.overlay != null)
					this.host.overlay = null;
				else if(this.host.panel != null)
				{
					this.host.panel = null;
					this.host.returnToMenu();
				}
				GameState.cursor = null;

				if(GameState.itemList != null)
					GameState.itemList.removeAllElements();
				if(GameState.armors  != null)
					GameState.armors.removeAllElements();
				GameState.selectedItem = null;
				GameState.selectedArmor  = null;
			break;

		}

		this.resetScroll();
		this.itemDetailPanel.reset();
		// keyPressed dereferences itemDetailPanel, so no key may reach this screen after reset.
		this.itemDetailPanel = null;
	}

	/**
	 * Triggers the deferred action after a dialog is confirmed.
	 */
	public final void onVisibilityChange(boolean visible)
	{
		// Only becoming visible runs the follow-up stored in dialogAction by onCommand.
		if(!visible)
			return;
		switch(this.dialogAction)
		{
			case 0: //REMOVE item/costume
				this.host.request((byte) 0, true, true, (short) 3029, GameState.serverUrl);
			break;

			case 1: //SET ITEM
				if(this.itemRemoved)
				{
					GameState.selectedItem = null;
					GameState.selectedArmor  = null;
					this.host.overlay = new InventoryMenu(this.host, (byte) 4);
				}
				else
				{
					this.host.request((byte) 0, true, true, (short) 3001, GameState.serverUrl);
				}
			break;

			case 2: //SET SPELL
				if(this.spellSet)
				{
					GameState.selectedItem = null;
					GameState.selectedArmor  = null;
					this.host.overlay = new SpellListScreen(this.host, (byte) 1);
				}
				else
				{
					GameState.skillPage = 2;
					this.host.request((byte) 0, true, true, (short) 3014, GameState.serverUrl);
				}
			break;
		}
	}

	/**
	 * Handles server responses for hotkey assignment, list loading and slot removal.
	 */
	public final void onMessage(ServerRequest response, byte result)
	{
		if(response == null)
			return;

		switch (response.protocolId) 
		{

			case 3028: //hotkey assignment
				switch(result)
				{
					case MSG_SUCCESS:
						// reset runs first. It leaves host.dialog alone, so the message created
						// next survives it.
						this.reset();
						this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 42), (byte) 0);
					break;
					case MSG_FAILED:
						this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
					break;
				}
			break;

			case 3014: //spell list loaded
				switch(result)
				{
					case MSG_SUCCESS:
						// Cache flag: later SET SPELL commands open the list without asking the
						// server again.
						this.spellSet = true;
						GameState.selectedItem = null;
						GameState.selectedArmor  = null;
						this.host.overlay = new SpellListScreen(this.host, (byte) 1);
					break;
					case MSG_FAILED:
						this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
					break;
				}
			break;
			
			case 3029: //slot cleared
				switch(result)
				{
					case MSG_SUCCESS:
						if(GameState.selectedItem != null)
						{
							// The cell is freed locally only after the server confirms.
							GameState.itemList.removeElement(GameState.selectedItem);

							// When the item list is cached, the cached entry is marked unassigned.
							// -1 matches no column or row, so findSpell never places it.
							if(this.itemRemoved)
							{
								Graphic item = GameState.currentScreen.findItemAt(GameState.cursor[0], GameState.cursor[1]);
								if(item != null && item.effectHandle != null)
								{
									item.effectHandle.quality = -1;
									item.effectHandle.type = -1;
								}
							}

						}
						else if(GameState.selectedArmor  != null)
						{
							GameState.armors.removeElement(GameState.selectedArmor );

							if(this.spellSet)
							{
								// The cached costume is matched by width and given -1 in the same
								// way, so findItem no longer places it.
								SpriteTemplate armor = GameState.currentScreen.findSprite(GameState.selectedArmor.width);
								if(armor != null)
								{
									armor.layer = -1;
									armor.palette = -1;
								}
							}

						}

						// The selection is cleared whichever kind was removed.
						GameState.selectedItem = null;
						GameState.selectedArmor  = null;
					break;
					case MSG_FAILED:
						this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
					break;
				}
			break;

			case 3001: //item list loaded
				switch(result)
				{
					case MSG_SUCCESS:
						// Cache flag: later SET ITEM commands open the inventory without asking
						// the server again.
						this.itemRemoved = true;
						GameState.selectedItem = null;
						GameState.selectedArmor  = null;
						this.host.overlay = new InventoryMenu(this.host, (byte) 4);
					break;
					case MSG_FAILED:
						this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
					break;
				}
			break;
		}

	}

	/**
	 * Finds the item assigned to the specified grid cell, if any.
	 */
	private static Graphic findSpell(byte col, byte row)
	{
		
		// A null or empty list means no item in any cell.
		if(GameState.itemList != null && !GameState.itemList.isEmpty())
		{
			for(int k = 0; k < GameState.itemList.size(); k++)
			{
				Graphic item = (Graphic)GameState.itemList.elementAt(k);
				ItemData itemData;
				// Entries without itemData are never placed on the grid.
				if((itemData = item.effectHandle) == null)
					continue;
				// quality holds the column and type the row. If two entries share a cell, the
				// first in the list wins.
				if(itemData.quality == col &&
				itemData.type == row)
					return item;
			}
			return null;
		}
		return null;
		
	}

	/**
	 * Finds the costume assigned to the specified grid cell, if any.
	 */
	private static SpriteTemplate findItem(byte col, byte row)
	{
		
		if(GameState.armors  != null && !GameState.armors .isEmpty())
		{
			for(int k = 0; k < GameState.armors .size(); k++)
			{
				SpriteTemplate costume = (SpriteTemplate)GameState.armors .elementAt(k);
				// layer holds the column and palette the row; the first match wins.
				if(costume.layer == col &&
				costume.palette == row)
					return costume;
			}
			return null;
		}
		return null;
		
	}

	/**
	 * Builds the context menu for the currently selected item/costume.
	 */
	private void buildMenu()
	{
		
		// The same Vector is reused across selections.
		if(this.optionList == null)
			this.optionList = new Vector();
		else
			this.optionList.removeAllElements();
		// VIEW and REMOVE appear only for an occupied cell, and always first. SET SPELL and SET
		// ITEM always come last, and onCommand relies on this order.
		if(GameState.selectedItem != null)
		{
			this.optionList.addElement(new MenuItem("VIEW", (byte) -123, true));
			this.optionList.addElement(new MenuItem("REMOVE", (byte) -126, true));
		}
		else if(GameState.selectedArmor  != null)
		{
			this.optionList.addElement(new MenuItem("VIEW", (byte) -123, true));
			this.optionList.addElement(new MenuItem("REMOVE", (byte) -126, true));
		}
		this.optionList.addElement(new MenuItem("SET SPELL", (byte) -114, true));
		this.optionList.addElement(new MenuItem("SET ITEM", (byte) -115, true));
		
	}
}
