/*
 * Holds profile fields as public values, with no behaviour.
 */
package unnamed;

public final class ProfileData {
   public byte kind;
   public String title;
   public String label;
   public byte level;
   public byte rank;
   public byte slot;
   public byte flags;
}
