/*
 * Edits one string from a keypad: digit keys insert the digit itself (inputMode 1) or cycle
 * through letters by repeated taps. Left, right and the key Fonts.isUnsetCode matches move the
 * cursor or erase before it. A press only records the action, and the action is applied on
 * release; while the key is held, each paint call repeats it every 400 ms. paint and paintWrapped
 * draw the text with a blinking bar cursor, clipping or scrolling so the end near the cursor stays
 * visible.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextInput
{
	/**
	 * Multi-tap characters indexed by digit; repeated taps step through one entry and wrap.
	 * Example: key 2 pressed four times quickly gives a, b, c, then 2.
	 */
	private final String[] keyTable;
	private TextFont font;
	private StringBuffer text;
	private int maxLength;
	private byte inputMode;
	/**
	 * lastKey and lastKeyTime change on every press, so any other key in between, navigation
	 * included, ends a multi-tap cycle.
	 */
	private int lastKey;
	private long lastKeyTime;
	private short cursor;
	private byte tapIndex;
	/**
	 * 0 shows the bar and 1 hides it; a blinkTime of 0 means the current phase's timer has not
	 * started.
	 */
	private byte blinkState;
	private long blinkTime;
	/**
	 * Pending action set by a press: 1 deletes before the cursor, 2 moves left, 3 moves right, 0
	 * does nothing.
	 */
	private byte cursorMove;

	public TextInput(TextFont font, String initialText, int maxLength, byte inputMode)
	{
		keyTable = new String[] {
				" 0",
				".,'?!\"1-()@/:_;",
				"abc2ABC",
				"def3DEF",
				"ghi4GHI",
				"jkl5JKL",
				"mno6MNO",
				"pqrs7PQRS",
				"tuv8TUV",
				"wxyz9WXYZ"
		};
		this.inputMode = 0;
		this.font = font;
		this.maxLength = maxLength;
		this.inputMode = inputMode;
		setText(initialText);
	}

	public final boolean handleKeyPress(int key)
	{
		boolean consumed;
		consumed = false;
		if (Fonts.isLeft(key, true)) {
			if (cursor > 0) {
				cursorMove = 2;
				consumed = true;
			}
		} else if (Fonts.isRight(key, true)) {
			if (cursor < text.length()) {
				cursorMove = 3;
				consumed = true;
			}
		} else if (Fonts.isUnsetCode(key)) {
			if (cursor > 0) {
				cursorMove = 1;
				consumed = true;
			} else if (text.length() > 0)
				consumed = true;
		} else {
			byte digit;
			if ((digit = Fonts.toDigitValue(key)) != -1) {
				if (text.length() < maxLength) {
					switch (inputMode) {
					case 1: {
						// Appending a byte appends its decimal form, so digit 7 becomes the
						// character '7'.
						if (cursor == text.length())
							text.append(digit);
						else
							text.insert(cursor, digit);
						cursor++;
						break;
					}
					default: {
						boolean insertChar;
						insertChar = false;
						// The same key within 1000 ms advances tapIndex and rewrites the character
						// before the cursor. Otherwise the entry's first character is inserted at
						// the cursor, and the cursor moves past it.
						if (lastKey == key && System.currentTimeMillis() - lastKeyTime < 1000L) {
							tapIndex++;
							if (tapIndex >= keyTable[digit].length())
								tapIndex = 0;
						} else {
							tapIndex = 0;
							insertChar = true;
						}
						if (insertChar) {
							if (cursor == text.length())
								text.append(keyTable[digit].toCharArray()[tapIndex]);
							else
								text.insert(cursor, keyTable[digit].toCharArray()[tapIndex]);
							cursor++;
						} else if (cursor > 0)
							text.setCharAt(cursor - 1, keyTable[digit].toCharArray()[tapIndex]);
						break;
					}
					}
				} else if (text.length() == maxLength && cursor == text.length() && inputMode != 1) {
					boolean replaceChar;
					replaceChar = false;
					if (lastKey == key) {
						if (System.currentTimeMillis() - lastKeyTime < 1000L) {
							tapIndex++;
							if (tapIndex >= keyTable[digit].length())
								tapIndex = 0;
						}
						if (cursor > 0)
							text.setCharAt(cursor - 1, keyTable[digit].toCharArray()[tapIndex]);
					}
				}
				consumed = true;
			}
		}
		lastKeyTime = System.currentTimeMillis();
		lastKey = key;
		return consumed;
	}

	public final boolean handleKeyRelease(int key)
	{
		boolean consumed;
		consumed = false;
		if (Fonts.isLeft(key, true)) {
			if (cursor > 0) {
				moveCursor();
				consumed = true;
			}
		} else if (Fonts.isRight(key, true)) {
			if (cursor < text.length()) {
				moveCursor();
				consumed = true;
			}
		} else if (Fonts.isUnsetCode(key))
			if (cursor > 0 || text.length() > 0) {
				moveCursor();
				consumed = true;
			}
		cursorMove = 0;
		return consumed;
	}

	private void setText(String value)
	{
		// The cursor starts after the initial text; null gives an empty buffer with the cursor at
		// 0.
		text = new StringBuffer(StringUtil.orDefault(value, ""));
		if (StringUtil.isEmpty(value))
			cursor = 0;
		else
			cursor = (short)value.length();
	}

	public final String getText()
	{
		return text.toString();
	}

	public final void paint(Graphics g, int x, int y, int width, int alignment)
	{
		int curX;
		int lineWidth;
		curX = x;
		// curX becomes the left edge of the drawn text, so the cursor can be placed by measuring
		// the text before it.
		lineWidth = font.textWidth(text.toString().toCharArray());
		switch (alignment) {
		case 1: // '\001'
			if (lineWidth > width) {
				// Centred text wider than the box is right-anchored at the box edge and clipped,
				// keeping its end visible. Example: x 100, width 80, text 120 wide: right edge
				// 140, clip 60 to 140, text and curX starting at 20.
				font.drawStringClipped(g, text.toString(), x + width / 2, y, x - width / 2, width, 8);
				curX += width / 2 - lineWidth;
			} else {
				font.drawString(g, text.toString(), x, y, alignment);
				curX -= lineWidth / 2;
			}
			break;

		case 4: // '\004'
			if (lineWidth > width) {
				font.drawStringClipped(g, text.toString(), x + width, y, x, width, 8);
				curX += width - lineWidth;
			} else
				font.drawString(g, text.toString(), x, y, alignment);
			break;

		case 8: // '\b'
			font.drawStringClipped(g, text.toString(), x, y, x - width, width, alignment);
			curX -= lineWidth;
			break;
		}
		drawCursor(g, curX + font.textWidth(text.toString().substring(0, cursor).toCharArray()) - 2, y);
		// While an action is pending, it repeats 400 ms after the last press or repeat; with none
		// pending, moveCursor returns false and the time stays.
		if (System.currentTimeMillis() - lastKeyTime >= 400L && moveCursor())
			lastKeyTime = System.currentTimeMillis();
	}

	public final void paintWrapped(Graphics g, int x, int y, int width, int height)
	{
		int scrollY;
		short cursorPos[][];
		int numLines = font.layoutLines(text.toString(), width).length;
		int visibleLines = height / (font.ascent + font.descent);
		scrollY = 0;
		// Scrolls by whole lines so the last line shows: 5 lines, room for 3 and 12-pixel lines
		// give scrollY 24.
		if (numLines > visibleLines)
			scrollY = (numLines - visibleLines) * (font.ascent + font.descent);
		font.drawWrappedClipped(g, text.toString(), x, y - scrollY, y, width, height, 4);
		// Only the text before the cursor is laid out: its line count gives the cursor row, and
		// the third value of its last line entry gives the x offset. An empty prefix puts the
		// cursor at the top left.
		if ((cursorPos = font.layoutLines(text.toString().substring(0, cursor), width)).length == 0)
			drawCursor(g, x, y);
		else
			drawCursor(g, x + cursorPos[cursorPos.length - 1][2] - 2, y + (font.ascent + font.descent) * (cursorPos.length - 1) - scrollY);
		if (System.currentTimeMillis() - lastKeyTime >= 400L && moveCursor())
			lastKeyTime = System.currentTimeMillis();
	}

	private int drawCursor(Graphics g, int x, int y)
	{
		// Alternates 200 ms shown and 200 ms hidden, advancing only when painted; returns x moved
		// past the bar.
		switch (blinkState) {
		case 0: // '\0'
			Fonts.yellow.drawString(g, "|", x, y, 4);
			if (blinkTime == 0L)
				blinkTime = System.currentTimeMillis();
			if (System.currentTimeMillis() - blinkTime >= 200L) {
				blinkTime = 0L;
				blinkState = 1;
			}
			break;

		case 1: // '\001'
			if (blinkTime == 0L)
				blinkTime = System.currentTimeMillis();
			if (System.currentTimeMillis() - blinkTime >= 200L) {
				blinkTime = 0L;
				blinkState = 0;
			}
			break;
		}
		return x + Fonts.yellow.charAdvance('|');
	}

	private boolean moveCursor()
	{
		// Returns true for any pending action, even when the cursor is already at its limit, which
		// keeps the repeat in paint going.
		switch (cursorMove) {
		case 1: // '\001'
			if (cursor > 0) {
				text.deleteCharAt(cursor - 1);
				cursor--;
			}
			return true;

		case 2: // '\002'
			if (cursor > 0)
				cursor--;
			return true;

		case 3: // '\003'
			if (cursor < text.length())
				cursor++;
			return true;
		}
		return false;
	}
}
