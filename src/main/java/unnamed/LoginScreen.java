/*
 * Drives a login form with five rows: two text fields (login name, password) and three actions
 * (submit, register, password reminder). One TextInput edits the focused field, and its text is
 * copied into values when focus leaves that field. Submit and reminder validate the stored values,
 * put them on GameState.mainCharacter and send host requests 1002 and 9006. onMessage reacts to
 * those same protocol ids by showing dialogs or switching host.panel. reset clears host.panel, so
 * it must run before a replacement panel is installed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoginScreen extends BaseScreen {
	/**
	 * Focused row: 0 login name, 1 password, 2 SUBMIT, 3 REGISTER, 4 I FORGET MY PASSWORD;
	 * values.length (2) separates the text fields from the actions.
	 */
	private byte selectedField = 0;
	/**
	 * Editor for the last focused text field; it is not replaced when focus moves onto the action
	 * rows, so there it still holds the password editor.
	 */
	private TextInput input = null;
	private String[] values = null;

	public LoginScreen(GameCanvas host) {
		super(host);
		values = new String[2];
		// Prefills both fields from mainCharacter when one is stored.
		if (GameState.mainCharacter != null) {
			values[0] = StringUtil.orDefault(GameState.mainCharacter.sender, "");
			values[1] = StringUtil.orDefault(GameState.mainCharacter.recipient, "");
		}
		input = new TextInput(Fonts.yellow, StringUtil.orDefault(values[0], ""), 20, (byte) 0);
	}

	public final void paint(Graphics g) {
		GameCanvas.paintBackground(g, (byte) 0);
		Fonts.title.drawString(g, GameText.mainMenuItems[0], 88, 3 + (14 - Fonts.title.ascent) / 2,
				1);
		// Labels end at _x, and each field panel runs from _x + 2 to x 166. Example: a label width
		// of 60 gives _x 70 and a panel at 72 with width 94.
		int _x = 10 + DrawUtil.getTextWidth(Fonts.orange, "LOGIN-NAME:");
		int _y = 64;
		// (24 - ascent) / 2 centres text in a 24-pixel row; an ascent of 10 puts the text 7 pixels
		// below the row top.
		Fonts.orange.drawString(g, "LOGIN-NAME:", _x, 64 + (24 - Fonts.orange.ascent) / 2, 8);
		Fonts.orange.drawString(g, "PASSWORD:", _x, 88 + (24 - Fonts.orange.ascent) / 2, 8);
		int color42[] = {
				3089436, 6181442, 5851704, 3089436
		};
		for (byte i = 0; i < 2; i++) {
			if (selectedField == i) {
				// The focused field gets its own fill colour and shows the live editor text,
				// centred, with 10 pixels less width than the panel; the other field shows its
				// stored value.
				DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, color42, 4345195, _x + 2, _y, 176 - _x - 12, 24);
				if (input != null)
					input.paint(g, _x + 2 + (176 - _x - 12) / 2, _y
							+ (24 - Fonts.yellow.ascent) / 2, 176 - _x - 22, 1);
				else
					Fonts.yellow.drawString(g, StringUtil.orDefault(values[i], ""), _x + 2 + (176 - _x - 12) / 2, _y
							+ (24 - Fonts.yellow.ascent) / 2, 1);
			} else {
				DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, color42, 4405290, _x + 2, _y, 176 - _x - 12, 24);
				Fonts.yellow.drawString(g, StringUtil.orDefault(values[i], ""), _x + 2 + (176 - _x - 12) / 2, _y
						+ (24 - Fonts.yellow.ascent) / 2, 1);
			}
			_y += 24;
		}

		// Action rows start 10 pixels below the second field (y 122), and each following row moves
		// down by the title font height plus 3.
		_y += 10;
		Fonts.title.drawString(g, "SUBMIT", 20, _y, 4);
		if (selectedField == 2) {
			// The marker's right edge sits at x 18, just left of the text at x 20, and it is
			// vertically centred on the text ascent.
			g.drawImage(GameAssets.iconMpImage, 18 - GameAssets.iconMpImage.getWidth(), _y
					+ (Fonts.title.ascent - GameAssets.iconMpImage.getHeight()) / 2, 0);
		}
		_y += Fonts.title.ascent + Fonts.title.descent + 3;
		Fonts.title.drawString(g, "REGISTER", 20, _y, 4);
		if (selectedField == 3) {
			g.drawImage(GameAssets.iconMpImage, 18 - GameAssets.iconMpImage.getWidth(), _y
					+ (Fonts.title.ascent - GameAssets.iconMpImage.getHeight()) / 2, 0);
		}
		_y += Fonts.title.ascent + Fonts.title.descent + 3;
		Fonts.title.drawString(g, "I FORGET MY PASSWORD", 20, _y, 4);
		if (selectedField == 4) {
			g.drawImage(GameAssets.iconMpImage, 18 - GameAssets.iconMpImage.getWidth(), _y
					+ (Fonts.title.ascent - GameAssets.iconMpImage.getHeight()) / 2, 0);
		}
		// The label depends on the stored value, which is refreshed only when focus leaves the
		// field, not on the live editor text.
		if (selectedField < values.length) {
			if (StringUtil.isEmpty(values[selectedField]))
				host.paintButtons(g, "INPUT", "BACK", false);
			else
				host.paintButtons(g, "CLEAR", "BACK", false);
		} else {
			host.paintButtons(g, "OK", "BACK", false);
		}
	}

	public final void keyPressed(int key)
	{
		// Fire acts on the focused row; on a text field it forwards code -8 to the editor, paired
		// with the release sent in keyReleased.
		if (Fonts.isFire(key, true)) {
			switch (selectedField)
			{
			case 0: // '\0'
			case 1: // '\001'
				if (input != null) {
					input.handleKeyPress(-8);
				}
				break;
			case 2: // '\002'
				if (input != null && selectedField < values.length)
					values[selectedField] = input.getText();
				// Login name is checked before password, so only the first missing value is
				// reported; break leaves the switch with the dialog shown and no request sent.
				if (StringUtil.isEmpty(values[0])) {
					host.dialog = new MessageBox(host, GameText.getValidationMessage("LOGIN-NAME:", 0, 0, (byte) 0), (byte) 0);
					break;
				}
				if (StringUtil.isEmpty(values[1])) {
					host.dialog = new MessageBox(host, GameText.getValidationMessage("PASSWORD:", 0, 0, (byte) 0), (byte) 0);
					break;
				}
				// The credentials are kept on GameState.mainCharacter, which onMessage clears
				// again after a 1002 reply with message 2 or 3.
				if (GameState.mainCharacter == null)
					GameState.mainCharacter = new MailRecord();
				GameState.mainCharacter.sender = values[0];
				GameState.mainCharacter.recipient = values[1];
				host.request((byte) 0, true, true, (short) 1002, "http://203.0.113.10:8080/GameServer/servlet");
				break;
			case 3: // '\003'
				// reset has to come first because it sets host.panel to null, which would
				// otherwise wipe the new RegisterScreen.
				reset();
				host.panel = new RegisterScreen(host);
				break;
			case 4: // '\004'
				if (input != null && selectedField < values.length)
					values[selectedField] = input.getText();
				// The reminder needs only the login name.
				if (StringUtil.isEmpty(values[0])) {
					host.dialog = new MessageBox(host, GameText.getValidationMessage("LOGIN-NAME:", 0, 0, (byte) 0), (byte) 0);
					break;
				}
				if (GameState.mainCharacter == null)
					GameState.mainCharacter = new MailRecord();
				GameState.mainCharacter.sender = values[0];
				host.request((byte) 0, true, true, (short) 9006, "http://203.0.113.10:8080/GameServer/servlet");
				break;
			}
			return;
		}
		if (Fonts.isBack(key)) {
			reset();
		} else {
			// Keys the editor consumes stop here, so only unconsumed keys reach the up/down focus
			// handling.
			if (input != null && input.handleKeyPress(key))
			{
				return;
			}
			if (Fonts.isUp(key, true)) {
				// Leaving a text field upward stores its text and opens a fresh editor for the new
				// field. Moving up from an action row changes only the index, and the existing
				// editor still belongs to field 1.
				if (selectedField > 0) {
					if (selectedField < values.length) {
						if (input != null)
							values[selectedField] = input.getText();
						selectedField--;
						switch (selectedField)
						{
						case 0: // '\0'
							input = new TextInput(Fonts.yellow, StringUtil.orDefault(values[0], ""), 20, (byte) 0);
							break;

						case 1: // '\001'
							input = new TextInput(Fonts.yellow, StringUtil.orDefault(values[1], ""), 20, (byte) 0);
							break;
						}
					} else {
						selectedField--;
					}
				}
			}

			else if (Fonts.isDown(key, false) && selectedField < 4) {
				// Leaving field 0 stores its text and opens the password editor. From field 1 no
				// case matches, so the password editor stays in input; row 4 is the last one
				// reached.
				if (selectedField < values.length) {
					if (input != null)
						values[selectedField] = input.getText();
					selectedField++;
					switch (selectedField)
					{
					case 0: // '\0'
						input = new TextInput(Fonts.yellow, StringUtil.orDefault(values[0], ""), 20, (byte) 0);
						break;

					case 1: // '\001'
						input = new TextInput(Fonts.yellow, StringUtil.orDefault(values[1], ""), 20, (byte) 0);
						break;
					}
				} else {
					selectedField++;
				}
			}
		}
	}

	public final void keyReleased(int key) {
		if (Fonts.isFire(key, true)) {
			// The Fire release on a text field completes the -8 press. Other releases go to the
			// editor, which clears its pending cursor action so held keys stop repeating.
			if (input != null && selectedField < values.length) {
				input.handleKeyRelease(-8);
				return;
			}
		} else if (input != null && input.handleKeyRelease(key)) {
			return;
		}
	}

	public final void onCommand(byte command) {}
	/**
	 * Detaches the screen from the host and drops its state; any next panel must be set
	 * afterwards.
	 */
	public final void reset() {
		host.panel = null;
		values = null;
		input = null;
	}

	public final  void onVisibilityChange(boolean visible) {}

	public final void onMessage(ServerRequest request, byte message) {
		if (request == null) {
			return;
		}
		// Replies are told apart by the protocol id of the request that produced them.
		switch (request.protocolId) {
		case 9006: /* 9006 */
			switch (message) {
			case 1: /* 1 */
				host.dialog = new MessageBox(host, "YOUR PASSWAORD HAS BEEN SENT TO YOUR MAIL ADDRESS.",
						(byte) 0);
				break;

			case 2: /* 2 */
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 0), (byte) 0);
				break;

			case 3: /* 3 */
				host.dialog = new MessageBox(host, "THAT USERNAME DOESN'T EXIST, PLEASE INPUT AGAIN.", (byte) 0);
				break;

			case 4: /* 4 */
				host.dialog = new MessageBox(host, GameState.errorMessage, (byte) 0);
				break;
			}
			// The stored record is discarded after every 9006 reply, including message values with
			// no case.
			GameState.mainCharacter = null;
			break;

		case 1002: /* 1002 */
			switch (message) {
			case 1: /* 1 */
				// Message 1 runs reset first, saves player info, then opens HomeScreen when no
				// player name is known and BulletinScreen otherwise.
				reset();
				SaveManager.savePlayerInfo();
				if (StringUtil.isEmpty(GameState.playerName))
					host.panel = new HomeScreen(host);
				else
					host.panel = new BulletinScreen(host);
				break;

			case 3: /* 3 */
				// Messages 2 and 3 drop the stored credentials and show different error texts; any
				// other message value changes nothing.
				GameState.mainCharacter = null;
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 4), (byte) 0);
				break;
			
			case 2: /* 2 */
				GameState.mainCharacter = null;
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte) 0), (byte) 0);
				break;
			}
			break;
		}
	}
}
