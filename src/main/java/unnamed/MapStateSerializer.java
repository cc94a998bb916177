/*
 * Sends the main character's status and id, the session character's info id and the current page,
 * and parses a reply that rebuilds the session inventory from a counted list of item records.
 * write builds the outgoing record, and read parses the reply. Both reach session state through
 * owner. Each item record is a fixed common block followed by a tail chosen by its kind byte.
 * Every read, including the ones whose result is thrown away, must stay in step with that layout,
 * or all later records shift.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MapStateSerializer extends StoreRecord {
    /**
     * Field order here is the record layout: UTF status, int character id, short info id, byte
     * page, then the constant byte 20. Reordering these lines changes what is sent.
     */
    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeShort(this.owner.session.getCharacter().info.id);
        dos.writeByte(GameState.currentPage);
        dos.writeByte(20);
    }

    public final void read(DataInputStream dat, Long timestamp) throws IOException {
        // Only a reply whose pendingKey is 1 is parsed. For any other value nothing is consumed
        // and the inventory is left untouched.
        if (this.owner.pendingKey == 1) {
            GameState.pageCount = dat.readByte();
            // The inventory is cleared before any item is read. If a read throws partway through,
            // it keeps only the items added before the failure.
            this.owner.session.getInventory().clear();
            // With a count of zero or less, the loop returns at once and the inventory stays
            // empty.
            int count = dat.readInt();
            int n = 0;
            while (true) {
                if (n >= count) {
                    return;
                }

                Graphic item = new Graphic();
                item.id = dat.readInt();
                // A length of zero or less means no image bytes follow, so nothing is consumed and
                // icon stays unset. A null from readBytes also leaves icon unset.
                int imageLength = dat.readInt();
                if (imageLength > 0) {
                    byte[] imageBytes = this.readBytes(dat, imageLength);
                    if (imageBytes != null) {
                        item.icon = Image.createImage(imageBytes, 0, imageBytes.length);
                    }
                }

                new Long(System.currentTimeMillis());
                // Every record has the same common block, whatever its kind: three UTF strings,
                // six bytes, an int, nine booleans and a rank byte.
                item.name = dat.readUTF();
                item.label = dat.readUTF();
                item.description = dat.readUTF();
                item.kind = dat.readByte();
                item.textIndex = dat.readByte();
                item.sortOrder = dat.readByte();
                item.tier = dat.readByte();
                item.stack = dat.readByte();
                item.quality = dat.readByte();
                item.minValue = dat.readInt();
                new Long(System.currentTimeMillis());
                item.poisoned = dat.readBoolean();
                item.frozen = dat.readBoolean();
                item.blinded = dat.readBoolean();
                item.silenced = dat.readBoolean();
                item.slowed = dat.readBoolean();
                item.weakened = dat.readBoolean();
                item.cursed = dat.readBoolean();
                item.stunned = dat.readBoolean();
                item.equipped = dat.readBoolean();
                // rank arrives as a signed byte widened to short, so it ranges from -128 to 127.
                item.rank = (short) dat.readByte();
                new Long(System.currentTimeMillis());
                // The kind byte read above picks the tail that follows. Kinds other than -1, 1, 2,
                // 3 and 4 have no tail, so the next record starts right after rank.
                switch (item.kind) {
                    case -1: {
                        item.phase = dat.readByte();
                        // Reads whose result is discarded still have to happen. Dropping one would
                        // shift every later field and record by its size.
                        dat.readShort();
                        break;
                    }
                    case 1: {
                        ItemData itemData = new ItemData();
                        itemData.kind = dat.readByte();
                        itemData.tier = dat.readByte();
                        dat.readShort();
                        itemData.rarity = dat.readByte();
                        itemData.health = dat.readShort();
                        itemData.level = dat.readByte();
                        dat.readBoolean();
                        dat.readByte();
                        dat.readByte();
                        new Long(System.currentTimeMillis());
                        dat.readByte();
                        itemData.stack = dat.readByte();
                        dat.readByte();
                        // The nested kind adds one more block. 4 fills an Inventory stored as
                        // animation, 5 fills a SpriteTemplate stored as effect, and other values
                        // add nothing.
                        switch (itemData.kind) {
                            case 4: {
                                Inventory inventory = new Inventory();
                                inventory.value = dat.readInt();
                                dat.readByte();
                                inventory.level = dat.readShort();
                                inventory.description = dat.readUTF();
                                itemData.animation = inventory;
                                break;
                            }
                            case 5: {
                                SpriteTemplate template = new SpriteTemplate();
                                template.width = dat.readInt();
                                dat.readByte();
                                template.animType = dat.readByte();
                                template.name = dat.readUTF();
                                itemData.effect = template;
                                break;
                            }
                            default: {
                                break;
                            }
                        }

                        item.effectHandle = itemData;
                        new Long(System.currentTimeMillis());
                        break;
                    }
                    case 2: {
                        ItemDetails details = new ItemDetails();
                        details.level = dat.readByte();
                        details.slot = dat.readByte();
                        details.grade = dat.readByte();
                        details.rarity = dat.readByte();
                        details.weight = dat.readShort();
                        details.durability = dat.readShort();
                        details.minValue = dat.readShort();
                        details.maxValue = dat.readShort();
                        details.price = dat.readInt();
                        details.count = dat.readByte();
                        dat.readShort();
                        dat.readShort();
                        dat.readShort();
                        dat.readShort();
                        dat.readShort();
                        dat.readShort();
                        dat.readShort();

                        new Long(System.currentTimeMillis());

                        // This is the number of byte/short pairs stored as attributeIds and
                        // attributeValues. A negative count aborts the whole read with an
                        // IOException.
                        int frameCount = dat.readInt();
                        if (frameCount < 0) {
                            throw new IOException("Invalid frame count: " + frameCount);
                        }

                        // The arrays start at no more than 16 slots and grow only as entries are
                        // actually read. A huge claimed count therefore fails at end of stream
                        // rather than on allocation.
                        byte[] frames = new byte[Math.min(frameCount, 16)];
                        short[] delays = new short[frames.length];
                        for (int i = 0; i < frameCount; i++) {
                            if (i == frames.length) {
                                // Capacity doubles but is capped at frameCount, so the final
                                // arrays are exactly frameCount long. With 40 entries they go 16,
                                // then 32, then 40.
                                int capacity = (int) Math.min((long) frameCount, (long) frames.length * 2);
                                byte[] grownFrames = new byte[capacity];
                                System.arraycopy(frames, 0, grownFrames, 0, i);
                                frames = grownFrames;
                                short[] grownDelays = new short[capacity];
                                System.arraycopy(delays, 0, grownDelays, 0, i);
                                delays = grownDelays;
                            }
                            frames[i] = dat.readByte();
                            delays[i] = dat.readShort();
                        }
                        details.attributeIds = frames;
                        details.attributeValues = delays;
                        item.soundHandle = details;
                        new Long(System.currentTimeMillis());
                        break;
                    }
                    case 3: {
                        // Six booleans in fixed order, stored on the item's owner field.
                        QuestFlags flags = new QuestFlags();
                        flags.blacksmithing = dat.readBoolean();
                        flags.leatherworking = dat.readBoolean();
                        flags.tailoring = dat.readBoolean();
                        flags.jewelcrafting = dat.readBoolean();
                        flags.alchemy = dat.readBoolean();
                        flags.enchanting = dat.readBoolean();
                        item.owner = flags;
                        new Long(System.currentTimeMillis());
                        break;
                    }
                    case 4: {
                        // Kind 4 carries one boolean, read only to keep the stream aligned.
                        dat.readBoolean();
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Each parsed record is handed to the session inventory in the order it was
                // received.
                this.owner.session.getInventory().addItem(item);
                new Long(System.currentTimeMillis());
                ++n;
            }
        }
    }
}
