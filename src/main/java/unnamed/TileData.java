/*
 * Plain holder for one tile's type, level, variant, value and flags.
 */
package unnamed;

public final class TileData {
    public byte type;
    public byte level;
    public byte variant;
    public int value;
    public byte flags;

    public TileData() {
        super();
    }
}
