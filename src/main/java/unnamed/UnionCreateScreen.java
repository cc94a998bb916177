/*
 * Runs the union-creation form: a text input seeded from GameState.pendingUnionName, drawn under a
 * hint and a fixed 10000 cost. The fire key copies the typed name into pendingUnionName and, if it
 * is not empty, sends request 2008; onMessage turns the reply status into a message box. reset
 * clears the pending name, closes the panel and ends any host effect, and it runs on the back key
 * or on reply status 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UnionCreateScreen extends BaseScreen {

	private TextInput nameInput = null;

	public UnionCreateScreen(GameCanvas h) {
		super(h);

		// Seeds the field with a name kept from an earlier attempt, or starts it empty.
		nameInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.pendingUnionName, ""), 16, (byte) 0);
	}

	public void paint(Graphics g) {
		GameCanvas.paintBackground(g, (byte) 0);
		int barHeight = 14;

		String title = host.session.findCharacter(host.session.characterId).info.name;
		int labelY = 3 + (barHeight - Fonts.title.ascent) / 2;
		Fonts.title.drawString(g, title, 5, labelY, 4);

		int goldIconX = 171;
		int goldIconY = 3 + (barHeight - GameAssets.moneyImages[0].getHeight()) / 2;
		// Gold is drawn right-aligned against x 171 and centred in the 14-pixel bar by the gold
		// icon's height.
		GameCanvas.drawNumberIconsRight(g, goldIconX, goldIconY, GameState.currentScreen.stats.gold);

		int topY = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight();
		int padding = 5;
		int contentWidth = 156;

		int y = topY + padding;
		String info = GameText.getCreationHint((byte) 4);
		// returns the y position below the drawn text
		int textBottom = Fonts.gray.drawWrappedAt(g, info, 10, y, contentWidth, 4);
		y = textBottom + padding;

		Fonts.gray.drawString(g, "COST: ", 10, y, 4);

		int costIconX = 10 + Fonts.gray.textWidth("COST: ".toCharArray());
		int costIconY = y + (Fonts.gray.ascent - GameAssets.moneyImages[0].getHeight()) / 2;
		int cost = 10000;
		GameCanvas.drawNumberIcons(g, costIconX, costIconY, cost);

		y += padding + Fonts.gray.ascent + Fonts.gray.descent;

		String label = "UNION NAME: ";
		Fonts.gray.drawString(g, label, 10, y, 4);
		y += Fonts.gray.ascent + Fonts.gray.descent;

		int fieldHeight = 24;
		// The same four colour values as GameAssets.paletteColors, written in decimal.
		int[] palette = { 3089436, 6181442, 5851704, 3089436 };
		DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, palette, 0x0046537E, 10, y, contentWidth, fieldHeight);

		if (nameInput != null) {
			int textX = 18;
			int textY = y + (fieldHeight - Fonts.yellow.ascent) / 2;
			int textW = contentWidth - 16;
			nameInput.paint(g, textX, textY, textW, 4);
		}
		else {
			int textX = 18;
			int textY = y + (fieldHeight - Fonts.yellow.ascent) / 2;
			String name = StringUtil.orDefault(GameState.pendingUnionName, "");
			Fonts.yellow.drawString(g, name, textX, textY, 4);
		}

		String cmdLeft = "CREATE";
		String cmdRight;

		// The right button reads CLEAR while the field has text and BACK when it is empty.
		if (nameInput != null && nameInput.getText().length() != 0) cmdRight = "CLEAR";
		else cmdRight = "BACK";

		host.paintButtons(g, cmdLeft, cmdRight, false);
	}

	public void keyPressed(int keyCode) {
		// The text input sees each key first; a key it consumes never reaches the fire or back
		// handling.
		if (nameInput != null && nameInput.handleKeyPress(keyCode)) return;

		if (Fonts.isFire(keyCode, false)) {
			if (nameInput != null) GameState.pendingUnionName = nameInput.getText();

			// An empty name shows the 3-to-15 name rule and sends nothing; reply status 7 shows
			// the same message.
			if (StringUtil.isEmpty(GameState.pendingUnionName)) {
				host.dialog = new MessageBox(host, GameText.getValidationMessage("UNION NAME: ", 3, 15, (byte) 0), (byte) 0);
				return;
			}

			host.request((byte) 0, true, true, (short) 2008, GameState.serverUrl);
		}
		else if (Fonts.isBack(keyCode)) reset();
	}

	public void keyReleased(int keyCode) {
		if (nameInput != null && nameInput.handleKeyRelease(keyCode)) return;
	}

	public void onCommand(byte commandId) {}

	public void reset() {
		GameState.pendingUnionName = null;

		host.panel = null;

		if (host.effect != null) {
			host.effect.resetSession();
			host.effect = null;
		}
	}

	public void onVisibilityChange(boolean visible) {}

	/**
	 * Only protocol 2008 is handled. Status 1 shows message 70 and also resets, closing the form.
	 * Statuses 2 to 7 show a message and leave the form open with its text. Any other status does
	 * nothing.
	 */
	public void onMessage(ServerRequest request, byte messageType) {
		if (request == null) return;

		switch (request.protocolId) {
			case 2008:
				switch (messageType) {
					case 0x01:
						host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 70), (byte) 0);
						reset();
						break;
					case 0x02:
						host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
						break;
					case 0x03:
						host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 15), (byte) 0);
						break;
					case 0x04:
						host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 71), (byte) 0);
						break;
					case 0x05:
						host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 1), (byte) 0);
						break;
					case 0x06:
						host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 72), (byte) 0);
						break;
					case 0x07:
						host.dialog = new MessageBox(host, GameText.getValidationMessage("UNION NAME: ", 3, 15, (byte) 0), (byte) 0);
						break;
				}
				break;
		}
	}
}
