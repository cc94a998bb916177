/*
 * Static registry of AnimationPlayer instances, each keyed by its direction field, used to update
 * and draw animations by numeric id. clearEntries must run before any other call, because the list
 * starts as null and every lookup iterates it. Lookups are a linear scan that returns the first
 * match, and the drawing and update helpers use that result without a null check.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Keeps a list of animation entries, looked up by id.
 * 
 *  @see AnimationPlayer
 */
public final class EffectRenderer {
    public static short screenWidth = 320;
    public static short screenHeight = 240;

    /**
     * Null until clearEntries first runs; after that the same Vector is reused and only emptied.
     */
    private static Vector entries;

    /**
     *  Passes the two values to the entry with the given id
     */
    public static void updateEntry(int id, int x, int y) {
        // The id must already be loaded, since a missing id makes findEntry return null and this
        // call throws a NullPointerException.
        findEntry(id).setAction(x, y);
    }

    /**
     *  Draws the entry with the given id at the given position
     */
    public static boolean drawEntry(Graphics g, int id, int x, int y) {
        return findEntry(id).drawFlipped(g, x, y);
    }
    
    /**
     *  Draws the entry with the given id at the given position, with the two extra flags
     */
    public static boolean drawEntryFull(Graphics g, int id, int x, int y, boolean fx, boolean fy) {
        return findEntry(id).draw(g, x, y, fx, fy);
    }

    /**
     *  Finds the entry with the given id, or null if there is none
     *  @param id ID of the entry
     */
    public static AnimationPlayer findEntry(int id) {        
        AnimationPlayer pl = null;
        for (int i = 0; i < entries.size(); i++) {
            pl = (AnimationPlayer) entries.elementAt(i);
            if (pl.direction == id) {
                return pl;
            }
        }
        return null;
    }

    public static int getEntryWidth(int id) {
        // Returns the entry's frameIndex field; as with the other helpers, an unknown id throws.
        return findEntry(id).frameIndex;
    }

    public static void clearEntries() {
        if (entries == null) {
            entries = new Vector();
            return;
        }
        entries.removeAllElements();
    }

    /**
     * An existing entry with this id is reloaded in place, otherwise a new one is created; load,
     * setDirection and the image assignment run before addElement, so the entry is added only if
     * they all complete. Any exception is printed and swallowed, so callers get no failure signal.
     */
    public static void loadEntry(int id, DataInputStream dis, Image image) {
        try {
            AnimationPlayer pl = findEntry(id);
            if (pl == null) {
                pl = new AnimationPlayer();
            }
            pl.load(dis, id);
            pl.setDirection(id);
            pl.image = image;

            if (!entries.contains(pl)) {
                entries.addElement(pl);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void removeEntry(int id) {
        AnimationPlayer pl = null;
        for (int i = 0; i < entries.size(); i++) {
            pl = (AnimationPlayer) entries.elementAt(i);
            if (pl.direction == id) {
                // Each matching entry is released before it is taken out of the list.
                pl.release();
                entries.removeElement(pl);
                i--;
            }
        }
    }

}
