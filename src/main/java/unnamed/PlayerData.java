/*
 * Plain mutable holder for one player's fields, all public and without behaviour, so callers read
 * and write them directly.
 */
package unnamed;

public final class PlayerData {
    public int id;
    public int count;
    public byte type;
    public String name;
    public int gold;
    public String title;
    public String guild;
    public String motto;
    public String note;
    public byte status;
    public byte level;
    public byte rank;
    public boolean online;
    public int experience;
    public Graphic item;
}
