package unnamed;

/**
 * A cell on the tile map: row and column. The cells are 16 by 16 pixels.
 */
public final class TilePos {

	public int row;
	public int col;

	public TilePos() {
		super();
	}

	public TilePos(int row, int col) {
		this.row = row;
		this.col = col;
	}

	/** Width of one cell in pixels. */
	public static int tileWidth() {
		return 16;
	}

	/** Height of one cell in pixels. */
	public static int tileHeight() {
		return 16;
	}
}
