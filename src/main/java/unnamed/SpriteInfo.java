package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Metadata of an animation/sprite.
 */
public final class SpriteInfo {

	/** Sprite display name. */
	public String name;

	public int width;

	public int height;

	public int frameCount;

	public int frameDelay;

	/** Loaded sprite image. */
	public Image image;

	public int flags;

	public String path;
	/**
	 * These are bytes, so columns, rows and origins each range from -128 to 127.
	 */
	public byte columns;
	public byte rows;
	public byte originX;
	public byte originY;
}
