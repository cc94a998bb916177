/*
 * Holds one union's details plus two lists created on first add: members (Card) and items
 * (Graphic). The count methods return 0 while a list is still null, and clearLists empties any
 * existing list but keeps its Vector.
 */
package unnamed;

import java.util.Vector;

public final class UnionData {
	public String name;
	public int id;

	public String title;
	public String leader;
	public String notice;
	public String motto;

	public byte rank;
	public int level, score;
	public Graphic owner;
	public byte state;
	public boolean locked;
	public byte flags;
	public String extra;
	public Vector members;
	public Vector items;

	public boolean active;

	public final int memberCount() {
		return members == null ? 0 : members.size();
	}

	public final void addMember(Card m) {
		if (members == null) members = new Vector();

		members.addElement(m);
	}

	public final int itemCount() {
		return items == null ? 0 : items.size();
	}

	public final void addItem(Graphic g) {
		if (items == null) items = new Vector();

		items.addElement(g);
	}

	public final void clearLists() {
		if (items != null) items.removeAllElements();

		if (members != null) members.removeAllElements();
	}

}
