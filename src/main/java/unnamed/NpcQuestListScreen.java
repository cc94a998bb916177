/*
 * Shows a scrollable, selectable list of the session's cards in a bordered panel and lets the
 * player open one. update sizes the panel and the scroll state from the list length. paint draws
 * the window of sy rows starting at ftl. keyPressed moves the selection and keeps ftl, the
 * scroll-bar offset sh and the marquee text of the selected row in step. Choosing a row copies it
 * into GameState.currentQuest and sends request 3004 or 3007, and onMessage turns the reply code
 * into a detail overlay or an error box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NpcQuestListScreen extends BaseScreen
{
	/**
	 * Panel width and height; update recomputes h from the number of cards.
	 */
	private int w = 116;
	private int h = 160;
	
	/**
	 * sy is the number of visible rows, ty the top y of the list used to place the scroll bar, and
	 * sh the offset passed to drawBar, moved whenever ftl moves.
	 */
	private byte sy;
	private int ty;
	
	private int sh;

	/**
	 * ftl is the index of the first visible row, lcs the row height in pixels, and selected the
	 * index of the highlighted card.
	 */
	private byte ftl;
	private byte lcs;
	private byte selected = 0;
	
	private Card cards = null;
	private ScrollingText scrollingText;

	private ScrollBar scrollBar;

	public NpcQuestListScreen(GameCanvas master)
	{
		super(master);		
		// Row height is the quest icon height plus 2 pixels; it must be set before update, which
		// uses it for every size.
		lcs = (byte) (GameAssets.questImages[0].getHeight() + 2);
		cards = host.session.getCharacter().info;		
		update();
	}

	public final void onMessage(ServerRequest req, byte code)
	{
		// Replies are matched by protocol id. Code 1 means success, the other listed codes map to
		// error texts, and codes not listed are ignored.
		if(req == null) return;
		switch(req.protocolId)
		{
		case 3004:
			switch(code) {
			case 1:
				// Success for request 3004 opens the detail overlay in mode 1, while 3007 below
				// opens it in mode 3.
				host.overlay = new QuestDetailPanel(host, (byte) 1, true);
				break;
			case 2:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			case 3:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 8), (byte) 0);
				break;
			}
			break;
		case 3007:
			switch(code) {
			case 1:
				host.overlay = new QuestDetailPanel(host, (byte) 3, false);
				break;
			case 2:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			case 3:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 9), (byte) 0);
				break;
			case 4:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 10), (byte) 0);
				break;
			case 5:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 11), (byte) 0);
				break;
			}				
			break;
		}
	}

	public final void onCommand(byte index)
	{
	}

	public final void reset()
	{
		// Drops the card list and stops any running effect. If an overlay is open it closes that
		// overlay; otherwise it clears the host panel.
		cards = null;
		
		if(host.effect != null) host.effect.resetSession();
		
		if(host.overlay != null) {
			host.overlay = null;
		}
		else {
			host.panel = null;
		}
	}

	public final void paint(Graphics g)
	{
		// The text column starts 8 pixels inside the centred panel: with w 116 that is (176 - 116)
		// / 2 + 8 = 38.
		int x = (176 - w) / 2 + 8;
		int y = (208 - h) / 2 + GameAssets.paletteColors.length + 2;

		DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, ( 176 - w ) / 2 , ( 208 - h ) / 2, w, h);
		
		host.paintButtons(g, "VIEW", "BACK", true);

		Fonts.title.drawString(g, cards.name, x, y, 4);
		y += Fonts.title.ascent + Fonts.title.descent;

		if(cards.getUnionCount() > 0) {
			int wd = w - GameAssets.paletteColors.length * 2;
			if(scrollBar != null) wd -= (4 - GameAssets.scrollImage.getWidth());
			
			// The highlight bar sits at the selected row's offset from the first visible row and
			// is narrowed when a scroll bar takes the right edge.
			if(scrollBar != null)
				DrawUtil.fillRect(g, 4608894, (176 - w) / 2 + GameAssets.paletteColors.length, y + (lcs * (selected - ftl)), wd - 4 - GameAssets.scrollImage.getHeight(), lcs);
			else
				DrawUtil.fillRect(g, 4608894, (176 - w) / 2 + GameAssets.paletteColors.length, y + (lcs * (selected - ftl)), wd, lcs);

			// Draws at most sy rows starting at ftl and stops at the end of the list.
			for(byte i = ftl; i < (ftl + sy < cards.getUnionCount() ? ftl + sy : cards.getUnionCount()); i++)
			{
				UnionData card = cards.getUnion(i);
				String title = card.title;
				// The text font is chosen by how far the card level is from the current screen
				// level.
				TextFont f = Fonts.rangeClassOf((byte) (card.rank - GameState.currentScreen.level));

				switch(card.state) {
				case 1:
					g.drawImage(GameAssets.questImages[0], x, y + 1, 0);
					break;
				case 2:
					g.drawImage(GameAssets.questImages[1], x, y + 1, 0);
					break;
				case 3:
					g.drawImage(GameAssets.questImages[2], x, y + 1, 0);
					break;
				default:
					break;
				}
				
				// Only the selected row uses the marquee text; the other rows are clipped to the
				// column width.
				if(this.selected == i ) {
					if(scrollingText != null) {
						scrollingText.drawScroll(g, x + 12, y + (GameAssets.questImages[0].getHeight() - f.ascent) / 2, wd - 20);
					}
					else {
						f.drawStringClipped(g, new StringBuffer().append(i + 1).append(". ").append(title).toString(), x + 12, y + (GameAssets.questImages[0].getHeight() - f.ascent) / 2, x + 12, wd - 20, 4);
					}
				}
				else {
					f.drawStringClipped(g, new StringBuffer().append(i + 1).append(". ").append(title).toString(), x + 12, y + (GameAssets.questImages[0].getHeight() - f.ascent) / 2, x + 12, wd - 20, 4);
				}
				
				y += lcs;
			}
		}

		if(scrollBar != null)
			scrollBar.drawBar(g, (176 + w) / 2 - GameAssets.paletteColors.length - 4 - GameAssets.scrollImage.getHeight(), ty, sh);
	}

	public final void update()
	{
		// Header height: border and padding above and below plus one title line.
		int y = (GameAssets.paletteColors.length + 2) * 2 + (Fonts.title.ascent + Fonts.title.descent);
		// Up to five cards keep a five-row panel. More than ten cap the panel at ten rows and add
		// a scroll bar over the full list height, e.g. 12 cards with lcs 14 show 140 of 168
		// pixels. In between, the panel fits the list exactly.
		if(cards.getUnionCount() <= 5) {
			h = y + 5 * lcs;
		}
		else if(cards.getUnionCount() > 10) {
			h = y + 10 * lcs;
			scrollBar = new ScrollBar(10 * lcs, cards.getUnionCount() * lcs);
		}
		else {
			h = y + cards.getUnionCount() * lcs;
		}
		
		if(cards.getUnionCount() >= 10) sy = 10;
		else sy = (byte)cards.getUnionCount();
		
		ty = (208 - h) / 2 + (GameAssets.paletteColors.length + 2) + (Fonts.title.ascent + Fonts.title.descent);
		
		// keep the selection inside the list after it shrank
		if(selected >= cards.getUnionCount() && selected > 0) {
			selected = (byte)(cards.getUnionCount() - 1);
			if(selected < ftl) {
				ftl--;
				sh -= lcs * sy / cards.getUnionCount();			
			}
		}
		
		// Rebuilds the marquee text for the selected card, numbered from 1 as in paint.
		UnionData card = cards.getUnion(selected);
		
		if(card != null) {
			String title = card.title;
			TextFont f = Fonts.rangeClassOf((byte) (card.rank - GameState.currentScreen.level));
			scrollingText = new ScrollingText(f, new StringBuffer().append(selected + 1).append(". ").append(title).toString(), 176 , 208);
		}
	}
	
	public final void onVisibilityChange(boolean visibility)
	{

	}

	public final void keyPressed(int key)
	{
		if(Fonts.isUp(key, false))
		{
			if(selected > 0) {
				selected--;
				UnionData card = cards.getUnion(selected);
				String title = card.title;
				TextFont f = Fonts.rangeClassOf((byte) (card.rank - GameState.currentScreen.level));
				scrollingText = new ScrollingText(f, new StringBuffer().append(selected + 1).append(". ").append(title).toString(), 176, 208);
				// Scrolling up one row also moves the bar offset by lcs * sy / size: lcs 14, sy 10
				// and 20 cards give 7 pixels per row.
				if(selected < ftl) {
					ftl--;
					sh -= lcs * sy / cards.getUnionCount();
				}
			}
			else return;
		}
		else if(Fonts.isDown(key, false))
		{
			if(selected < cards.getUnionCount() - 1) {
				selected++;
				UnionData card = cards.getUnion(selected);
				String title = card.title;
				TextFont f = Fonts.rangeClassOf((byte) (card.rank - GameState.currentScreen.level));
				scrollingText = new ScrollingText(f, new StringBuffer().append(selected + 1).append(". ").append(title).toString(), 176, 208);
				// The window advances once the selection passes the last visible row.
				if(selected >= ftl + sy) {
					ftl++;
					sh += lcs * sy / cards.getUnionCount();
				}
			}
			else return;
		}
		else if(Fonts.isFire(key, false))
		{
			UnionData card = cards.getUnion(selected);
			if(card != null)
			{
				// Any earlier selection has its lists cleared before it is replaced.
				if(GameState.currentQuest != null) {
					GameState.currentQuest.clearLists();
					GameState.currentQuest = null;
				}
				GameState.currentQuest = new UnionData();
				GameState.currentQuest.id = card.id;
				GameState.currentQuest.title = card.title;
				GameState.currentQuest.rank = card.rank;

				// Type 1 sends request 3004 and types 2 and 3 send 3007, both with the union name;
				// the reply comes back through onMessage. Other types send nothing.
				switch(card.state)
				{
				case 1:
					host.request((byte)0, true, true, (short) 3004, GameState.serverUrl);
					return;
				case 2:
				case 3:
					host.request((byte)0, true, true, (short) 3007, GameState.serverUrl);
					return;
				}
			}
		}
		else if(Fonts.isBack(key))
		{
			// The back key closes this screen through reset.
			reset();
		}
	}

	public final void keyReleased(int key)
	{

	}
}
