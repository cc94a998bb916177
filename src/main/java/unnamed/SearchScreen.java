package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Player search opened over PlayerListScreen. The typed name goes into GameState.searchSettings[0]
 * and the player list (3026) is requested again from page 1; on success the list is rebuilt from
 * the new page. The other two search settings keep the defaults the 3026 request writes for them.
 */
public final class SearchScreen extends BaseScreen {
	private TextInput textInput;

	public SearchScreen(GameCanvas host)
	{
		super(host);
		// searchSettings is shared in GameState, so the last search is shown again. Layout: [0]
		// name, [1] and [2] left to the request's defaults.
		if (GameState.searchSettings == null)
			GameState.searchSettings = new String[3];
		this.textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.searchSettings[0], ""), 20, (byte) 0);
	}

	public final void paint(Graphics g)
	{
		GameCanvas.paintBackground(g, (byte) 0);
		Fonts.title.drawString(g, "SEARCH", 88, 3 + ((14 - Fonts.title.ascent) / 2), 1);
		int fieldX = 5 + Fonts.orange.textWidth("Name:".toCharArray());
		int rowY = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 5;
		Fonts.orange.drawString(g, "Name:", fieldX, rowY + ((30 - Fonts.orange.ascent) / 2), 8);
		DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894, fieldX + 2, rowY, 176 - fieldX - 7, 24);
		this.textInput.paint(g, fieldX + 12, rowY + ((24 - Fonts.yellow.ascent) / 2), 176 - fieldX - 27, 4);
		if (this.textInput.getText().length() > 0) {
			this.host.paintButtons(g, "SEARCH", "CLEAR", false);
		} else {
			this.host.paintButtons(g, "SEARCH", "BACK", false);
		}
	}

	public final void keyPressed(int keyCode)
	{
		// The text input gets each key first (CLEAR deletes a character there).
		if (this.textInput.handleKeyPress(keyCode))
			return;
		if (Fonts.isFire(keyCode, false)) {
			GameState.searchSettings[0] = this.textInput.getText();
			// A new search starts again from the first page; its answer arrives in onMessage.
			GameState.currentPage = 1;
			this.host.request((byte) 0, true, true, (short) 3026, GameState.serverUrl);
		} else if (Fonts.isBack(keyCode)) {
			reset();
		}
	}

	public final void keyReleased(int keyCode)
	{
		this.textInput.handleKeyRelease(keyCode);
	}

	public final void onCommand(byte commandId)
	{
	}

	/**
	 * Closes only this overlay; the player list under it stays.
	 */
	public final void reset()
	{
		this.host.overlay = null;
	}

	public final void onVisibilityChange(boolean visible)
	{
	}

	public final void onMessage(ServerRequest request, byte result)
	{
		if (request == null)
			return;
		switch (request.protocolId) {
		case 3026:
			switch (result) {
			case 1:
				// The list is built again, so its row count and paging follow the new page.
				reset();
				this.host.panel = new PlayerListScreen(this.host);
				return;
			case 2:
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			default:
				return;
			}
		default:
			return;
		}
	}
}
