/*
 * Holds one plain data entry: an id, label, kind byte and count.
 */
package unnamed;

public final class ListEntry2 {

   public int id;

   public String label;

   public byte kind;

   public int count;
}
