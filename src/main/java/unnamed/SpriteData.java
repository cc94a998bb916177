/*
 * Holds one sprite sheet's part rectangles, per-frame part lists and tile groups read from a
 * stream, and paints frames from the cached sheet image. load must run before paintFrame or
 * getTileIndex, since both index its arrays, and after clear the object needs another load.
 * paintFrame walks a frame's 4-byte part entries, resolves each entry to a region, combines
 * per-part and caller mirroring into a DirectGraphics transform, clips to the EffectRenderer
 * screen, and passes the part to drawSheetPart, which fetches the image and draws through
 * drawImagePart.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds sprite frame definitions and animations.
 */
public final class SpriteData {

	/**
	 * Each group stores 2 bytes per tile; getTileIndex reads the first byte of each pair.
	 */
	public byte[][] tileIndices;
	/**
	 * Four bytes per frame, starting at frame*4, as are originX.
	 */
	public byte[] originY;
	public byte[] originX;
	/**
	 * Each frame is a run of 4-byte entries: region index, mode bits, and signed x and y offsets.
	 */
	public byte[][] frames;
	public int sheetId;
	public byte[] extraFlags;
	/**
	 * Four slots per group, starting at group*4.
	 */
	public short[] extraValues;
	/**
	 * x, y, width and height for each sheet part, each 0 to 255.
	 */
	public short[] regions;
	public byte[] lengths;

	/**
	 * Release all animation data.
	 */
	public final void clear() {
		tileIndices = null;
		originY = null;
		originX = null;
		frames = null;
		extraFlags = null;
		extraValues = null;
		regions = null;
		lengths = null;
	}

	/**
	 * Paint a single animation frame.
	 */
	public final void paintFrame(Graphics g, int posX, int posY,
			boolean flipped, boolean reversed, int animIndex) {
		final byte[] anim = frames[animIndex];
		for (int i = 0; i < anim.length; i += 4) {
			// The unsigned part index is multiplied by 4 to reach that part's rectangle in
			// regions.
			final int sheetPart = 4 * (0xFF & anim[i]);
			final int mode = (0xFF & anim[i + 1]);
			final short partX = regions[sheetPart];
			final short partY = regions[sheetPart + 1];
			final short partW = regions[sheetPart + 2];
			final short partH = regions[sheetPart + 3];
			// Mode bit 1 mirrors the part horizontally and bit 2 vertically, each toggled by the
			// caller's matching flag.
			final boolean isFlipped = flipped ^ ((mode & 1) != 0);
			final boolean isReversed = reversed ^ ((mode & 2) != 0);
			int imgX = posX;
			int imgY = posY;
			// Offsets are mirrored by the caller's flags only, not by the part's own mode bits.
			imgX = flipped ? imgX - anim[i + 2] : imgX + anim[i + 2];
			imgY = reversed ? imgY - anim[i + 3] : imgY + anim[i + 3];
			// A mirrored part is shifted back by its width or height; for example, posX 50, offset
			// 10, caller flip and width 16 give 50-10-16=24.
			imgX = imgX - (isFlipped ? partW : (short) 0);
			imgY = imgY - (isReversed ? partH : (short) 0);
			final int transform = getTransformFlags(isFlipped, isReversed);
			// Parts fully off screen are skipped; parts crossing the top or bottom edge are
			// clipped to the visible rows.
			if (imgY <= EffectRenderer.screenHeight && (imgY + partH) >= 0
					&& imgX <= EffectRenderer.screenWidth && (imgX + partW) >= 0) {
				if ((imgY + partH) > EffectRenderer.screenHeight) {
					g.setClip(imgX, imgY, partW, EffectRenderer.screenHeight
							- imgY);
				} else if (imgY < 0) {
					g.setClip(imgX, 0, partW, partH + imgY);
				} else {
					g.setClip(imgX, imgY, partW, partH);
				}
				drawSheetPart(g, sheetId, partX, partY, partW, partH,
						transform, imgX, imgY);
			}
		}
	}

	/**
	 * Draw a sub-region of an image with optional transformation.
	 */
	private static void drawImagePart(Graphics g, Image img, int srcX,
			int srcY, int srcW, int srcH, int transform, int screenX,
			int screenY) {
		if (img != null && g != null) {
			// Untransformed parts are drawn by clipping to the target rectangle and offsetting the
			// whole sheet so the source region lands on it.
			if (transform == 0) {
				g.clipRect(screenX, screenY, srcW, srcH);
				g.drawImage(img, (screenX - srcX), (screenY - srcY),
						(Graphics.TOP | Graphics.LEFT));
			} else {
				// DirectGraphics mirrors the whole sheet, so the source rectangle is mirrored too;
				// for example, width 100, srcX 10 and srcW 20 give srcX 70.
				if (transform == 8192) {
					srcX = img.getWidth() - srcX - srcW;
				} else if (transform == 16384) {
					srcY = img.getHeight() - srcY - srcH;
				} else if (transform == 180) {
					srcX = img.getWidth() - srcX - srcW;
					srcY = img.getHeight() - srcY - srcH;
				}
				g.clipRect(screenX, screenY, srcW, srcH);
				g.clipRect(screenX, screenY, srcW, srcH);
				DirectUtils.getDirectGraphics(g).drawImage(img,
						(screenX - srcX), (screenY - srcY),
						(Graphics.TOP | Graphics.LEFT), transform);
			}
		}
	}

	/**
	 * Draw from a cached sprite sheet by ID and transform mode.
	 */
	private void drawSheetPart(Graphics g, int sheetId, int srcX, int srcY,
			int srcW, int srcH, int transform, int screenX, int screenY) {
		// The image comes from the renderer's cache entry for this sheet id.
		Image img = EffectRenderer.findEntry(sheetId).image;
		drawImagePart(g, img, srcX, srcY, srcW, srcH, transform, screenX,
				screenY);
	}

	/**
	 * Get tile index from a composite tile group.
	 * 
	 * @param groupIdx
	 *            group index
	 * @param tileIdx
	 *            index offset within the group
	 */
	public final int getTileIndex(int groupIdx, int tileIdx) {
		// Out-of-range indices give -1; otherwise the result is unsigned, so tile 3 reads byte 6
		// of its group.
		if (groupIdx < 0 || groupIdx >= lengths.length) {
			return -1;
		}
		if (tileIdx < 0 || tileIdx >= lengths[groupIdx]) {
			return -1;
		}
		return (tileIndices[groupIdx][(tileIdx << 1)] & 0xff);
	}

	/**
	 * Load animation frame and tile definitions from a stream.
	 */
	public final void load(DataInputStream in, int sheetId) throws Exception {
		this.sheetId = sheetId;

		// The two leading header values are read and discarded.
		in.readUnsignedShort();
		in.readUnsignedShort();
		final int numTiles = in.readUnsignedShort();
		regions = new short[4 * numTiles];
		for (int i = 0; i < numTiles; ++i) {
			regions[4 * i] = (short) (in.readByte() & 0xff);
			regions[4 * i + 1] = (short) (in.readByte() & 0xff);
			regions[4 * i + 2] = (short) (in.readByte() & 0xff);
			regions[4 * i + 3] = (short) (in.readByte() & 0xff);
		}

		final int numFrames = in.readUnsignedShort();
		originX = new byte[4 * numFrames];
		originY = new byte[4 * numFrames];
		frames = new byte[numFrames][];
		// For each frame, one byte is skipped, then a part count, 4 bytes per part, and 4 bytes
		// each of originX and originY.
		for (int i = 0; i < numFrames; ++i) {
			in.readUnsignedByte();
			final int frameTiles = in.readUnsignedByte();
			frames[i] = new byte[4 * frameTiles];
			in.read(frames[i], 0, 4 * frameTiles);
			in.read(originX, i << 2, 4);
			in.read(originY, i << 2, 4);
		}
		final int numAnims = in.readUnsignedShort();
		lengths = new byte[numAnims];
		tileIndices = new byte[numAnims][];
		extraFlags = new byte[numAnims];
		extraValues = new short[4 * numAnims];
		for (int i = 0; i < numAnims; ++i) {
			final int total = in.readUnsignedByte();
			final int count = in.readUnsignedByte();
			lengths[i] = (byte) count;
			tileIndices[i] = new byte[(count << 1)];
			in.read(tileIndices[i], 0, (count << 1));
			extraFlags[i] = (byte) in.readUnsignedByte();
			// The remaining shorts are derived from the group's total size; for example, total 10
			// and count 2 give (9-4-1)/2=2 values.
			final int extra = ((total - 1) - (count << 1) - 1) / 2;
			for (int i2 = 0; i2 < extra; ++i2) {
				extraValues[4 * i + i2] = in.readShort();
			}
		}
	}

	/**
	 * Get DirectGraphics transform flags from mirror states (4 combinations).
	 */
	private static int getTransformFlags(final boolean mirrorH,
			final boolean mirrorV) {
		// No mirroring maps to 0, horizontal to FLIP_HORIZONTAL (8192), vertical to FLIP_VERTICAL
		// (16384), and both together to ROTATE_180 (180).
		return (!mirrorH && !mirrorV) ? 0
				: (mirrorH && !mirrorV) ? 8192
						: (!mirrorH && mirrorV) ? 16384
								: 180;
	}
}
