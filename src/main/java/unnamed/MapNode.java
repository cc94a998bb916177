/*
 * Holds one map node's data; copyTo copies the scalar and string fields onto another node and
 * leaves its scores and values arrays unchanged.
 */
package unnamed;

public final class MapNode {

	public String label;
	public String tag;
	public String description;
	public byte kind;
	public byte level;
	public short width;
	public short height;
	public short[] scores;
	public short[] values;

	public final void copyTo(MapNode target) {

		target.width = width;
		target.height = height;
		target.tag = tag;
		target.label = label;
		target.kind = kind;
		target.level = level;
		target.description = description;
	}
}
