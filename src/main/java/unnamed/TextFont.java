/*
 * Renders bitmap text from one atlas image that is described by a binary stream. The constructor
 * loads per-glyph atlas rectangles, the font metrics and a sorted character-to-glyph table, then
 * decodes the rest of the stream as the atlas. Measuring and drawing both find a character by
 * binary search over charKeys. The wrapping methods call layoutLines to split text into {start,
 * end, width} line entries, and a line painter places the block by anchor bits and draws each line
 * through drawWordRange, drawChar and drawGlyph. Glyph drawing narrows the Graphics clip, so each
 * public draw method resets it to a fixed 176 by 208 rectangle before returning.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextFont {

	public int ascent;
	/**
	 * Extra pixels added after every character; it is read as a signed byte, so it can be negative
	 * to pull characters closer.
	 */
	public int spacing;
	public int descent;
	/**
	 * Advance of ' ' when drawing, and in charAdvance when ' ' has no glyph entry.
	 */
	public int spaceWidth;
	public int glyphCount;
	public int charCount;
	public short[][] glyphRects; // [glyphIndex][x1,y1,w,h,ox,oy]
	/**
	 * Must be sorted ascending because binarySearchChar halves the range on each comparison;
	 * charGlyphs[i] belongs to charKeys[i].
	 */
	public char[] charKeys;
	/**
	 * Glyph indices for each character; the first one supplies the measured advance, and drawChar
	 * stacks all of them at the same origin.
	 */
	public byte[][] charGlyphs;
	public Image atlas;
	/**
	 * When true, drawGlyph drops any glyph that does not lie wholly inside the clipX, clipY,
	 * clipWidth, clipHeight box, instead of cropping it.
	 */
	public boolean clipEnabled;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;

	public TextFont() {
	}

	public TextFont(DataInputStream input) {

		try {
			// Stream layout: one unused byte, the glyph count, six bytes per glyph (unsigned atlas
			// x, y, width, height, then signed x and y offsets), four metric bytes, the character
			// table, then atlas image bytes up to the end.
			input.readByte();
			glyphCount = input.readUnsignedByte();
			glyphRects = new short[glyphCount][6];

			for (int i = 0; i < glyphCount; i++) {
				glyphRects[i][0] = (short) (input.readUnsignedByte());
				glyphRects[i][1] = (short) (input.readUnsignedByte());
				glyphRects[i][2] = (short) (input.readUnsignedByte());
				glyphRects[i][3] = (short) (input.readUnsignedByte());
				glyphRects[i][4] = (short) input.readByte();
				glyphRects[i][5] = (short) input.readByte();
			}

			ascent = input.readUnsignedByte();
			spacing = input.readByte();
			descent = input.readUnsignedByte();
			spaceWidth = input.readUnsignedByte();

			// Each table entry is a two-byte char followed by a count and that many glyph indices.
			charCount = input.readUnsignedByte();
			charKeys = new char[charCount];
			charGlyphs = new byte[charCount][];

			for (int i = 0; i < charCount; i++) {
				charKeys[i] = input.readChar();
				int glyphRefCount = input.readUnsignedByte();
				charGlyphs[i] = new byte[glyphRefCount];
				for (int j = 0; j < glyphRefCount; j++)
					charGlyphs[i][j] = (byte) input.readUnsignedByte();
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The atlas takes what available() reports in one read call; the stream is closed
			// here, so the caller must not reuse it.
			byte[] data = new byte[input.available()];
			out.write(data, 0, input.read(data));
			data = out.toByteArray();
			atlas = Image.createImage(data, 0, data.length);
			out.close();
			input.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns one {first index, last index inclusive, pixel width} entry per output line; an entry
	 * left all zero marks a line with no visible characters, and the painters skip entries of
	 * width 0. state is 67 after a glyph character, 83 after a space and 78 once a line has ended.
	 * With advances of 5 and spacing 1, "ab\ncd" gives {0,1,11} and {3,4,11}.
	 */
	public final short[][] layoutLines(String text, int maxWidth) {

		char[] chars = text.toCharArray();
		Vector result = new Vector();
		int lineStart = 0;
		int lineEnd = 0;
		int lastBreak = 0;
		int lineWidth = 0;
		boolean lineEmpty = true;
		int state = 48;
		int width = 0;

		// char iteration
		for (int i = 0; i < chars.length; i++) {
			char ch = chars[i];

			switch (ch) {
			case 10: // '\n'
				// The newline is not part of the line, and the spacing after the last character is
				// taken off the width.
				lineEnd = i - 1;
				lineWidth = width - spacing;
				state = 78;
				break;

			case 32: // ' '
				// A space right after a word makes the end of that word the current wrap point.
				if (state == 67) { // C
					lineEnd = i - 1;
					lineWidth = width - spacing;
				}
				width += spaceWidth + spacing;
				state = 83;
				break;

			default:
				if (lineEmpty) {
					lineStart = i;
					lineEmpty = false;
				}
				// The first character after a space or a line end starts a word that the next line
				// may begin at.
				if (state == 83)
					lastBreak = i;
				else if (state == 78)
					lastBreak = i;
				width += charAdvance(ch) + spacing;
				state = 67;
				break;
			}

			// line break at end of text
			if (i == chars.length - 1) {
				lineEnd = i;
				lineWidth = width - spacing;
				state = 78;
			}

			// emit scan line if width exceeded or line ended
			if (width >= maxWidth || state == 78) {
				short[] entry = new short[3];

				if (!lineEmpty) {
					entry[0] = (short) lineStart;
					entry[1] = (short) lineEnd;
					entry[2] = (short) lineWidth;
				}
				result.addElement(entry);

				// If a word began after the emitted line's end, the next line starts at that word
				// and stays non-empty; otherwise the next glyph character opens a new line.
				if (lastBreak > lineEnd) {
					lineStart = lastBreak;
					width -= (lineStart - lineEnd) * spaceWidth - 2;
				} else {
					lineEmpty = true;
				}
				// Removes the emitted line's width and one spacing, so that in the newline example
				// width goes back to 0.
				width -= lineWidth + spacing;
			}
		}

		short[][] lines = new short[result.size()][];
		Enumeration en = result.elements();
		for (int i = 0; i < lines.length; i++)
			lines[i] = (short[]) en.nextElement();

		return lines;
	}

	/**
	 * A space without a glyph falls back to spaceWidth, and any other unmapped character to 0.
	 */
	public final int charAdvance(char ch) {

		short[] rect = findGlyph(ch, 0);
		if (rect != null)
			return rect[2];
		if (ch == ' ')
			return spaceWidth;
		return 0;
	}

	private short[] findGlyph(char ch, int index) {

		// For an empty table hi is -1, so the search returns -1 at once.
		int charIndex = binarySearchChar(ch, 0, charKeys.length - 1);
		if (charIndex == -1)
			return null;
		return glyphRects[charGlyphs[charIndex][index] & 0xFF];
	}

	/**
	 * Recursive binary search over charKeys[lo..hi] that returns the matching position, or -1 once
	 * the range is empty.
	 */
	private int binarySearchChar(char ch, int lo, int hi) {

		if (hi < lo)
			return -1;
		int mid = (lo + hi) / 2;
		if (charKeys[mid] == ch)
			return mid;
		if (ch < charKeys[mid])
			return binarySearchChar(ch, lo, mid - 1);
		return binarySearchChar(ch, mid + 1, hi);
	}

	/**
	 * Draws every glyph of the character at the same origin and returns the widest as the advance;
	 * a space is never drawn, and an unknown character draws nothing and advances 0.
	 */
	private int drawChar(Graphics g, char ch, int x, int y) {

		if (ch == ' ')
			return spaceWidth;

		int charIndex = binarySearchChar(ch, 0, charKeys.length - 1);
		if (charIndex == -1)
			return 0;

		byte[] refs = charGlyphs[charIndex];
		int w = drawGlyph(g, glyphRects[refs[0] & 0xFF], x, y);
		for (int i = 1; i < refs.length; i++)
			w = Math.max(w, drawGlyph(g, glyphRects[refs[i] & 0xFF], x, y));
		return w;
	}

	/**
	 * Spacing is added only between characters: three characters of width 5 with spacing 1 give 5
	 * + 6 + 6 = 17.
	 */
	public final int textWidth(char[] chars) {

		int width = 0;
		if (chars.length < 1)
			return 0;
		width += charAdvance(chars[0]);
		for (int i = 1; i < chars.length; i++)
			width += charAdvance(chars[i]) + spacing;
		return width;
	}

	/**
	 * Offsets are subtracted, so a positive ox or oy moves the glyph left or up from the pen
	 * point. A glyph rejected by the clip box returns 0, which shortens the advance drawChar
	 * reports.
	 */
	private int drawGlyph(Graphics g, short[] rect, int x, int y) {

		int drawX = x - rect[4];
		int drawY = y - rect[5];

		if (clipEnabled) {
			if (drawX < clipX)
				return 0;
			if (drawX + rect[2] > clipX + clipWidth)
				return 0;
			if (drawY < clipY)
				return 0;
			if (drawY + rect[3] > clipY + clipHeight)
				return 0;
		}

		// The clip exposes only this glyph's cell, and the whole atlas is drawn shifted so that
		// the cell lands at drawX, drawY; 20 is Graphics.TOP | Graphics.LEFT.
		g.setClip(drawX, drawY, rect[2], rect[3]);
		g.drawImage(atlas, drawX - rect[0], drawY - rect[1], 20);
		return rect[2];
	}

	/**
	 * Anchor bit 32 puts the baseline descent above y, bit 2 puts it half an ascent below y, and
	 * otherwise it is a full ascent below; bit 8 right-aligns and bit 1 centers, both using
	 * textWidth.
	 */
	public final int drawString(Graphics g, String text, int x, int y, int anchor) {

		char[] chars = text.toCharArray();
		int startY;

		if ((anchor & 32) != 0) {
			startY = y - descent;
		} else if ((anchor & 2) != 0) {
			startY = y + (ascent / 2);
		} else {
			startY = y + ascent;
		}

		int width = 0;
		if ((anchor & 8) != 0) {
			width = textWidth(chars);
			x -= width;
		} else if ((anchor & 1) != 0) {
			width = textWidth(chars);
			x -= width / 2;
		}

		// width stays 0 for left alignment, so the loop measures while it draws, and the result
		// includes the spacing after the last character: "ab" with advances of 5 and spacing 1
		// returns 12 here but 11 when right-aligned.
		if (width == 0) {
			for (int i = 0; i < chars.length; i++)
				width += drawChar(g, chars[i], x + width, startY) + spacing;
		} else {
			for (int i = 0; i < chars.length; i++)
				x += drawChar(g, chars[i], x, startY) + spacing;
		}
		g.setClip(0, 0, 176, 208);
		return width;
	}

	/**
	 * Characters whose pen position is left of clipLeft are only measured, drawing stops at the
	 * first character that starts at or past clipLeft + clipWidthVal, and a character crossing
	 * that edge is still drawn whole.
	 */
	public final int drawStringClipped(Graphics g, String text, int x, int y, int clipLeft, int clipWidthVal, int anchor) {

		char[] chars = text.toCharArray();
		int startY;

		if ((anchor & 32) != 0) {
			startY = y - descent;
		} else if ((anchor & 2) != 0) {
			startY = y + (ascent / 2);
		} else {
			startY = y + ascent;
		}

		int width = 0;
		if ((anchor & 8) != 0) {
			width = textWidth(chars);
			x -= width;
		} else if ((anchor & 1) != 0) {
			width = textWidth(chars);
			x -= width / 2;
		}

		if (width == 0) {
			for (int i = 0; i < chars.length; i++) {
				int curX = x + width;
				if (curX < clipLeft) {
					width += charAdvance(chars[i]) + spacing;
				} else {
					if (curX >= clipLeft + clipWidthVal)
						break;
					width += drawChar(g, chars[i], curX, startY) + spacing;
				}
			}
		} else {
			for (int i = 0; i < chars.length; i++) {
				if (x < clipLeft) {
					x += charAdvance(chars[i]) + spacing;
				} else {
					if (x >= clipLeft + clipWidthVal)
						break;
					x += drawChar(g, chars[i], x, startY) + spacing;
				}
			}
		}
		g.setClip(0, 0, 176, 208);
		return width;
	}

	public final short[][] drawWrappedText(Graphics g, String text, int x, int y, int maxWidth, int clipHeightVal, int anchor) {

		short[][] lines = layoutLines(text, maxWidth);
		drawLinesAligned(g, text, lines, x, y, clipHeightVal, anchor);
		g.setClip(0, 0, 176, 208);
		return lines;
	}

	public final int drawWrappedBottom(Graphics g, String text, int x, int y, int maxWidth, int clipHeightVal, int anchor) {

		short[][] lines = layoutLines(text, maxWidth);
		drawLinesAligned(g, text, lines, x, y, clipHeightVal, anchor);
		g.setClip(0, 0, 176, 208);
		// Returns the y just below all laid-out lines at ascent + descent each, even when fewer
		// lines fit in clipHeightVal.
		return y + (ascent + descent) * lines.length;
	}

	private short[][] drawLinesAligned(Graphics g, String text, short[][] lines, int x, int y, int clipHeightVal, int anchor) {

		// Fits as many whole lines as the height allows, at least one and no more than there are:
		// a height of 40 with ascent 10 and descent 3 gives 3 lines.
		int visibleLines = clipHeightVal / (ascent + descent);
		if (visibleLines < 1)
			visibleLines = 1;
		if (lines.length < visibleLines)
			visibleLines = lines.length;

		// A single line takes only its ascent; bit 32 makes the block end at y, and bit 2 centers
		// it within clipHeightVal.
		int blockHeight = (visibleLines == 1) ? visibleLines * ascent : visibleLines * (descent + ascent);
		int startY;

		if ((anchor & 32) != 0) {
			startY = y - blockHeight;
		} else if ((anchor & 2) != 0) {
			startY = y + ascent + (clipHeightVal - blockHeight >> 1);
		} else {
			startY = y + ascent;
		}

		for (int i = 0; i < visibleLines; i++) {
			if (lines[i][2] != 0)
				drawWordRange(g, text.toCharArray(), x, startY, anchor, lines[i]);
			startY = startY + descent + ascent;
		}
		return lines;
	}

	public final int drawWrappedClipped(Graphics g, String text, int x, int startY, int clipTop, int maxWidth, int clipHeightVal, int anchor) {

		short[][] lines = layoutLines(text, maxWidth);
		drawLinesClipped(g, text, lines, x, startY, clipTop, clipHeightVal, anchor);
		g.setClip(0, 0, 176, 208);
		return startY + (ascent + descent) * lines.length;
	}

	/**
	 * Walks from the first line and draws only lines whose top (baseline minus ascent) is at or
	 * below clipTop, until visibleLines lines are drawn; skipped and empty lines still move the
	 * baseline down.
	 */
	private short[][] drawLinesClipped(Graphics g, String text, short[][] lines, int x, int y, int clipTop, int clipHeight, int anchor) {

		int visibleLines = clipHeight / (ascent + descent);
		if (visibleLines < 1)
			visibleLines = 1;
		if (lines.length < visibleLines)
			visibleLines = lines.length;

		int blockHeight = (visibleLines == 1) ? visibleLines * ascent : visibleLines * (descent + ascent);
		int startY;

		if ((anchor & 32) != 0) {
			startY = y - blockHeight;
		} else if ((anchor & 2) != 0) {
			startY = y + ascent + (clipHeight - blockHeight >> 1);
		} else {
			startY = y + ascent;
		}

		int drawn = 0;
		for (int i = 0; drawn < visibleLines && i < lines.length; i++) {
			if (lines[i][2] != 0) {
				if (startY > clipTop && startY - clipTop >= ascent) {
					drawWordRange(g, text.toCharArray(), x, startY, anchor, lines[i]);
					drawn++;
				}
			}
			startY += descent + ascent;
		}
		return lines;
	}

	public final int drawWrappedAt(Graphics g, String text, int x, int startY, int maxWidth, int anchor) {

		short[][] lines = layoutLines(text, maxWidth);
		drawAllLines(g, text, lines, x, startY, anchor);
		g.setClip(0, 0, 176, 208);
		return startY + (ascent + descent) * lines.length;
	}

	private short[][] drawAllLines(Graphics g, String text, short[][] lines, int x, int y, int anchor) {

		int visibleLines = lines.length;
		int blockHeight = (visibleLines == 1) ? visibleLines * ascent : visibleLines * (descent + ascent);
		int startY;

		if ((anchor & 32) != 0) {
			startY = y - blockHeight;
		} else if ((anchor & 2) != 0) {
			// Bit 2 here moves the block down by half its own height, not by a clip height.
			startY = y + ascent + (blockHeight >> 1);
		} else {
			startY = y + ascent;
		}

		for (int i = 0; i < visibleLines; i++) {
			if (lines[i][2] != 0)
				drawWordRange(g, text.toCharArray(), x, startY, anchor, lines[i]);
			startY = startY + descent + ascent;
		}
		return lines;
	}

	/**
	 * 3 lines with ascent 10 and descent 3 give 30 + 6 = 36, which leaves out the descent below
	 * the last line; the result is 0 when the layout has no lines.
	 */
	public final int measureWrappedHeight(String text, int maxWidth) {

		short[][] lines = layoutLines(text, maxWidth);
		int count = lines.length;
		if (count < 1)
			return 0;
		return count * ascent + (count - 1) * descent;
	}

	/**
	 * Draws chars from range[0] to range[1] inclusive, moved left by the whole or half of the line
	 * width in range[2] for anchor bits 8 and 1.
	 */
	private void drawWordRange(Graphics g, char[] chars, int x, int y, int anchor, short[] range) {

		if ((anchor & 8) != 0)
			x -= range[2];
		else if ((anchor & 1) != 0)
			x -= range[2] / 2;
		for (int ch = range[0]; ch < range[1] + 1; ch++)
			x = x + drawChar(g, chars[ch], x, y) + spacing;
	}
}
