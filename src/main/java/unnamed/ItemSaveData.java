/*
 * Restores saved inventory data from a record stream into GameState. It also writes the main
 * character's name and index. write and read do not mirror each other: write emits only two
 * fields, while read decodes, for save version 1 only, an item list followed by a sprite template
 * list. Every read must run in stream order, because each item's trailing block depends on its
 * kind byte. Discarded fields are still read so the stream position stays aligned with the next
 * field.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ItemSaveData extends StoreRecord {

    /**
     * Emits the name as UTF, after StringUtil.orDefault with an empty default, then the index as
     * an int.
     */
    public final void write(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dataOutputStream.writeInt(GameState.mainCharacter.id);
    }

    /**
     * The Long argument is never used in this body.
     */
    public final void read(final DataInputStream dataInputStream,
                          final Long long1) throws IOException {
        // Only the version 1 layout is decoded; any other version reads nothing and leaves both
        // GameState lists as they were.
        if (owner.pendingKey == 1) {
            // The list is cleared in place rather than replaced, so the same Vector object stays
            // in GameState.itemList across reloads.
            if (GameState.itemList == null)
                GameState.itemList = new Vector<>();
            else GameState.itemList.removeAllElements();
            // Item count; each loop pass consumes exactly one item record, and a zero or negative
            // count adds no items.
            final int i = dataInputStream.readInt();
            for (int i1 = 0; i1 < i; i1++) {
                final Graphic item = new Graphic();
                item.level = dataInputStream.readInt();
                item.id = dataInputStream.readInt();
                // These two bytes are held until the kind switch; only kind 1 uses them, as the
                // ItemData quality and type.
                final byte byte1 = dataInputStream.readByte();
                final byte byte2 = dataInputStream.readByte();
                // Icon byte length; a zero or negative length means no image bytes follow and icon
                // stays unset.
                final int i2 = dataInputStream.readInt();
                if (i2 > 0) {
                    final byte[] abyte1 = readBytes(dataInputStream, i2);
                    if (abyte1 != null)
                        item.icon = Image.createImage(abyte1, 0, abyte1.length);
                }
                new Long(System.currentTimeMillis());
                item.name = dataInputStream.readUTF();
                item.label = dataInputStream.readUTF();
                item.description = dataInputStream.readUTF();
                // kind picks which trailing block the switch below reads; a kind with no case,
                // such as 0, has no trailing bytes.
                item.kind = dataInputStream.readByte();
                item.textIndex = dataInputStream.readByte();
                item.sortOrder = dataInputStream.readByte();
                item.tier = dataInputStream.readByte();
                item.stack = dataInputStream.readByte();
                item.quality = dataInputStream.readByte();
                item.minValue = dataInputStream.readInt();
                new Long(System.currentTimeMillis());
                // Nine status flags stored as consecutive booleans in this fixed order.
                item.poisoned = dataInputStream.readBoolean();
                item.frozen = dataInputStream.readBoolean();
                item.blinded = dataInputStream.readBoolean();
                item.silenced = dataInputStream.readBoolean();
                item.slowed = dataInputStream.readBoolean();
                item.weakened = dataInputStream.readBoolean();
                item.cursed = dataInputStream.readBoolean();
                item.stunned = dataInputStream.readBoolean();
                item.equipped = dataInputStream.readBoolean();
                item.rank = dataInputStream.readByte();
                new Long(System.currentTimeMillis());
                // Within each case the read order must match the stream exactly, because every
                // field is positional.
                switch (item.kind) {
                    case -1:
                        item.phase = dataInputStream.readByte();
                        // Read and discarded only to advance past the field.
                        dataInputStream.readShort();
                        break;
                    case 1:
                        // Kind 1 builds an ItemData, combining the two bytes read before the icon
                        // with the fields that follow.
                        final ItemData effectHandle = new ItemData();
                        effectHandle.quality = byte1;
                        effectHandle.type = byte2;
                        effectHandle.kind = dataInputStream.readByte();
                        effectHandle.tier = dataInputStream.readByte();
                        dataInputStream.readShort();
                        effectHandle.rarity = dataInputStream.readByte();
                        effectHandle.health = dataInputStream.readShort();
                        effectHandle.level = dataInputStream.readByte();
                        dataInputStream.readBoolean();
                        dataInputStream.readByte();
                        dataInputStream.readByte();
                        new Long(System.currentTimeMillis());
                        dataInputStream.readByte();
                        effectHandle.stack = dataInputStream.readByte();
                        dataInputStream.readByte();
                        // The ItemData's own kind adds one more nested record: 4 reads an
                        // Inventory and 5 reads a SpriteTemplate; other values read nothing more.
                        switch (effectHandle.kind) {
                            case 4:
                                final Inventory animation = new Inventory();
                                animation.value = dataInputStream.readInt();
                                dataInputStream.readByte();
                                animation.level = dataInputStream.readShort();
                                animation.description = dataInputStream.readUTF();
                                effectHandle.animation = animation;
                                break;
                            case 5:
                                final SpriteTemplate effect = new SpriteTemplate();
                                effect.width = dataInputStream.readInt();
                                dataInputStream.readByte();
                                effect.animType = dataInputStream.readByte();
                                effect.name = dataInputStream.readUTF();
                                effectHandle.effect = effect;
                                break;
                        }
                        item.effectHandle = effectHandle;
                        new Long(System.currentTimeMillis());
                        break;
                    case 3:
                        // Kind 3 stores six crafting flags in a QuestFlags object.
                        final QuestFlags owner = new QuestFlags();
                        owner.blacksmithing = dataInputStream.readBoolean();
                        owner.leatherworking = dataInputStream.readBoolean();
                        owner.tailoring = dataInputStream.readBoolean();
                        owner.jewelcrafting = dataInputStream.readBoolean();
                        owner.alchemy = dataInputStream.readBoolean();
                        owner.enchanting = dataInputStream.readBoolean();
                        item.owner = owner;
                        new Long(System.currentTimeMillis());
                        break;
                    case 2:
                        // Kind 2 reads fixed ItemDetails fields, then seven discarded shorts, then
                        // a counted list of byte id and short value pairs.
                        final ItemDetails soundHandle = new ItemDetails();
                        soundHandle.level = dataInputStream.readByte();
                        soundHandle.slot = dataInputStream.readByte();
                        soundHandle.grade = dataInputStream.readByte();
                        soundHandle.rarity = dataInputStream.readByte();
                        soundHandle.weight = dataInputStream.readShort();
                        soundHandle.durability = dataInputStream.readShort();
                        soundHandle.minValue = dataInputStream.readShort();
                        soundHandle.maxValue = dataInputStream.readShort();
                        soundHandle.price = dataInputStream.readInt();
                        soundHandle.count = dataInputStream.readByte();
                        dataInputStream.readShort();
                        dataInputStream.readShort();
                        dataInputStream.readShort();
                        dataInputStream.readShort();
                        dataInputStream.readShort();
                        dataInputStream.readShort();
                        dataInputStream.readShort();
                        new Long(System.currentTimeMillis());
                        // A negative count throws IOException, which ends the whole read with
                        // itemList holding only the items added so far.
                        final int i3 = dataInputStream.readInt();
                        if (i3 < 0)
                            throw new IOException("Invalid attribute count: " + i3);
                        // The arrays start at min(count, 16) and double, capped at count. For a
                        // count of 40 they grow from 16 to 32 to 40, so a large count allocates in
                        // steps as pairs are actually read, and a count of 0 gives empty arrays.
                        byte[] attributeIds = new byte[Math.min(i3, 16)];
                        short[] attributeValues = new short[attributeIds.length];
                        for (int i4 = 0; i4 < i3; i4++) {
                            // Growth happens only when the index reaches the current length; the
                            // i4 filled slots are copied into the new arrays.
                            if (i4 == attributeIds.length) {
                                final int newLength = Math.min(i3, attributeIds.length * 2);
                                final byte[] grownIds = new byte[newLength];
                                final short[] grownValues = new short[newLength];
                                System.arraycopy(attributeIds, 0, grownIds, 0, i4);
                                System.arraycopy(attributeValues, 0, grownValues, 0, i4);
                                attributeIds = grownIds;
                                attributeValues = grownValues;
                            }
                            attributeIds[i4] = dataInputStream.readByte();
                            attributeValues[i4] = dataInputStream.readShort();
                        }
                        // Because growth is capped at the count, both arrays end exactly i3 long,
                        // with no unused tail.
                        soundHandle.attributeIds = attributeIds;
                        soundHandle.attributeValues = attributeValues;
                        item.soundHandle = soundHandle;
                        new Long(System.currentTimeMillis());
                        break;
                    // Kind 4 carries one boolean, which is read and dropped.
                    case 4:
                        dataInputStream.readBoolean();
                        break;
                }
                // The item is appended only after its trailing block has been consumed.
                GameState.itemList.addElement(item);
                new Long(System.currentTimeMillis());
            }
            // Sprite templates follow the last item in the stream and are cleared or created the
            // same way.
            if (GameState.armors == null)
                GameState.armors = new Vector<>();
            else GameState.armors.removeAllElements();
            final int i5 = dataInputStream.readInt();
            for (int i1 = 0; i1 < i5; i1++) {
                final SpriteTemplate spriteTemplate = new SpriteTemplate();
                spriteTemplate.width = dataInputStream.readInt();
                spriteTemplate.layer = dataInputStream.readByte();
                spriteTemplate.palette = dataInputStream.readByte();
                spriteTemplate.name = dataInputStream.readUTF();
                // A positive length reads that many bytes and decodes them as the template image;
                // otherwise image stays unset.
                final int i6 = dataInputStream.readInt();
                if (i6 > 0) {
                    final byte[] abyte2 = readBytes(dataInputStream, i6);
                    spriteTemplate.image = Image.createImage(abyte2, 0, abyte2.length);
                }
                new Long(System.currentTimeMillis());
                spriteTemplate.animType = dataInputStream.readByte();
                spriteTemplate.speed = dataInputStream.readByte();
                spriteTemplate.spriteId = dataInputStream.readShort();
                spriteTemplate.hitX = dataInputStream.readByte();
                spriteTemplate.description = dataInputStream.readUTF();
                GameState.armors.addElement(spriteTemplate);
            }
        }
    }
}
