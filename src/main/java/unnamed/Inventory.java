/*
 * Keeps a list of Graphic items that is created on the first addItem and discarded by clear,
 * alongside public descriptive fields. Until the list exists, size reports 0 and getItem returns
 * null, so callers need no null check.
 */
package unnamed;

import java.util.Vector;

// holds a lazily created list of graphics
public final class Inventory {

    private Vector items;
    public int value;
    public String label;
    public String description;

    public short level;
    public int id;
    public boolean enabled;
    public int sortOrder;

    public final void addItem(Graphic gem) {
        if (items == null) {
            items = new Vector();
        }
        items.addElement(gem);
    }

    public final Graphic getItem(int index) {
        if (items == null) {
            return null;
        } else if (index >= items.size()) {
            return null;
        } else {
            return (Graphic) items.elementAt(index);
        }
    }

    public final int size() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    public final void clear() {
        if (items != null) {
            items.removeAllElements();
            items = null;
        }
    }
}
