/*
 * Equipment details of one item (the kind-2 sub-record of an item, held in Graphic.soundHandle).
 * The fields follow the stream order the item readers use: four bytes, four shorts, an int, a
 * byte, seven skipped shorts, then a counted list of byte attribute ids with short values; some
 * readers add a leading flags byte and a trailing category byte and value short.
 */
package unnamed;

import java.util.Vector;

public final class ItemDetails {
    /** Equip slot (0..11) of an equipped item: the leading byte of the 3010 list (BagSaver); the screens set it on equipping. */
    public byte position;
    /** Equipment class: 1 weapon, 2 armor, 3 jewelry, 4 bag. */
    public byte level;
    /** Weapon, armor or jewelry type code. */
    public byte slot;
    /** Weapon grip: 1 one hand, 2 double hand. */
    public byte grade;
    /** Equipment slot code (GameText.getEquipSlotName). */
    public byte rarity;
    /** Current durability. */
    public short weight;
    /** Maximum durability. */
    public short durability;
    /** Damage range of a weapon. */
    public short minValue;
    public short maxValue;
    /** Armor value. */
    public int price;
    /** Slot count of a bag. */
    public byte count;
    /** Attribute ids and their values, the same length. */
    public byte[] attributeIds;
    public short[] attributeValues;
    /** Attribute of the extra bonus, and its value. */
    public byte category;
    public short value;

    private Vector attackLines;
    private Vector defenseLines;

    /** The extra bonus line, e.g. "ARMOR +5". */
    public final String describe() {
        return new StringBuffer().append(GameText.getAttributeName(category)).append(" +").append(value).toString();
    }

    /** Lines for the attributes with ids below 19 (primary attributes, HP, MP, RP, TP). */
    public final Vector getAttackLines() {
        if (attackLines == null) {
            buildLines();
        }
        return attackLines;
    }

    /** Lines for the attributes with ids from 19 up (regeneration and combat values). */
    public final Vector getDefenseLines() {
        if (defenseLines == null) {
            buildLines();
        }
        return defenseLines;
    }

    private void buildLines() {
        attackLines = new Vector();
        defenseLines = new Vector();
        if (attributeIds == null || attributeValues == null) {
            return;
        }
        for (int i = 0; i < attributeIds.length && i < attributeValues.length; i++) {
            String line = new StringBuffer().append(GameText.getAttributeName(attributeIds[i])).append(attributeValues[i] < 0 ? " " : " +").append(attributeValues[i]).toString();
            if (attributeIds[i] < 19) {
                attackLines.addElement(line);
            } else {
                defenseLines.addElement(line);
            }
        }
    }

    /** Drops the attribute arrays and the cached lines. */
    public final void releaseLists() {
        attributeIds = null;
        attributeValues = null;
        attackLines = null;
        defenseLines = null;
    }
}
