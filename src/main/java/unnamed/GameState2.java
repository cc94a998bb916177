/*
 * Plain data holder with public fields for a typed entry, plus a lazily created list of MenuItem
 * entries.
 */
package unnamed;

import java.util.Vector;

public final class GameState2 {
    public Vector entries = null;
    public DataResource owner = null;
    public short typeId;
    public String label;
    public byte level;
    public String url;
    public boolean enabled;
    public String title;
    public String body;
    public byte[] payload;
    public byte[] extraPayload;

    /**
     * Ignores null and creates the Vector on the first non-null entry, so entries stays null until
     * then.
     */
    public final void addEntry(MenuItem entry) {
        if (entry == null) {
            return;
        } else {
            if (this.entries == null) {
                this.entries = new Vector();
            }

            this.entries.addElement(entry);
            return;
        }
    }
}
