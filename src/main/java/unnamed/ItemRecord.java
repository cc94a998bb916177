/*
 * Plain holder of a short code plus kind and level bytes.
 */
package unnamed;

public final class ItemRecord {
  public short code;
  public byte kind;
  public byte level;
}
