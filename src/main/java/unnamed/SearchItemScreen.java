/*
 * Item search form with four fields moved between by left/right: name text, a two-slot level
 * range, a class selector and a quality selector. Values live in the shared GameState.stringArr (0
 * name, 1 and 2 level bounds, 3 class index with -1 for the last class, 4 quality index), so they
 * survive the screen. One TextInput at a time edits the name or the current level slot and is
 * written back when focus leaves it; up/down switch level slots or cycle selectors. Fire sends
 * request 3045, whose success may swap the panel for a MarketScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SearchItemScreen extends BaseScreen {
	/**
	 * Null while the class or quality field has focus, after moving right onto field 2; painting
	 * then falls back to the stored strings.
	 */
	private TextInput textInput;
	private String[] searchCategories = null;
	private String[] searchQualities = null;
	/**
	 * Focused field: 0 name, 1 level, 2 class, 3 quality; left/right keep it within 0 to 3.
	 */
	private byte activeField;
	/**
	 * Which level bound the editor holds in field 1: 0 for stringArr[1], 1 for stringArr[2].
	 */
	private byte levelSlot;
	private byte activeCategory = 0;
	private byte activeQuality = 0;

	public SearchItemScreen(GameCanvas uiRoot)
	{
		super(uiRoot);
		this.textInput = null;
		this.searchCategories = new String[]{"ALL", "EXPENDABLE", "EQUIPMENT", "METERIAL", "QUEST TRIGGER", "OTHER"};
		this.searchQualities = new String[]{"ALL", "INFERIOR", "NORMAL", "EXCELLENT", "ADVANCED", "EPIC"};
		// The array is created only once and kept in GameState, so reopening the screen restores
		// the last search values.
		if (GameState.stringArr == null)
			GameState.stringArr = new String[5];
		this.textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.stringArr[0], ""), 20, (byte) 0);
		// The class index is stored as text; "-1" marks the last class and is mapped back to index
		// 5 here. A non-numeric value makes parseInt throw NumberFormatException.
		this.activeCategory = (byte) Integer.parseInt(StringUtil.orDefault(GameState.stringArr[3], "0"));
		if (this.activeCategory < 0)
			this.activeCategory = (byte) (this.searchCategories.length - 1);
		// The quality index is taken as stored, so it must already lie in 0 to 5 for
		// getQualityText.
		this.activeQuality = (byte) Integer.parseInt(StringUtil.orDefault(GameState.stringArr[4], "0"));
	}

	public final void paint(Graphics g)
	{
		int fieldX;
		int rowY;
		int levelFieldWidth;
		int[] panelColors;

		GameCanvas.paintBackground(g, (byte) 0);
		// x 88 is the middle of the 176-px width used throughout; the y term centres the title in
		// a 14-px band starting at 3.
		Fonts.title.drawString(g, "SEARCH ITEM", 88, 3 + ((14 - Fonts.title.ascent) / 2), 1);
		// Color gradient for panel
		panelColors = new int[]{3089436, 6181442, 5851704, 3089436};
		// Label column width + gap
		fieldX = (5 + Fonts.orange.textWidth("Quality:".toCharArray()));
		// Starting Y position for first field
		rowY = ((GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight()) + 5);
		// Draw "Name:" label and field
		Fonts.orange.drawString(g, "Name:", fieldX, (rowY + ((30 - Fonts.orange.ascent) / 2)), 8);
		// Focused boxes use border colour 4608894 and show the live editor in yellow; the others
		// use 4405290 with the stored value in gray. The same pattern repeats for each field
		// below.
		if (this.activeField == (byte) 0) {
			DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, panelColors, 4608894, fieldX + 2, rowY, 176 - fieldX - 7, 24);
			if (this.textInput != null)
				this.textInput.paint(g, fieldX + 12, rowY + ((24 - Fonts.yellow.ascent) / 2), (176 - fieldX - 27), 4);
			else
				Fonts.yellow.drawString(g, StringUtil.orDefault(GameState.stringArr[0], ""), fieldX + 12, rowY + ((24 - Fonts.yellow.ascent) / 2), 4);
		} else {
			DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, panelColors, 4405290, fieldX + 2, rowY, 176 - fieldX - 7, 24);
			Fonts.gray.drawString(g, StringUtil.orDefault(GameState.stringArr[0], ""), fieldX + 12, rowY + ((24 - Fonts.gray.ascent) / 2), 4);
		}
		// Draw "Level:" label and two input fields (min-max)
		rowY += 30;
		Fonts.orange.drawString(g, "Level:", fieldX, rowY + ((30 - Fonts.orange.ascent) / 2), 8);
		// Two equal level boxes share the width after fieldX, less 15 px of gaps and the dash;
		// with fieldX 50 and a 4-px dash, (176 - 50 - 15 - 4) / 2 = 53.
		levelFieldWidth = (((176 - fieldX) - 15 - Fonts.yellow.textWidth("-".toCharArray())) / 2);
		if ((this.activeField == (byte) 1) && (this.levelSlot == (byte) 0)) {
			DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, panelColors, 4608894, fieldX + 2, rowY, levelFieldWidth, 24);
			if (this.textInput != null)
				this.textInput.paint(g, fieldX + 2 + levelFieldWidth / 2, rowY + ((24 - Fonts.yellow.ascent) / 2), levelFieldWidth, 1);
			else
				Fonts.yellow.drawString(g, getLevelFrom(), ((fieldX + 2) + levelFieldWidth / 2), rowY + ((24 - Fonts.yellow.ascent) / 2), 1);
		} else {
			DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, panelColors, 4405290, fieldX + 2, rowY, levelFieldWidth, 24);
			Fonts.gray.drawString(g, getLevelFrom(), ((fieldX + 2) + levelFieldWidth / 2), rowY + ((24 - Fonts.gray.ascent) / 2), 1);
		}
		if ((this.activeField == (byte) 1) && (this.levelSlot == (byte) 1)) {
			// The upper box starts at fieldX + 10 + width + dash, 117 in the example, and its text
			// x fieldX + 10 + dash + 3 * width / 2 is 50 + 10 + 4 + 79 = 143, i.e. 117 + 26.
			DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, panelColors, 4608894, fieldX + 10 + levelFieldWidth + Fonts.yellow.textWidth("-".toCharArray()), rowY, levelFieldWidth, 24);
			if (this.textInput != null)
				this.textInput.paint(g, fieldX + 10 + Fonts.yellow.textWidth("-".toCharArray()) + levelFieldWidth * 3 / 2, rowY + ((24 - Fonts.yellow.ascent) / 2), levelFieldWidth, 1);
			else
				Fonts.yellow.drawString(g, getLevelTo(),
						fieldX + 10 + Fonts.yellow.textWidth("-".toCharArray()) + ((3 * levelFieldWidth) / 2), rowY + ((24 - Fonts.yellow.ascent) / 2), 1);
		} else {
			DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, panelColors, 4405290, fieldX + 10 + levelFieldWidth + Fonts.yellow.textWidth("-".toCharArray()), rowY, levelFieldWidth, 24);
			Fonts.gray.drawString(g, getLevelTo(),
					fieldX + 10 + Fonts.yellow.textWidth("-".toCharArray()) + ((3 * levelFieldWidth) / 2), rowY + ((24 - Fonts.gray.ascent) / 2), 1);
		}
		// The dash sits between the boxes at fieldX + 6 + width, 109 in the example.
		Fonts.yellow.drawString(g, "-", (fieldX + 6 + levelFieldWidth), (rowY + 3), (4 | 0));
		// Draw "Class:" dropdown/selector
		rowY += 30;
		Fonts.orange.drawString(g, "Class:", fieldX, (rowY + ((30 - Fonts.orange.ascent) / 2)), 8);
		if (this.activeField == (byte) 2) {
			DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, panelColors, 4608894, (fieldX + 2), rowY, ((176 - fieldX) - 7), 24);
			// fieldX / 2 + 86 is the middle of a box spanning fieldX + 2 to 171: with fieldX 50,
			// (52 + 171) / 2 = 111.5 and 25 + 86 = 111.
			Fonts.yellow.drawString(g, getCategoryText(), ((fieldX / 2) + 2 + 84), rowY + ((24 - Fonts.yellow.ascent) / 2), 1);
		} else {
			DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, panelColors, 4405290, (fieldX + 2), rowY, ((176 - fieldX) - 7), 24);
			Fonts.gray.drawString(g, getCategoryText(), ((fieldX / 2) + 2 + 84), rowY + ((24 - Fonts.gray.ascent) / 2), 1);
		}
		// A mirrored arrow on the left and a plain one on the right frame the selector; the right
		// arrow ends 15 px from the 176 edge.
		DrawUtil.drawTransformedImage(g, GameAssets.arrowSelImage, (fieldX + 12),
				(rowY + ((30 - GameAssets.arrowSelImage.getHeight()) / 2)), DrawUtil.FLIP_HORIZONTAL);
		g.drawImage(GameAssets.arrowSelImage, ((176 - 15) - GameAssets.arrowSelImage.getWidth()),
				(rowY + ((24 - GameAssets.arrowSelImage.getHeight()) / 2)), 0);
		// Draw "Quality:" dropdown/selector
		rowY += 30;
		Fonts.orange.drawString(g, "Quality:", fieldX, (rowY + ((24 - Fonts.orange.ascent) / 2)), 8);
		if (this.activeField == (byte) 3) {
			DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, panelColors, 4608894, (fieldX + 2), rowY, ((176 - fieldX) - 7), 24);
			Fonts.yellow.drawString(g, getQualityText(), ((fieldX / 2) + 2 + 84), rowY + ((24 - Fonts.yellow.ascent) / 2), 1);
		} else {
			DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, panelColors, 4405290, (fieldX + 2), rowY, ((176 - fieldX) - 7), 24);
			Fonts.gray.drawString(g, getQualityText(), ((fieldX / 2) + 2 + 84), rowY + ((24 - Fonts.gray.ascent) / 2), 1);
		}
		DrawUtil.drawTransformedImage(g, GameAssets.arrowSelImage, (fieldX + 12),
				(rowY + ((24 - GameAssets.arrowSelImage.getHeight()) / 2)), DrawUtil.FLIP_HORIZONTAL);
		g.drawImage(GameAssets.arrowSelImage, ((176 - 15) - GameAssets.arrowSelImage.getWidth()),
				(rowY + ((30 - GameAssets.arrowSelImage.getHeight()) / 2)), 0);
		// The right soft key reads CLEAR while the editor holds text and BACK otherwise, including
		// when textInput is null.
		if ((this.textInput != null) && (this.textInput.getText().length() > 0)) {
			this.host.paintButtons(g, "SEARCH", "CLEAR", false);
			return;
		} else {
			this.host.paintButtons(g, "SEARCH", "BACK", false);
			return;
		}
	}

	/**
	 * Both level getters return "" when the array is missing or the slot has no text, so painting
	 * never receives null.
	 */
	private static String getLevelFrom()
	{
		if (GameState.stringArr == null)
			return "";
		if (!StringUtil.hasText(GameState.stringArr[1]))
			return "";
		return GameState.stringArr[1];
	}

	private static String getLevelTo()
	{
		if (GameState.stringArr == null)
			return "";
		if (!StringUtil.hasText(GameState.stringArr[2]))
			return "";
		return GameState.stringArr[2];
	}

	/**
	 * Any stored value other than -1 is used directly as an index, so it must be 0 to 5; a missing
	 * value counts as 0 ("ALL").
	 */
	private String getCategoryText()
	{
		int index;

		if (GameState.stringArr == null)
			return (this.searchCategories)[0];
		// -1 selects the last entry ("OTHER")
		if (Integer.parseInt(StringUtil.orDefault(GameState.stringArr[3], "0")) == -1)
			return (this.searchCategories)[(this.searchCategories.length - 1)];
		index = Integer.parseInt(StringUtil.orDefault(GameState.stringArr[3], "0"));
		return (this.searchCategories)[index];
	}

	private String getQualityText()
	{
		if (GameState.stringArr == null)
			return this.searchQualities[0];
		return this.searchQualities[Integer.parseInt(StringUtil.orDefault(GameState.stringArr[4], "0"))];
	}

	/**
	 * The editor gets each key first; only keys it does not consume move focus, change selectors,
	 * search or go back.
	 */
	public final void keyPressed(int icon)
	{
		byte nextSlot;
		String levelText;
		String enteredText;

		if (this.textInput != null && this.textInput.handleKeyPress(icon))
			return;
		// Left stops at field 0. Moving from level back to name writes the editor text into the
		// slot being edited (blank text clears it to ""), then reloads the name; from class back
		// to level an editor opens on stringArr[1] with levelSlot 0; from quality to class nothing
		// changes since no editor exists.
		if (Fonts.isLeft(icon, false)) {
			if (this.activeField > (byte) 0) {
				this.activeField = (byte) (this.activeField - 1);
				switch (this.activeField) {
				case 0:
					enteredText = "";
					if (textInput != null && StringUtil.hasText(textInput.getText()))
						enteredText = textInput.getText();
					switch (levelSlot) {
					case 0:
						GameState.stringArr[1] = enteredText;
						break;
					case 1:
						GameState.stringArr[2] = enteredText;
						break;
					default:
						break;
					}
					levelSlot = (byte) 0;
					this.textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.stringArr[0], ""), 20, (byte) 0);
					return;
				case 1:
					levelSlot = (byte) 0;
					this.textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.stringArr[1], ""), 2, (byte) 1);
					return;
				default:
					return;
				}
			}
		} else if (Fonts.isRight(icon, false)) {
			// Right stops at field 3. Name to level saves the name even when empty and opens an
			// editor on stringArr[1]; level to class commits the current slot as the left move
			// does and drops the editor; class to quality needs no saving.
			if (this.activeField < 3) {
				this.activeField = (byte) (this.activeField + 1);
				switch (this.activeField) {
				case 1:
					if (this.textInput != null)
						GameState.stringArr[0] = this.textInput.getText();
					levelSlot = (byte) 0;
					this.textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.stringArr[1], ""), 2, (byte) 1);
					return;
				case 2:
					levelText = "";
					if (textInput != null && StringUtil.hasText(textInput.getText()))
						levelText = textInput.getText();
					switch (levelSlot) {
					case 0:
						GameState.stringArr[1] = levelText;
						break;
					case 1:
						GameState.stringArr[2] = levelText;
						break;
					default:
						break;
					}
					this.textInput = null;
					levelSlot = (byte) 0;
					break;
				default:
					break;
				}
				return;
			}
		} else if (Fonts.isUp(icon, false)) {
			// In the level field up and down both toggle between the two slots (0 - 1 wraps to 1,
			// 1 + 1 wraps to 0); the editor text is saved into the slot being left only when
			// non-blank, then an editor opens on the other slot.
			switch (this.activeField) {
			case 1:
				this.levelSlot = (byte) (this.levelSlot - 1);
				if (this.levelSlot < 0) {
					this.levelSlot = (byte) 1;
					if (this.textInput != null && StringUtil.hasText(this.textInput.getText()))
						GameState.stringArr[1] = this.textInput.getText();
					this.textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.stringArr[2], ""), 2, (byte) 1);
					return;
				}
				if (this.textInput != null && StringUtil.hasText(this.textInput.getText()))
					GameState.stringArr[2] = this.textInput.getText();
				this.textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.stringArr[1], ""), 2, (byte) 1);
				return;
			// Class wraps from 0 to 5 and back; index 5 ("OTHER") is stored as "-1", e.g. up from
			// "ALL" gives -1, wraps to 5 and saves "-1".
			case 2:
				this.activeCategory = (byte) (this.activeCategory - 1);
				if (this.activeCategory < 0)
					this.activeCategory = (byte) (this.searchCategories.length - 1);
				if (this.activeCategory == this.searchCategories.length - 1) {
					GameState.stringArr[3] = "-1";
					return;
				} else {
					GameState.stringArr[3] = String.valueOf(this.activeCategory);
					return;
				}
			// Quality wraps within 0 to 5 and is stored as its plain index.
			case 3:
				this.activeQuality = (byte) (this.activeQuality - 1);
				if (activeQuality < 0)
					this.activeQuality = (byte) (this.searchQualities.length - 1);
				GameState.stringArr[4] = String.valueOf(this.activeQuality);
				return;
			default:
				return;
			}
		} else if (Fonts.isDown(icon, false)) {
			switch (this.activeField) {
			case 1:
				nextSlot = (byte) (this.levelSlot + 1);
				this.levelSlot = nextSlot;
				if (this.levelSlot > 1) {
					this.levelSlot = (byte) 0;
					if (this.textInput != null && StringUtil.hasText(this.textInput.getText()))
						GameState.stringArr[2] = this.textInput.getText();
					this.textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.stringArr[1], ""), 2, (byte) 1);
					return;
				}
				if (this.textInput != null && StringUtil.hasText(this.textInput.getText()))
					GameState.stringArr[1] = this.textInput.getText();
				this.textInput = new TextInput(Fonts.yellow, StringUtil.orDefault(GameState.stringArr[2], ""), 2, (byte) 1);
				return;
			case 2:
				this.activeCategory = (byte) (this.activeCategory + 1);
				if (this.activeCategory >= this.searchCategories.length)
					this.activeCategory = (byte) 0;
				if (this.activeCategory == this.searchCategories.length - 1) {
					GameState.stringArr[3] = "-1";
					return;
				} else {
					GameState.stringArr[3] = String.valueOf(this.activeCategory);
					return;
				}
			case 3:
				this.activeQuality = (byte) (this.activeQuality + 1);
				if (this.activeQuality >= this.searchQualities.length)
					this.activeQuality = (byte) 0;
				GameState.stringArr[4] = String.valueOf(this.activeQuality);
				return;
			default:
				return;
			}
		} else if (Fonts.isFire(icon, false)) {
			// Fire sends the search from every field; fields 2 and 3 need no saving because their
			// up/down keys already wrote stringArr.
			enteredText = "";
			if (this.textInput != null)
				enteredText = this.textInput.getText();
			switch (this.activeField) {
			case 0:
			GameState.stringArr[0] = enteredText;
			// There is no break, so the name field falls through and also sends the search
			// request; only a level typed in field 1 goes to the level slots (3045 parses them).
			case 1:
				// A blank entry leaves the focused level slot's previous value in place.
				if (this.activeField == 1 && StringUtil.hasText(enteredText)) {
					if (this.levelSlot == 0)
						GameState.stringArr[1] = enteredText;
					else
						GameState.stringArr[2] = enteredText;
				}
				this.host.request((byte) 0, true, true, (short) 3045, GameState.serverUrl);
				return;
			default:
				this.host.request((byte) 0, true, true, (short) 3045, GameState.serverUrl);
				return;
			}
		} else if (Fonts.isBack(icon)) {
			reset();
			return;
		}
	}

	public final void keyReleased(int icon)
	{
		if ((this.textInput != null) && (this.textInput.handleKeyRelease(icon)))
			return;
	}

	public final void onCommand(byte command)
	{
	}

	/**
	 * Back first dismisses an overlay when there is one and leaves the panel; only without an
	 * overlay is the host's panel cleared.
	 */
	public final void reset()
	{
		if (this.host.overlay != null) {
			this.host.overlay = null;
			return;
		}
		if (this.host.panel != null)
			this.host.panel = null;
		return;
	}

	public final void onVisibilityChange(boolean visible)
	{
	}

	public final void onMessage(ServerRequest r, byte result)
	{
		if (r == null)
			return;
		switch (r.protocolId) {
		case 3045:					// SearchItemScreen - 검색
			switch (result) {
			// reset runs first, so the panel is still set here only when reset had an overlay to
			// clear; then the old panel is reset and replaced by a MarketScreen, otherwise nothing
			// more happens.
			case 1:
				reset();
				if (this.host.panel != null) {
					this.host.panel.reset();
					this.host.panel = new MarketScreen(this.host);
					return;
				}
				return;
			case 2:
				// Status 2 shows the generic error for code -1 and leaves the form as it is.
				this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

}
