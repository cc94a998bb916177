/*
 * Indexes DialogNodes by their text in a table created on the first register; registering the same
 * text again replaces the node.
 */
package unnamed;

import java.util.Hashtable;

public final class NameRegistry {

    public byte typeId;
    public byte subType;
    private Hashtable entries;

    public final void register(DialogNode node) {
        if(this.entries == null) {
            this.entries = new Hashtable();
        }
        this.entries.put(node.text, node);
    }

    /**
     * Throws NullPointerException if register was never called, since only register creates the
     * table.
     */
    public final DialogNode find(String name) {
        return (DialogNode) this.entries.get(name);
    }
}
