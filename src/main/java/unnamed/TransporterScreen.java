package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Displays the transporter destination selection menu.
 *
 * Destinations are shown in a scrollable list. In screen type 0 the
 * required level and cost of the highlighted destination are shown and
 * checked before the transfer is requested; in screen type 1 the
 * selection is sent to the server directly.
 */
public final class TransporterScreen extends BaseScreen 
{
	//maximum rows visible in the scrollable list without scrolling
	private byte visibleRows = 5;

	//scrollbar for navigating through the destination list
	private ScrollBar scrollBar;

	//screen type: 0=show level/cost and check them, 1=send selection directly
	private byte screenType;
	//currently highlighted destination index
	private byte selected;
	//total number of available destinations
	private byte count;
	//index of the first visible row in the scrollable list
	private byte firstRow;
	//total panel height in pixels (computed from content)
	private int height;
	//pixel height of a single list row (font ascent + descent + 4)
	private int rowHeight;
	//current scroll position in pixels
	private int scrollY;

	/**
	 * Creates the transporter menu screen with scrollable destination list.
	 * Height is computed from visible rows plus any required-level/cost footer.
	 *
	 * @param canvas     the host game canvas
	 * @param screenType 0=show level/cost, 1=send selection directly
	 */
	public TransporterScreen(GameCanvas canvas, byte screenType) 
	{
		super(canvas);
		this.screenType = screenType;

		// For example, ascent 9 and descent 2 give 15 px rows.
		this.rowHeight = Fonts.white.ascent + Fonts.white.descent + 4;

		// The border is the palette size plus 4, counted top and bottom, so 3 colours give 14 px.
		this.height = (GameAssets.paletteColors.length + 4) << 1;
		this.height += Fonts.title.ascent + Fonts.title.descent + 2;
		// Space for all five rows is reserved even when fewer destinations exist.
		this.height += this.visibleRows * this.rowHeight;

		//extra space for level/cost footer if teleporter mode
		if(this.screenType == 0)
		{
			this.height += GameAssets.bgLineImage.getHeight() + 4;
			// The footer holds the divider image plus two body-font lines.
			this.height += ((Fonts.white.ascent + Fonts.white.descent) << 1) + 4;
		}

		// Stored in a byte, so more than 127 destinations would wrap negative.
		this.count = (byte)GameState.transporters.size();

		//only show scrollbar if more destinations than visible rows
		if(this.count > this.visibleRows)
		{
			// The bar compares five visible rows against all rows. For 8 destinations at 15 px,
			// that is 75 px of 120.
			int viewportWidth = this.visibleRows * this.rowHeight;
			int totalContentWidth = this.count * this.rowHeight;
			this.scrollBar = new ScrollBar(viewportWidth, totalContentWidth);
		}

	}

	/**
	 * Renders the transporter menu with title, destination list, scrollbar,
	 * and level/cost requirements.
	 */
	public final void paint(Graphics g)
	{
		int length = 0;
		// Centre the panel vertically on the 208 px screen.
		int top = (208 - this.height) / 2;
		DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 0x43382A, 15, top, 146, this.height);

		// An empty list draws only the message and BACK. It skips the footer, which reads the
		// selected entry.
		if(GameState.transporters.isEmpty())
		{
			Fonts.white.drawString(g, "NO TRANSPORT", 88, (208 - Fonts.white.ascent) / 2, 1);
			this.host.paintButtons(g, null, "BACK", true);
			return;
		}

		//draw title label
		int y = top + (GameAssets.paletteColors.length + 4);
		Fonts.title.drawString(g, "TRANSPORTER", 15 + GameAssets.paletteColors.length + 4, y, 4);
		//advance past title to start of list rows
		y += (Fonts.title.ascent + Fonts.title.descent + 2);

		if(this.scrollBar != null)
			this.scrollBar.drawBar(g, 159 - GameAssets.paletteColors.length - GameAssets.scrollImage.getWidth(), y, this.scrollY);

		//draw visible destination rows
		for(int i = this.firstRow; i < (this.firstRow + this.visibleRows < this.count ? 
		this.firstRow + this.visibleRows : this.count); ++i)
		{

			ListEntry2 transporter = (ListEntry2)GameState.transporters.elementAt(i);
			
			if(this.selected == i)
				DrawUtil.fillRect(g, 0x46537E, 23, y, 146 - 16 - GameAssets.scrollImage.getWidth(), this.rowHeight);
			
			// Only a quarter-width slice of the icon image is drawn.
			DrawUtil.drawClippedFrame(g, GameAssets.questClassImage, 27, y + ((this.rowHeight - GameAssets.questClassImage.getHeight()) / 2), 4, (GameAssets.questClassImage.getWidth() >> 2), GameAssets.questClassImage.getHeight(), 1);
			int x = 27 + ((GameAssets.questClassImage.getWidth() >> 2) + 2);
			Fonts.white.drawString(g, transporter.label, x, y + 2, 4);
			y += this.rowHeight;

		}

		//adjust y for empty slots if fewer destinations than visible rows
		if(this.count < this.visibleRows)
			y += (this.visibleRows - this.count) * this.rowHeight;

		//footer: required level and cost values
		if(this.screenType == 0)
		{
			// The footer shows the highlighted entry: kind as the required level and count as the
			// cost.
			ListEntry2 transporter = (ListEntry2)GameState.transporters.elementAt(this.selected);
			int x = 15 + GameAssets.paletteColors.length;
			// Clip the divider to the panel interior, then restore the full screen.
			g.setClip(x, y, 176 - (x * 2), GameAssets.bgLineImage.getHeight());
			
			g.drawImage(GameAssets.bgLineImage, x, y, 0);
			g.setClip(0, 0, 176, 208);

			y += GameAssets.bgLineImage.getHeight() + 4;
			Fonts.white.drawString(g, new StringBuffer().append("REQUIRED LEVEL: ").append(transporter.kind).toString(), (x + 4), (y), 4);
			y += ( Fonts.white.ascent + Fonts.white.descent + 4);
			Fonts.white.drawString(g, "COST: ", (x + 4), (y), 4);
			x += 6;
			// Cost icons start 6 px past the width of the "COST: " label.
			x += Fonts.white.textWidth("COST: ".toCharArray());
			GameCanvas.drawNumberIcons(g, x, y + ((Fonts.white.ascent - GameAssets.moneyImages[0].getHeight()) / 2), transporter.count);
		}

		this.host.paintButtons(g, "OK", "BACK", true);

	}

	/**
	 * Handles D-pad scrolling through the destination list and A button
	 * to select a destination.
	 */
	public final void keyPressed(int keyCode)
	{
		
		if(Fonts.isUp(keyCode, false))
		{
			if(this.selected > 0)
			{
				--this.selected;
				// firstRow follows the selection, keeping it inside the five-row window.
				if(this.selected < this.firstRow)
				{
					--this.firstRow;
					// The bar moves by rowHeight * visibleRows / count per scrolled row, using
					// integer division: 15 * 5 / 8 = 9 px. Rows only scroll when count exceeds
					// visibleRows, so count is never 0 here.
					this.scrollY -= this.rowHeight * this.visibleRows / this.count;
					return;
				}
			}
		}
		else if(Fonts.isDown(keyCode, false))
		{
			if(this.selected < this.count - 1)
			{
				++this.selected;
				if(this.selected >= this.firstRow + this.visibleRows)
				{
					++this.firstRow;
					//update scroll bar to reflect new selection
					this.scrollY += this.rowHeight * this.visibleRows / this.count;
					return;
				}
			}
		}
		else if(Fonts.isFire(keyCode, false))
		{

			if(this.selected < GameState.transporters.size())
			{
				//store selected destination for server request
				GameState.listEntry2 = (ListEntry2)GameState.transporters.elementAt(this.selected);
				if(GameState.listEntry2 != null)
				{
					switch(this.screenType)
					{
						case 0:
							// Both conditions are checked locally first, with errors 14 and 15.
							// The server reports the same pair as results 3 and 4.
							if(GameState.currentScreen.level < GameState.listEntry2.kind)
							
								this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 14), (byte) 0);
							
							else if(GameState.currentScreen.stats.gold < GameState.listEntry2.count)
								
								this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 15), (byte) 0);
							
							else
								this.host.request((byte) 0, true, true, (short) 2019, GameState.serverUrl);
							
						break;
						case 1:
							// Type 1 tears down the screens, the effect and the list before
							// sending 5009.
							this.host.overlay = null;
							this.host.panel = null;
							GameState.currentScreen.refresh();

							if(this.host.effect != null)
								this.host.effect.resetSession();

							if(GameState.transporters != null)
								GameState.transporters.removeAllElements();

							this.host.returnToMenu();
							this.host.request((byte) 0, true, true, (short) 5009, GameState.serverUrl);
							
						break;

					}
					// This runs after either branch, even when a local check failed and no request
					// was sent.
					this.host.session.transferMode = 1;
					GameState.transferType = 0;
				}
				
			}
			
		}
		else if(Fonts.isBack(keyCode))
		{
			this.reset();
		}
		
	}

	/**
	 * Key release is ignored by this screen.
	 */
	public final void keyReleased(int keyCode)
	{
		
	}

	/**
	 * Menu commands are not used by this screen.
	 */
	public final void onCommand(byte commandId)
	{
		
	}

	/**
	 * Closes the screen, stops the effect and clears the selection and destination list.
	 */
	public final void reset()
	{
		//clear source screen/panel reference
		if(this.host.overlay != null)
			this.host.overlay = null;
		else
			this.host.panel = null;
		//stop the running effect
		if(this.host.effect != null)
			this.host.effect.resetSession();

		GameState.selectedItem = null;
		GameState.listEntry2 = null;

		if(GameState.transporters != null)
			GameState.transporters.removeAllElements();
		
	}

	/**
	 * No-op; transporter screen doesn't handle visibility changes.
	 */
	public final void onVisibilityChange(boolean visible)
	{
		
	}

	/**
	 * Handles server responses for the two transport requests.
	 */
	public final void onMessage(ServerRequest response, byte result)
	{
		
		if(response == null)
			return;

		switch(response.protocolId)
		{
			
			case 2019:
				switch(result)
				{
					case 1:
					
						// On success the host resets only when the reply brought a new level; this
						// screen always resets. Unlisted results are ignored.
						if(this.host.session.level != null)
							this.host.reset();
						
						this.reset();
					break;
					case 2:
						this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
					break;
					case 3:
						this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 14), (byte) 0);
					break;
					case 4:
						this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 15), (byte) 0);
					break;
				}
			break;

			case 5009:
				switch(result)
				{
					case 1:
						if(this.host.session.level != null)
							this.host.reset();	
						this.reset();
					break;
					case 2:
						this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
					break;
					case 3:
						this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 97), (byte) 0);
					break;
				}
			break;

		}
		
	}
}
