/*
 * Stores a combatant's state bytes and stats plus two lazily created lists, one of buff ints and
 * one of Asset items. The adders skip a zero buff and a null item. The getters return 0 or null
 * when a list is absent or the position is past its end. Both reset methods drop both lists.
 */
package unnamed;

import java.util.Vector;

public final class Unit {
    public int index;
    public boolean active;
    public byte state;
    public byte mode;
    public byte phase;
    public byte stance;
    public int attack;
    public int defense;
    public int speed;
    public byte rank;
    public int experience;
    public byte element;
    public int[] skills;
    private Vector buffs;
    private Vector items;

    public Unit() {
        this.state = 0;
        this.mode = 0;
        this.phase = 0;
        this.stance = 0;
    }

    /**
     * A zero buff is ignored, so a 0 from getBuff can only mean absent or out of range.
     */
    public final void addBuff(int buff) {
        if (buff == 0) {
            return;
        }

        if (this.buffs == null) {
            this.buffs = new Vector();
        }

        this.buffs.addElement(new Integer(buff));
    }

    public final int getBuffCount() {
        if (this.buffs == null) {
            return 0;
        }

        return this.buffs.size();
    }

    /**
     * A negative position is not caught here and makes Vector.elementAt throw
     * ArrayIndexOutOfBoundsException.
     */
    public final int getBuff(int position) {
        if (this.buffs == null) {
            return 0;
        }

        if (position < this.buffs.size()) {
            return ((Integer) this.buffs.elementAt(position)).intValue();
        }

        return 0;
    }

    /**
     * Null items are ignored, so null from getItem can only mean absent or out of range.
     */
    public final void addItem(Asset item) {
        if (item == null) {
            return;
        }

        if (this.items == null) {
            this.items = new Vector();
        }

        this.items.addElement(item);
    }

    public final int getItemCount() {
        if (this.items == null) {
            return 0;
        }

        return this.items.size();
    }

    public final Asset getItem(int position) {
        if (this.items == null) {
            return null;
        }

        if (position < this.items.size()) {
            return (Asset) this.items.elementAt(position);
        }

        return null;
    }

    /**
     * Clears the stats and both lists but keeps state and mode. rank and element go to -1 rather
     * than 0.
     */
    public final void resetForBattle() {
        this.phase = 0;
        this.stance = 0;
        this.attack = 0;
        this.defense = 0;
        this.speed = 0;
        this.rank = -1;
        this.experience = 0;
        this.element = -1;
        this.skills = null;
        if (this.buffs != null) {
            this.buffs.removeAllElements();
        }

        this.buffs = null;
        if (this.items != null) {
            this.items.removeAllElements();
        }

        this.items = null;
    }

    /**
     * Does the same as resetForBattle and also zeroes state and mode. Neither method touches index
     * or active.
     */
    public final void resetAll() {
        this.state = 0;
        this.mode = 0;
        this.phase = 0;
        this.stance = 0;
        this.attack = 0;
        this.defense = 0;
        this.speed = 0;
        this.rank = -1;
        this.experience = 0;
        this.element = -1;
        this.skills = null;
        if (this.buffs != null) {
            this.buffs.removeAllElements();
        }

        this.buffs = null;
        if (this.items != null) {
            this.items.removeAllElements();
        }

        this.items = null;
    }
}
