/*
 * Text box for composing a message above the bottom button bar, in one of two modes fixed at
 * construction. On fire with non-blank text, mode 0 fills GameState.recordInfo and sends request
 * 3050, while mode 1 builds GameState.namedValue from the main character and sends 3038. onMessage
 * handles the replies: success stores the message in ChatChannels or the chat log and calls reset,
 * status 2 opens an error MessageBox. reset drops the input, the host's subPanel and recordInfo.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageComposerScreen extends BaseScreen
{
	private TextInput input;
	private int boxHeight;
	private int boxTop;
	private byte targetType;
	private String prompt;
	private byte mode;

	public MessageComposerScreen(GameCanvas gameMgr, byte targetType, String prompt, byte mode)
	{
		super(gameMgr);
		this.targetType = targetType;
		this.prompt = StringUtil.orDefault(prompt, "");
		// Three text lines plus 8 px padding; ascent 10 and descent 2 give 3 * 12 + 8 = 44.
		this.boxHeight = (3 * (Fonts.yellow.ascent + Fonts.yellow.descent) + 8);
		// Places the box directly above the button bar image, whose bottom edge is at 208.
		this.boxTop = ((208 - GameAssets.bgBtnImage.getHeight()) - this.boxHeight);
		this.input = new TextInput(Fonts.yellow, "", 50, (byte) 0);
		this.mode = mode;
	}

	@Override
	public final void paint(Graphics g)
	{
		g.drawImage(GameAssets.bgLineImage, 0, this.boxTop, 0);
		int y = (this.boxTop + GameAssets.bgLineImage.getHeight());
		DrawUtil.fillRect(g, 2366742, 0, y, 176, this.boxHeight);
		g.drawImage(GameAssets.bgBtnImage, 0, (208 - GameAssets.bgBtnImage.getHeight()), 0);
		y += 4;
		Fonts.yellow.drawString(g, this.prompt, 5, y, (4 | 0));
		y += (Fonts.yellow.ascent + Fonts.yellow.descent);
		if (this.input != null) {
			// The input gets the area below the prompt: 176 wide minus 5 px margins on each side,
			// two text lines tall.
			this.input.paintWrapped(g, 5, y, (176 - 5 - 5), (2 * (Fonts.yellow.ascent + Fonts.yellow.descent)));
			// SEND and CLEAR appear only with non-blank text; otherwise, including after reset
			// nulls the input, only BACK is shown.
			if (!StringUtil.isBlank(this.input.getText())) {
				this.host.paintButtons(g, "SEND", "CLEAR", false);
				return;
			}
		}
		this.host.paintButtons(g, null, "BACK", false);
	}

	@Override
	public final void keyPressed(int key)
	{
		// The input consumes keys first; only keys it rejects reach the fire and back handling.
		if ((this.input == null) || (!this.input.handleKeyPress(key)))
		{
			if (!Fonts.isFire(key, true))
			{
				if (Fonts.isBack(key))
					reset();
			}
			else
			{
				if (this.input != null)
				{
					if (!StringUtil.isBlank(this.input.getText()))
					{
						switch (this.mode)
						{
						case 0:
							// GameState.recordInfo must already exist here; reset() sets it to
							// null.
							GameState.recordInfo.kind = this.targetType;
							GameState.recordInfo.hint = this.input.getText();
							// The text stays in recordInfo until the 3050 reply, where success
							// hands it to ChatChannels and then resets.
							this.host.request((byte) 0, true, true, (short) 3050, GameState.serverUrl);
							return;
						case 1:
							// The new NamedValue is kept in GameState so the 3038 reply can append
							// it to the chat log.
							GameState.namedValue = new NamedValue();
							GameState.namedValue.value = GameState.mainCharacter.id;
							GameState.namedValue.name = GameState.mainCharacter.label;
							GameState.namedValue.description = this.input.getText();
							this.host.request((byte) 0, true, false, (short) 3038, GameState.serverUrl);
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public final void keyReleased(int key)
	{
		if ((this.input != null) && (this.input.handleKeyRelease(key)))
			return;
	}

	@Override
	public final void onCommand(byte command)
	{
	}

	@Override
	public final void reset()
	{
		if (this.host.effect != null)
			this.host.effect.resetSession();
		this.host.subPanel = null;
		this.input = null;
		GameState.recordInfo = null;
	}

	@Override
	public final void onVisibilityChange(boolean visible)
	{
	}

	@Override
	public final void onMessage(ServerRequest action, byte status)
	{
		if (action == null)
		{
			return;
		}
		else
		{
			switch (action.protocolId)
			{
			case 3038: //메시지보내기
			{
				switch (status)
				{
				case 1:
					// The log is created with capacity 10 and, since an entry is removed whenever
					// size reaches capacity before adding, it never grows past 10; the 11th
					// message evicts the first.
					if (GameState.chatLog == null)
						GameState.chatLog = new Vector<NamedValue>(10);
					// Drop the oldest message once the history is full
					if (GameState.chatLog.size() == GameState.chatLog.capacity())
						GameState.chatLog.removeElementAt(0);
					GameState.namedValue.description = GameState.namedValue.description;
					GameState.chatLog.addElement(GameState.namedValue);
					// namedValue is cleared once stored, and chatDirty is set to mark the log as
					// changed.
					GameState.namedValue = null;
					GameState.chatDirty = true;
					reset();
					return;
				case 2:
					// Status 2 shows the generic error for code -1 and leaves the typed text in
					// place, since reset is not called.
					this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
					break;
				default:
					break;
				}
			}
				break;
			case 3050:
				switch (status)
				{
				case 1:
				{
					// Must run before reset(), which sets recordInfo to null.
					ChatChannels.addMessage(this.targetType, GameState.recordInfo);
					reset();
				}
					return;
				case 2:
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
}
