/*
 * StoreRecord that writes the main character's name and id and, when owner.pendingKey is
 * 1, reads a list of bag entries into the current screen. Each entry is decoded into a Graphic
 * plus an ItemDetails attached as its soundHandle, using a fixed field order that must match the
 * stream byte for byte. Any other version makes read consume nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/** 
 * Holds the graphic bag record and serializes it.
 */
public final class BagSaver extends StoreRecord {

    /**
     * Writes out the main character's name and id.
     *
     * @param out Stream to write to
     * @throws IOException if anything goes wrong persisting
     */
    public final void write(DataOutputStream out) throws IOException {
        // The name passes through StringUtil.orDefault with an empty default before writeUTF;
        // level follows as an int.
        String name = StringUtil.orDefault(GameState.mainCharacter.status, "");
        out.writeUTF(name);
        out.writeInt(GameState.mainCharacter.id);
    }

    /**
     * Reads the bag entries from the stream and appends them into the graphic screen list.
     *
     * @param in input stream where to get data
     * @param timestamp session timestamp (not used)
     * @throws IOException if load fails
     */
    public final void read(DataInputStream in, Long timestamp) throws IOException {
        if (owner.pendingKey == 1) {
            GameState.currentScreen.clearEquipment();
            // The count comes straight from the stream and controls how many fixed-layout records
            // are decoded; a count of zero or less inserts nothing.
            int bagCount = in.readInt();

            for (int i = 0; i < bagCount; i++) {
                Graphic graphic = new Graphic();
                graphic.level = in.readInt();
                graphic.id = in.readInt();

                // Optional image
                int imageLen = in.readInt();
                // A non-positive length means the stream carries no image bytes for this entry, so
                // nothing extra is consumed and icon stays unset.
                if (imageLen > 0) {
                    byte[] imageBytes = readBytes(in, imageLen);
                    // Guards against readBytes returning null so Image.createImage is only called
                    // with real data.
                    if (imageBytes != null) {
                        graphic.icon = Image.createImage(imageBytes, 0, imageBytes.length);
                    }
                }

                Long probeA = new Long(System.currentTimeMillis());
                // From here the reads must follow the stored order exactly; reordering or dropping
                // any one shifts every later field and corrupts the rest of the record and all
                // following records.
                graphic.name = in.readUTF();
                graphic.label = in.readUTF();
                graphic.description = in.readUTF();
                graphic.kind = in.readByte();
                graphic.textIndex = in.readByte();
                graphic.sortOrder = in.readByte();
                graphic.tier = in.readByte();
                graphic.stack = in.readByte();
                graphic.quality = in.readByte();
                graphic.minValue = in.readInt();

                Long probeB = new Long(System.currentTimeMillis());

                // Flags
                graphic.poisoned = in.readBoolean();
                graphic.frozen = in.readBoolean();
                graphic.blinded = in.readBoolean();
                graphic.silenced = in.readBoolean();
                graphic.slowed = in.readBoolean();
                graphic.weakened = in.readBoolean();
                graphic.cursed = in.readBoolean();
                graphic.stunned = in.readBoolean();
                graphic.equipped = in.readBoolean();
                // NOTE: rank read as byte
                graphic.rank = (short) in.readByte();

                Long probeC = new Long(System.currentTimeMillis());

                ItemDetails extra = new ItemDetails();
                extra.position = in.readByte();
                extra.level = in.readByte();
                extra.slot = in.readByte();
                extra.grade = in.readByte();
                extra.rarity = in.readByte();
                extra.weight = in.readShort();
                extra.durability = in.readShort();
                extra.minValue = in.readShort();
                extra.maxValue = in.readShort();

                Long probeD = new Long(System.currentTimeMillis());

                extra.price = in.readInt();
                extra.count = in.readByte();
                // skip several shorts
                in.readShort();
                in.readShort();
                in.readShort();
                in.readShort();
                in.readShort();
                in.readShort();
                in.readShort();

                Long probeE = new Long(System.currentTimeMillis());

                // The count sizes both arrays directly, so a negative value throws
                // NegativeArraySizeException and aborts the load; type and value pairs are stored
                // interleaved as a byte followed by a short.
                int attrCount = in.readInt();
                byte[] attrTypes = new byte[attrCount];
                short[] attrValues = new short[attrCount];
                for (int j = 0; j < attrTypes.length; j++) {
                    attrTypes[j] = in.readByte();
                    attrValues[j] = in.readShort();
                }

                // read an extra byte (unused)
                in.readByte();
                extra.category = in.readByte();
                extra.value = in.readShort();
                extra.attributeIds = attrTypes;
                extra.attributeValues = attrValues;

                // The ItemDetails is stored in the graphic's soundHandle field, so consumers reach
                // these details through that field.
                graphic.soundHandle = extra;

                Long probeF = new Long(System.currentTimeMillis());

                // Append to the equipped list
                GameState.currentScreen.equipItem(graphic);

                Long probeG = new Long(System.currentTimeMillis());
            }
        }
    }
}
