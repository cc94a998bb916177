/*
 * Draws a level-up notice in a centered frame: a "LEVEL UP" heading with the current level and
 * "!", then one row per positive entry of GameState.levelUpPoints, each with an attribute name, a
 * "+ N" amount and "POINTS.". Pressing fire calls reset, which clears the points and the host's
 * panel; other input and server messages are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelUpScreen extends BaseScreen
{
	public LevelUpScreen(GameCanvas root)
	{
		super(root);
	}

	@Override
	public final void paint(Graphics g)
	{
		GameCanvas.paintCenteredFrame(g, 136, 148);
		// Both origin coordinates shift by the length of GameAssets.paletteColors, so the text
		// moves right and down as that array grows.
		int x = (22 + GameAssets.paletteColors.length);
		int y = (36 + GameAssets.paletteColors.length);
		Fonts.title.drawString(g, "LEVEL UP", x, y, (4 | 0));
		// The level is positioned by the title-font width of "LEVEL UP" but drawn in the white
		// font, so it sits directly after the heading.
		Fonts.white.drawString(g, String.valueOf(GameState.currentScreen.level), (x + Fonts.title.textWidth("LEVEL UP".toCharArray())), y, (4 | 0));
		// "!" goes after the title-font width of heading plus level, e.g. the width of "LEVEL
		// UP12" for level 12.
		Fonts.white.drawString(g, "!", (x + Fonts.title.textWidth(new StringBuffer().append("LEVEL UP").append(GameState.currentScreen.level).toString().toCharArray())), y, (4 | 0));
		// Row step is ascent plus half the ascent plus descent; with ascent 10 and descent 2 it is
		// 10 + 5 + 2 = 17 px, and each row drawn below adds the same step.
		y += (Fonts.yellow.ascent + (Fonts.yellow.ascent >> 1) + Fonts.yellow.descent);
		// pointsX starts a block the width of "+ 888 POINTS." so that it ends at 176 - x, the edge
		// "POINTS." is drawn against with anchor 8, lining up the amounts in one column for up to
		// three digits.
		int pointsX = (176 - x - Fonts.white.textWidth("+ 888 POINTS.".toCharArray()));
		// With a null array only the OK button is drawn. Slots 0 to 6 map to attribute names 6 to
		// 12; each later slot is read only when the array is long enough, and zero or negative
		// values are skipped so the following rows move up.
		if (GameState.levelUpPoints != null)
		{
			if (GameState.levelUpPoints[0] > 0)
			{
				Fonts.gray.drawString(g, GameText.getAttributeName((byte) 6), x, y, (4 | 0));
				Fonts.yellow.drawString(g, "+", pointsX, y, (4 | 0));
				Fonts.white.drawString(g, new StringBuffer().append(" ").append(GameState.levelUpPoints[0]).toString(), (pointsX + Fonts.yellow.textWidth("+".toCharArray())), y, (4 | 0));
				Fonts.white.drawString(g, "POINTS.", (176 - x), y, 8);
				y += (Fonts.yellow.ascent + (Fonts.yellow.ascent >> 1) + Fonts.yellow.descent);
			}
			if ((GameState.levelUpPoints.length >= 2) && (GameState.levelUpPoints[1] > 0))
			{
				Fonts.gray.drawString(g, GameText.getAttributeName((byte) 7), x, y, (4 | 0));
				Fonts.yellow.drawString(g, "+", pointsX, y, (4 | 0));
				Fonts.white.drawString(g, new StringBuffer().append(" ").append(GameState.levelUpPoints[1]).toString(), (pointsX + Fonts.yellow.textWidth("+".toCharArray())), y, (4 | 0));
				Fonts.white.drawString(g, "POINTS.", (176 - x), y, 8);
				y += (Fonts.yellow.ascent + (Fonts.yellow.ascent >> 1) + Fonts.yellow.descent);
			}
			if ((GameState.levelUpPoints.length >= 3) && (GameState.levelUpPoints[2] > 0))
			{
				Fonts.gray.drawString(g, GameText.getAttributeName((byte) 8), x, y, (4 | 0));
				Fonts.yellow.drawString(g, "+", pointsX, y, (4 | 0));
				Fonts.white.drawString(g, new StringBuffer().append(" ").append(GameState.levelUpPoints[2]).toString(), (pointsX + Fonts.yellow.textWidth("+".toCharArray())), y, (4 | 0));
				Fonts.white.drawString(g, "POINTS.", (176 - x), y, 8);
				y += (Fonts.yellow.ascent + (Fonts.yellow.ascent >> 1) + Fonts.yellow.descent);
			}
			if ((GameState.levelUpPoints.length >= 4) && (GameState.levelUpPoints[3] > 0))
			{
				Fonts.gray.drawString(g, GameText.getAttributeName((byte) 9), x, y, (4 | 0));
				Fonts.yellow.drawString(g, "+", pointsX, y, (4 | 0));
				Fonts.white.drawString(g, new StringBuffer().append(" ").append(GameState.levelUpPoints[3]).toString(), (pointsX + Fonts.yellow.textWidth("+".toCharArray())), y, (4 | 0));
				Fonts.white.drawString(g, "POINTS.", (176 - x), y, 8);
				y += (Fonts.yellow.ascent + (Fonts.yellow.ascent >> 1) + Fonts.yellow.descent);
			}
			if ((GameState.levelUpPoints.length >= 5) && (GameState.levelUpPoints[4] > 0))
			{
				Fonts.gray.drawString(g, GameText.getAttributeName((byte) 10), x, y, (4 | 0));
				Fonts.yellow.drawString(g, "+", pointsX, y, (4 | 0));
				Fonts.white.drawString(g, new StringBuffer().append(" ").append(GameState.levelUpPoints[4]).toString(), (pointsX + Fonts.yellow.textWidth("+".toCharArray())), y, (4 | 0));
				Fonts.white.drawString(g, "POINTS.", (176 - x), y, 8);
				y += (Fonts.yellow.ascent + (Fonts.yellow.ascent >> 1) + Fonts.yellow.descent);
			}
			if ((GameState.levelUpPoints.length >= 6) && (GameState.levelUpPoints[5] > 0))
			{
				Fonts.gray.drawString(g, GameText.getAttributeName((byte) 11), x, y, (4 | 0));
				Fonts.yellow.drawString(g, "+", pointsX, y, (4 | 0));
				Fonts.white.drawString(g, new StringBuffer().append(" ").append(GameState.levelUpPoints[5]).toString(), (pointsX + Fonts.yellow.textWidth("+".toCharArray())), y, (4 | 0));
				Fonts.white.drawString(g, "POINTS.", (176 - x), y, 8);
				y += (Fonts.yellow.ascent + (Fonts.yellow.ascent >> 1) + Fonts.yellow.descent);
			}
			// The seventh slot is the last possible row, so y is not advanced after it.
			if ((GameState.levelUpPoints.length >= 7) && (GameState.levelUpPoints[6] > 0))
			{
				Fonts.gray.drawString(g, GameText.getAttributeName((byte) 12), x, y, (4 | 0));
				Fonts.yellow.drawString(g, "+", pointsX, y, (4 | 0));
				Fonts.white.drawString(g, new StringBuffer().append(" ").append(GameState.levelUpPoints[6]).toString(), (pointsX + Fonts.yellow.textWidth("+".toCharArray())), y, (4 | 0));
				Fonts.white.drawString(g, "POINTS.", (176 - x), y, 8);
			}
		}
		this.host.paintButtons(g, "OK", null, true);
	}

	@Override
	public final void keyPressed(int key)
	{
		// Only the fire key reacts here; keyReleased, onCommand and onMessage do nothing for this
		// screen.
		if (Fonts.isFire(key, false))
			reset();
	}

	@Override
	public final void keyReleased(int key)
	{
	}

	@Override
	public final void onCommand(byte command)
	{
	}

	@Override
	public final void reset()
	{
		// Clearing the points means a later paint draws no rows, and the host stops holding its
		// panel reference.
		GameState.levelUpPoints = null;
		this.host.panel = null;
	}

	@Override
	public final void onVisibilityChange(boolean visible)
	{
	}

	@Override
	public final void onMessage(ServerRequest request, byte result)
	{
	}
}
