package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Character creation form, opened by CharacterSelectScreen on the 1006 reply for an empty slot.
 * The 1006 reply (GameState.stateImage and saveBuffer) is the race preview animation; a new race
 * asks 1006 again. RACE, CLASSES and SEX are picked with left/right, NICKNAME is typed. OK sends
 * request 1007 with GameState.pendingCharacter (title = nickname, maxLevel = race, power = class,
 * minLevel = sex, all 1-based); its reply adds the new character to GameState.characters and
 * returns to the list.
 */
public final class CharacterCreateScreen extends BaseScreen {

	private byte selectedRow = 0;
	private TextInput nameInput = null;
	private AnimatedSprite preview = null;

	public CharacterCreateScreen(GameCanvas host) {
		super(host);
		// The race is preset by CharacterSelectScreen; class and sex start at the first entry.
		GameState.pendingCharacter.power = 1;
		GameState.pendingCharacter.minLevel = 1;
		nameInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.pendingCharacter.title, ""), 16, (byte) 0);
		// the sprite registry starts null until a world is loaded; the preview is its first user
		EffectRenderer.clearEntries();
		preview = new AnimatedSprite(GameState.saveBuffer, GameState.stateImage);
	}

	public final void paint(Graphics g) {
		GameCanvas.paintBackground(g, (byte) 0);
		Fonts.title.drawString(g, GameText.getPromptMessage((byte) 3), 88, 3 + (14 - Fonts.title.ascent) / 2, 1);
		int x = 10 + DrawUtil.getTextWidth(Fonts.orange, GameText.creationLabels[3]);
		int y = GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 5;
		// the race preview stands in a 50 px strip above the form
		if (preview != null) {
			preview.drawFrame(g, 88, y + 45);
		}
		y += 55;
		int boxW = 176 - x - 12;
		String[] values = {
				GameText.raceNames[GameState.pendingCharacter.maxLevel - 1],
				GameText.classNames[GameState.pendingCharacter.power - 1],
				GameText.sexNames[GameState.pendingCharacter.minLevel - 1]
		};
		for (byte i = 0; i < 4; i++) {
			Fonts.orange.drawString(g, GameText.creationLabels[i], x, y + (24 - Fonts.orange.ascent) / 2, 8);
			DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, selectedRow == i ? 4345195 : 4405290, x + 2, y, boxW, 24);
			if (i < 3) {
				Fonts.yellow.drawString(g, values[i], x + 2 + boxW / 2, y + (24 - Fonts.yellow.ascent) / 2, 1);
				if (selectedRow == i) {
					// arrows on both sides of the value
					DrawUtil.drawTransformedImage(g, GameAssets.arrowSelImage, x + 6, y + (24 - GameAssets.arrowSelImage.getHeight()) / 2, DrawUtil.FLIP_HORIZONTAL);
					g.drawImage(GameAssets.arrowSelImage, x + boxW - 2 - GameAssets.arrowSelImage.getWidth(), y + (24 - GameAssets.arrowSelImage.getHeight()) / 2, 0);
				}
			} else if (selectedRow == i) {
				nameInput.paint(g, x + 2 + boxW / 2, y + (24 - Fonts.yellow.ascent) / 2, boxW - 10, 1);
			} else {
				Fonts.yellow.drawString(g, nameInput.getText(), x + 2 + boxW / 2, y + (24 - Fonts.yellow.ascent) / 2, 1);
			}
			y += 24;
		}
		if (selectedRow == 3 && nameInput.getText().length() != 0) {
			host.paintButtons(g, "OK", "CLEAR", false);
		} else {
			host.paintButtons(g, "OK", "BACK", false);
		}
	}

	public final void keyPressed(int key) {
		if (selectedRow == 3 && nameInput.handleKeyPress(key)) {
			return;
		}
		if (Fonts.isUp(key, true)) {
			if (selectedRow > 0) {
				selectedRow--;
			}
		} else if (Fonts.isDown(key, true)) {
			if (selectedRow < 3) {
				selectedRow++;
			}
		} else if (Fonts.isLeft(key, false)) {
			changeValue(-1);
		} else if (Fonts.isRight(key, false)) {
			changeValue(1);
		} else if (Fonts.isFire(key, true)) {
			GameState.pendingCharacter.title = nameInput.getText();
			if (StringUtil.isEmpty(GameState.pendingCharacter.title)) {
				host.dialog = new MessageBox(host, GameText.getValidationMessage(GameText.creationLabels[3], 0, 0, (byte) 0), (byte) 0);
				return;
			}
			host.request((byte) 0, true, true, (short) 1007, GameState.serverUrl);
		} else if (Fonts.isBack(key)) {
			reset();
		}
	}

	/** Steps the race, class or sex of the selected row, wrapping at both ends. */
	private void changeValue(int step) {
		switch (selectedRow) {
		case 0:
			GameState.pendingCharacter.maxLevel = (byte) ((GameState.pendingCharacter.maxLevel - 1 + step + GameText.raceNames.length) % GameText.raceNames.length + 1);
			host.request((byte) 0, true, true, (short) 1006, GameState.serverUrl);
			break;
		case 1:
			GameState.pendingCharacter.power = (byte) ((GameState.pendingCharacter.power - 1 + step + GameText.classNames.length) % GameText.classNames.length + 1);
			break;
		case 2:
			GameState.pendingCharacter.minLevel = (byte) ((GameState.pendingCharacter.minLevel - 1 + step + GameText.sexNames.length) % GameText.sexNames.length + 1);
			break;
		}
	}

	public final void keyReleased(int key) {
		if (selectedRow == 3) {
			nameInput.handleKeyRelease(key);
		}
	}

	public final void onCommand(byte command) {}

	/**
	 * Drops the character being created and goes back to the character list.
	 */
	public final void reset() {
		GameState.pendingCharacter = null;
		nameInput = null;
		preview = null;
		host.panel = null;
		host.panel = new CharacterSelectScreen(host);
	}

	public final void onVisibilityChange(boolean visible) {}

	public final void onMessage(ServerRequest request, byte result) {
		if (request == null) {
			return;
		}
		switch (request.protocolId) {
		case 1006:
			switch (host.pendingKey) {
			case 1:
				preview = new AnimatedSprite(GameState.saveBuffer, GameState.stateImage);
				break;
			case 2:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			}
			break;
		case 1007:
			switch (host.pendingKey) {
			case 1:
				reset();
				break;
			case 2:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			case 3:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 1), (byte) 0);
				break;
			}
			break;
		}
	}
}
