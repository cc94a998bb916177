package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Text wrapping, which every screen's message and list text rests on. */
public class TextFontTest {

	/** A font of the letters a..z, each 5 pixels wide, with spacing 1 and space width 3. */
	private static TextFont font() {
		TextFont font = new TextFont();
		font.spacing = 1;
		font.spaceWidth = 3;
		font.ascent = 10;
		font.descent = 3;
		font.glyphRects = new short[][] { { 0, 0, 5, 10, 0, 0 } };
		font.charKeys = new char[26];
		font.charGlyphs = new byte[26][];
		for (int i = 0; i < 26; i++) {
			font.charKeys[i] = (char) ('a' + i);
			font.charGlyphs[i] = new byte[] { 0 };
		}
		return font;
	}

	@Test
	public void newlineEndsALine() {
		short[][] lines = font().layoutLines("ab\ncd", 100);
		assertEquals(2, lines.length);
		assertArrayEquals(new short[] { 0, 1, 11 }, lines[0]);
		assertArrayEquals(new short[] { 3, 4, 11 }, lines[1]);
	}

	@Test
	public void longTextWrapsAtTheLastSpace() {
		// "abc def" is 17 + 4 + 17 = 38 pixels; at 30 it wraps before "def".
		short[][] lines = font().layoutLines("abc def", 30);
		assertEquals(2, lines.length);
		assertArrayEquals(new short[] { 0, 2, 17 }, lines[0]);
		assertEquals(4, lines[1][0]);
		assertEquals(6, lines[1][1]);
	}

	@Test
	public void heightLeavesOutTheLastDescent() {
		assertEquals(10, font().measureWrappedHeight("abc", 100));
		assertEquals(23, font().measureWrappedHeight("ab\ncd", 100));
	}
}
