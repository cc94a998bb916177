/*
 * Draws images and bordered panels onto an MIDP Graphics context inside a 176 by 208 area. Single
 * frames are cut from a sprite sheet with a temporary clip. Mirrored or rotated images are drawn
 * through the Nokia DirectGraphics extension. Three panel styles are built from one corner image
 * plus an array of edge-line colours. The panel methods use drawTransformedImage to put the corner
 * image in each corner and fillRect for solid areas. Every clip change ends by resetting the clip
 * to the whole 176 by 208 rectangle.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {	
	
	/**
	 * Passed as the manipulation argument of DirectGraphics.drawImage, both by
	 * drawTransformedImage callers and by the panel methods below.
	 */
	public static int FLIP_HORIZONTAL = 8192;
	
	public static int FLIP_VERTICAL = 16384;
	
	public static int ROTATE_90 = 90;
	
	public static int ROTATE_180 = 180;
	
	public static int ROTATE_270 = 270;
	
	/**
	 * Holds the DirectGraphics for the most recent Graphics; it is fetched again on every draw, so
	 * nothing relies on its earlier value.
	 */
	private static DirectGraphics directGraphics = null;
	
	/**
	 * Gets a DirectGraphics wrapper for g on every call and draws with anchor 0 and the given flip
	 * or rotate manipulation.
	 */
	public static void drawTransformedImage(Graphics g, Image i, int x, int y, int trans)
	{
		directGraphics = DirectUtils.getDirectGraphics(g);
		directGraphics.drawImage(i, x, y, 0, trans);
	}
	
	/**
	 * Frames are numbered row by row, cols per row, each subWidth by subHeight. The method clips
	 * to one frame-sized window at (x, y) and draws the whole sheet shifted so that the wanted
	 * frame falls inside that window.
	 */
	public static void drawClippedFrame(Graphics g, Image i, int x, int y, int cols, int subWidth, int subHeight, int frameIndex)
	{
		int clipX = 0;
		int clipY = 0;
		
		int offsetX = 0;
		int offsetY = 0;
		
		int xpos = x;
		int ypos = y;

		// frames are laid out cols per row; shift the sheet so the wanted frame lands at (x, y)
		if(frameIndex > 0)
		{
			int frames = frameIndex + 1;
			int rows = (frames % cols == 0)? (frames / cols) : (frames / cols + 1);
			// With frameIndex 5 and cols 4: frames is 6, rows is 2 and itemsInLastRow is 6 - 4 - 1
			// = 1, so the sheet shifts left one frame width and up one frame height.
			int itemsInLastRow = frames - (rows - 1) * cols - 1;
			xpos = x - itemsInLastRow * subWidth;
			ypos = y - (rows - 1) * subHeight;
		}

		g.setClip(x, y, subWidth, subHeight);
		
		g.drawImage(i, xpos, ypos, 0);
		// Resets the clip to the full 176 by 208 rectangle at the origin; it does not restore
		// whatever clip the caller had before.
		g.setClip(0, 0, 176, 208);
	}

	public static void fillRect(Graphics g, int c, int x, int y, int wd, int hg)
	{
		g.setColor(c);
		g.fillRect(x, y, wd, hg);
	}

	public static int getCenteredX(TextFont f, String str)
	{
		// 88 is half of 176, so a text 40 pixels wide starts at 68; str must not be null here,
		// while getTextWidth returns 0 for null.
		return 88 - f.textWidth(str.toCharArray()) / 2;
	}
	
	public static int getTextWidth(TextFont f, String str)
	{
		if(str == null) return 0;
		return f.textWidth(str.toCharArray());
	}
	
	/**
	 * Tiles GameAssets.blankImage across the inside, then draws the corner image i in all four
	 * corners. Each colour entry adds one line along every edge, inset idx pixels, and a colour of
	 * -1 leaves that line out. Without i, each colour fills a rectangle one pixel further in, so
	 * the last colour covers the centre.
	 */
	public static void drawFramedPanel(Graphics g, Image i, int[] c, int x, int y, int wd, int hg)
	{
		if(GameAssets.blankImage != null) {
			// tile the background inside the border
			g.setClip(x + 4, y + 4, wd - 8, hg - 8);
			int all;
			int row;
			
			// Tile counts are rounded up, e.g. wd 100 with 16-pixel tiles gives 7 columns; the
			// clip set above trims the overhang.
			if(wd % GameAssets.blankImage.getWidth() == 0)
			{
				all = wd / GameAssets.blankImage.getWidth();
			}
			else
			{
				all = wd / GameAssets.blankImage.getWidth() + 1;
			}
			
			if(hg % GameAssets.blankImage.getHeight() == 0)
			{
				row = hg / GameAssets.blankImage.getHeight();
			}
			else
			{
				row = hg / GameAssets.blankImage.getHeight() + 1;
			}
			for(int col=0;col< all;++col)
				for(int j=0;j<row;++j)
					g.drawImage(GameAssets.blankImage, x + col * GameAssets.blankImage.getWidth(), y + j * GameAssets.blankImage.getHeight(), 0);
			g.setClip(0, 0, 176, 208);
		}
		
		if(i != null) {
			
			g.drawImage(i, x, y, 0);
			// The same corner image is mirrored for the top-right, flipped for the bottom-left and
			// turned 180 degrees for the bottom-right, each aligned to the far edge by subtracting
			// its width or height.
			drawTransformedImage(g, i, x + wd - i.getWidth(), y, FLIP_HORIZONTAL);
			drawTransformedImage(g, i, x, y + hg - i.getHeight(), FLIP_VERTICAL);
			drawTransformedImage(g, i, x + wd - i.getWidth(), y + hg - i.getHeight(), ROTATE_180);

			for(int idx = 0; idx < c.length; idx++)
			{
				if(c[idx] != -1)
				{
					g.setColor(c[idx]);
					// Lines run only between the corner images, so the corner art is not
					// overdrawn; the bottom and right lines use hg - idx - 1 and wd - (idx + 1) to
					// stay inside the panel.
					g.drawLine(x + i.getWidth(), y + idx, x + wd - i.getWidth(), y + idx);
					g.drawLine(x + i.getWidth(), y + hg - idx - 1, x + wd - i.getWidth(), y + hg - idx - 1);
					g.drawLine(x + idx, y + i.getHeight(), x + idx, y + hg - i.getHeight());
					g.drawLine(x + wd - (idx + 1), y + i.getHeight(), x + wd - (idx + 1), y + hg - i.getHeight());
				}
			}
		} else {
			for(int idx = 0; idx < c.length; idx++)
			{
				DrawUtil.fillRect(g, c[idx], x + idx, y + idx, wd - idx * 2, hg - idx * 2);
			}
		}
	}

	/**
	 * Works like drawFramedPanel but fills the inside with one solid colour instead of tiles.
	 */
	public static void drawPanelWithBorder(Graphics g, Image i, int[] c, int color, int x, int y, int wd, int hg)
	{
		if(i != null) {
			
			// The fill is drawn first, inset 3 pixels, so the corners and edge lines drawn next
			// lie on top of it.
			DrawUtil.fillRect(g, color, x + 3, y + 3, wd - 6, hg - 6);
			
			g.drawImage(i, x, y, 0);
			drawTransformedImage(g, i, x + wd - i.getWidth(), y, FLIP_HORIZONTAL);
			drawTransformedImage(g, i, x, y + hg - i.getHeight(), FLIP_VERTICAL);
			drawTransformedImage(g, i, x + wd - i.getWidth(), y + hg - i.getHeight(), ROTATE_180);

			for(int idx = 0; idx < c.length; idx++)
			{
				if(c[idx] != -1)
				{
					g.setColor(c[idx]);
					g.drawLine(x + i.getWidth(), y + idx, x + wd - i.getWidth(), y + idx);
					g.drawLine(x + i.getWidth(), y + hg - idx - 1, x + wd - i.getWidth(), y + hg - idx - 1);
					g.drawLine(x + idx, y + i.getHeight(), x + idx, y + hg - i.getHeight());
					g.drawLine(x + wd - (idx + 1), y + i.getHeight(), x + wd - (idx + 1), y + hg - i.getHeight());
				}
			}
		} else {
			for(int idx = 0; idx < c.length; idx++)
			{
				DrawUtil.fillRect(g, c[idx], x + idx, y + idx, wd - idx * 2, hg - idx * 2);
			}
			// The interior fill starts just inside the last colour ring: with three colours it is
			// inset 3 pixels on every side.
			DrawUtil.fillRect(g, color, x + c.length, y + c.length, wd - c.length * 2, hg - c.length * 2);
		}
	}
	
	/**
	 * Draws only the two top corners. The fill spans between the corner images across and inside
	 * the c.length border rows down, and edge lines go on the top and bottom only.
	 */
	public static void drawHalfPanel(Graphics g, Image i, int[] c, int color, int x, int y, int wd, int hg)
	{
		if(i != null) {
			
			DrawUtil.fillRect(g, color, x + i.getWidth(), y + c.length, wd - i.getWidth() * 2, hg - c.length * 2);
			
			g.drawImage(i, x, y, 0);
			drawTransformedImage(g, i, x + wd - i.getWidth(), y, FLIP_HORIZONTAL);

			for(int idx = 0; idx < c.length; idx++)
			{
				// Here every negative colour is skipped, not only -1.
				if(c[idx] >= 0)
				{
					g.setColor(c[idx]);
					g.drawLine(x + i.getWidth(), y + idx, x + wd - i.getWidth(), y + idx);
					g.drawLine(x + i.getWidth(), y + hg - idx - 1, x + wd - i.getWidth(), y + hg - idx - 1);
				}
			}
		} else {
			for(int idx = 0; idx < c.length; idx++)
			{
				DrawUtil.fillRect(g, c[idx], x + idx, y + idx, wd - idx * 2, hg - idx * 2);
			}
			DrawUtil.fillRect(g, color, x + c.length, y + c.length, wd - c.length * 2, hg - c.length * 2);
		}
	}

}
