/*
 * Plain holder of four public fields with no behavior.
 */
package unnamed;

public final class PlayerEntry {

    public PlayerEntry() {
    }

    public int code;
    public String title;
    public String label;
    public byte level;
}
