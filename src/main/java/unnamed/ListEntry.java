/*
 * Plain data holder for one list entry: title, level range, power, icon, description and usage
 * flags, with no behaviour.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ListEntry {
  public int index;
  public String title;
  public byte type;
  public byte minLevel;
  public byte maxLevel;
  public byte power;
  public Image icon;
  public String description;
  public boolean usable;
  public boolean equipped;
  public byte slot;
}
