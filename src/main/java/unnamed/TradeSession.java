/*
 * Holds two independent Vectors of Graphic objects. items is a plain indexed list. entries keeps
 * at most one Graphic per level when filled through putEntry.
 */
package unnamed;

import java.util.Vector;

public final class TradeSession {
    public boolean enabled = false;
    public byte mode = 0;
    public int score;
    /**
     * Initial capacity is 5; the Vector grows past that on its own.
     */
    private Vector items = new Vector(5);
    public int weight;
    public String label;
    public int rank;
    private Vector entries = new Vector(5);
    public String description;
    public boolean locked;

    public TradeSession() {
    }

    public final void addItem(Graphic item) {
        items.addElement(item);
    }

    /**
     * An index at or past the end is ignored silently; a negative index reaches
     * Vector.removeElementAt and throws.
     */
    public final void removeItemAt(int index) {
        if (items.isEmpty() || index >= items.size())
            return;
        items.removeElementAt(index);
    }

    /**
     * Reports the Vector's allocated capacity, which can exceed getItemCount.
     */
    public final int getCapacity() {
        return items.capacity();
    }

    public final int getItemCount() {
        return items.size();
    }

    /**
     * Returns null for an empty list or an index at or past the end; a negative index still throws
     * from elementAt.
     */
    public final Graphic getItem(int index) {
        if (items.isEmpty())
            return null;
        if (index >= items.size())
            return null;
        return (Graphic) items.elementAt(index);
    }

    // Replaces an entry with the same level, or appends it
    public final void putEntry(Graphic entry) {
        if (entries.isEmpty()) {
            entries.addElement(entry);
            return;
        }
        // A linear scan replaces the first entry with a matching level, so repeated puts for one
        // level keep a single slot in its original position.
        for (int index = 0; index < entries.size(); index++) {
            Graphic g = getEntry(index);
            if (g.level == entry.level) {
                entries.setElementAt(entry, index);
                return;
            }
        }
        entries.addElement(entry);
    }

    public final int getEntryCount() {
        return entries.size();
    }

    public final Graphic getEntry(int index) {
        if (entries.isEmpty())
            return null;
        if (index >= entries.size())
            return null;
        return (Graphic) entries.elementAt(index);
    }

    public final void clearEntries() {
        entries.removeAllElements();
    }

    /**
     * Unlike clearEntries, this also empties items.
     */
    public final void clearAll() {
        entries.removeAllElements();
        items.removeAllElements();
    }
}
