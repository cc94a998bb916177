/*
 * Plain data holder: flag, kind, count, level and three strings, with no behavior.
 */
package unnamed;

public final class RecordInfo {
	public boolean enabled;
	public byte kind;
	public int count;
	public String label, description;
	public int level;
	public String hint;
}
