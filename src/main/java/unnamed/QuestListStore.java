/*
 * Writes the main character's name, id and a one-based card index for a request, and parses the
 * reply into GameState's item list. read does work only while owner.pendingKey is 1: it stores a
 * blood coin total, empties or creates GameState.itemList, then reads a counted run of item
 * records and hands each to GameState.addItem. Each record has a fixed common part followed by a
 * tail whose layout depends on its kind. Every field must be read in exact order, and unused ones
 * must still be consumed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// ======================================================================
// Class: QuestListStore
// ======================================================================
public final class QuestListStore extends StoreRecord {

    /**
     * This writes the name (empty if null), the character id, and cardIndex + 1 in this order. The
     * last value is cut to a byte, so values of 127 and above wrap.
     */
    public final void write( DataOutputStream out ) throws IOException {
        out.writeUTF( StringUtil.orDefault( GameState.mainCharacter.status, "") );
        out.writeInt( GameState.mainCharacter.id );
        out.writeByte( (byte) ( GameState.cardIndex + 1 ) );
    }

    public final void read( DataInputStream in, Long updateTime ) throws IOException {
        Long startTime;

        // Any other pendingKey leaves the stream unread.
        if ( owner.pendingKey == 1 ) {
            GameState.currentScreen.stats.bloodCoin = in.readInt();
            // The list is reused when present, so earlier items are dropped before the new ones
            // arrive.
            if ( GameState.itemList == null ) {
                GameState.itemList = new Vector(); 
            } else {
                GameState.itemList.removeAllElements();
            } 
            
            // The count comes from the stream; zero or a negative count leaves the list empty.
            int count = in.readInt();
            for ( int i = 0; i < count; i++ ) {
                Graphic graph = new Graphic();
                graph.id = in.readInt();
                int length;
                // Icon bytes are length-prefixed: a length of 0 or less means no icon, and a null
                // from readBytes also leaves it unset. Image.createImage throws
                // IllegalArgumentException on bytes it cannot decode, which ends the read.
                if ( ( length = in.readInt() ) > 0 ) {
                    byte[] data = readBytes( in, length );
                    if ( data != null ) {
                        graph.icon = Image.createImage( data, 0, data.length );
                    } 
                } 
                
                startTime = new Long( System.currentTimeMillis());
                graph.name = in.readUTF();
                graph.label = in.readUTF();
                graph.description = in.readUTF();
                graph.kind = in.readByte();
                graph.textIndex = in.readByte();
                graph.sortOrder = in.readByte();
                graph.tier = in.readByte();
                graph.stack = in.readByte();
                graph.quality = in.readByte();
                graph.minValue = in.readInt();
                startTime = new Long( System.currentTimeMillis());

                graph.poisoned = in.readBoolean();
                graph.frozen = in.readBoolean();
                graph.blinded = in.readBoolean();
                graph.silenced = in.readBoolean();
                graph.slowed = in.readBoolean();
                graph.weakened = in.readBoolean();
                graph.cursed = in.readBoolean();
                graph.stunned = in.readBoolean();
                graph.equipped = in.readBoolean();
                // The rank byte is sign-extended, so it ranges from -128 to 127.
                graph.rank = (short) in.readByte();

                startTime = new Long( System.currentTimeMillis());
                // Kinds -1 to 4 carry a tail; any other kind has none, and the next record follows
                // at once.
                switch( graph.kind ) {
                case -1:
                    graph.phase = in.readByte();
                    // This short is consumed only to stay aligned; the value is not kept.
                    length = in.readShort();
                    break;

                case 1:
                    ItemData itemData = new ItemData();
                    itemData.kind = in.readByte();
                    itemData.tier = in.readByte();
                    length = in.readShort();
                    itemData.rarity = in.readByte();
                    itemData.health = in.readShort();
                    itemData.level = in.readByte();
                    // The unassigned reads skip bytes the record carries but this client does not
                    // keep; dropping one would shift every later field.
                    in.readBoolean();
                    in.readByte();
                    in.readByte();
                    startTime = new Long( System.currentTimeMillis());
                    in.readByte();
                    itemData.stack = in.readByte();
                    in.readByte();

                    // Sub-kinds 4 and 5 add an Inventory or a SpriteTemplate; other sub-kinds add
                    // nothing.
                    switch( itemData.kind ) {
                    case 4:
                        Inventory amulet = new Inventory();
                        amulet.value = in.readInt();
                        in.readByte();
                        amulet.level = in.readShort();
                        amulet.description = in.readUTF();
                        itemData.animation = amulet;
                        break;

                    case 5:
                        SpriteTemplate template = new SpriteTemplate();
                        template.width = in.readInt();
                        in.readByte();
                        template.animType = in.readByte();
                        template.name = in.readUTF();

                        itemData.effect = template;
                        break;
                    }
                    graph.effectHandle = itemData;

                    startTime = new Long( System.currentTimeMillis());
                    break;

                case 2:
                    ItemDetails details = new ItemDetails();
                    details.level = in.readByte();
                    details.slot = in.readByte();
                    details.grade = in.readByte();
                    details.rarity = in.readByte();
                    details.weight = in.readShort();
                    details.durability = in.readShort();
                    details.minValue = in.readShort();
                    details.maxValue = in.readShort();
                    details.price = in.readInt();
                    details.count = in.readByte();
                    // Seven shorts are skipped before the attribute count.
                    in.readShort();
                    in.readShort();
                    in.readShort();
                    in.readShort();
                    in.readShort();
                    in.readShort();
                    in.readShort();

                    startTime = new Long( System.currentTimeMillis());
                    length = in.readInt();
                    // A negative count is rejected as malformed.
                    if ( length < 0 ) {
                        throw new IOException( "Invalid frame count: " + length );
                    }
                    // Each attribute entry is a byte and a short, so 3 bytes, and the first
                    // allocation is capped by what the stream reports as available. Example: a
                    // count of 1000 with 600 bytes available starts at 600 / 3 + 1 = 201 slots.
                    int capacity = Math.min( length, in.available() / 3 + 1 );
                    byte[] frameIndexes = new byte[ capacity ];
                    short[] frameValues = new short[ capacity ];

                    for ( int j = 0; j < length; j++ ) {
                        // When full, the arrays double but never grow past the count: 201 becomes
                        // 402, 804, then 1000. Capacity is at least 1 whenever the loop runs, so
                        // doubling always grows it. A stream that ends early ends in an
                        // EOFException from the reads.
                        if ( j == frameIndexes.length ) {
                            int grown = Math.min( length, j * 2 );
                            byte[] grownIndexes = new byte[ grown ];
                            short[] grownValues = new short[ grown ];
                            System.arraycopy( frameIndexes, 0, grownIndexes, 0, j );
                            System.arraycopy( frameValues, 0, grownValues, 0, j );
                            frameIndexes = grownIndexes;
                            frameValues = grownValues;
                        }
                        frameIndexes[j] = in.readByte();
                        frameValues[j] = in.readShort();
                    }
                    // Both arrays end exactly as long as the count, so their length gives the
                    // number of attributes.
                    details.attributeIds = frameIndexes;
                    details.attributeValues = frameValues;
                    graph.soundHandle = details;
                    startTime = new Long( System.currentTimeMillis());
                    break;

                case 3:
                    QuestFlags flags = new QuestFlags();
                    flags.blacksmithing = in.readBoolean();
                    flags.leatherworking = in.readBoolean();
                    flags.tailoring = in.readBoolean();
                    flags.jewelcrafting = in.readBoolean();
                    flags.alchemy = in.readBoolean();
                    flags.enchanting = in.readBoolean();
                    // Kind 3 keeps its crafting flags in the owner field.
                    graph.owner = flags;
                    startTime = new Long( System.currentTimeMillis());
                    break;

                case 4:
                    // Kind 4 carries one flag that is consumed and dropped.
                    in.readBoolean();
                    break;
                } 
                GameState.addItem( graph );
                startTime = new Long( System.currentTimeMillis());
            } 
        }
    }
}
