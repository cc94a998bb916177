/*
 * Saves a snapshot of the main character, the hero, the current screen and the global item list as
 * a fixed sequence of fields, and restores a different, smaller set of fields from a stream. write
 * emits the name and level, then the hero id with row and column (or -1 markers), the screen id
 * and turn, two screen-dependent ints, and four count-prefixed lists. read acts only when
 * owner.pendingKey is 1, and does most of its work only when screenId is 1: stats, an optional
 * int array, a list of graphics with decoded icons and an optional union record. Both methods
 * share static state in GameState and ClientState, and the field order is the whole format, so any
 * change must keep both sides in step.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Game state persistence section for StoreRecord.
 */
public final class GameStateSection extends StoreRecord {

    /**
     * Writes game state data to the stream.
     */
    public final void write(DataOutputStream outputStream) throws IOException {
        // Character name and level
        outputStream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        outputStream.writeInt(GameState.mainCharacter.id);

        Hero hero;
        // The assignment inside the condition fetches the hero once; a missing hero, position or
        // state falls through to the id-0 branch.
        if ((hero = owner.session.getHero()) != null && hero.position != null && hero.state != null) {
            // Coordinates are written only for state kind 2 with a variant other than 1; kind 2
            // with variant 1 still sends the id but uses -1 for row and column.
            if (hero.state.kind == 2 && hero.state.variant != 1) {
                outputStream.writeShort(hero.getId());
                outputStream.writeByte(hero.position.row);
                outputStream.writeByte(hero.position.column);
            } else {
                // Position is not sent in this state
                outputStream.writeShort(hero.getId());
                // writeByte keeps the low 8 bits, so -1 goes out as 0xFF and reads back as -1
                // through a signed byte read.
                outputStream.writeByte(-1);
                outputStream.writeByte(-1);
            }
        } else {
            // No hero available
            outputStream.writeShort(0);
            outputStream.writeByte(-1);
            outputStream.writeByte(-1);
        }

        // Only the low 8 bits of screenId are written.
        outputStream.writeByte(GameState.screenId);

        // writeShort keeps the low 16 bits, so a turn of 70000 would be stored as 4464.
        outputStream.writeShort(GameState.turn);

        // Two ints follow only for screens 1, 2 and 3; any other screen id writes nothing here, so
        // a reader must check the screen id to know whether these eight bytes are present.
        switch (GameState.screenId) {
            case 1:
            case 3:
                outputStream.writeInt(GameState.currentScreen.heroStats.hp);
                // The second int depends on mode: mode 1 writes 0, mode 3 writes maxHp, and any
                // other mode writes currentValue.
                switch (GameState.currentScreen.mode) {
                    case 1:
                        outputStream.writeInt(0);
                        break;
                    case 3:
                        outputStream.writeInt(GameState.currentScreen.heroStats.maxHp);
                        break;
                    default:
                        outputStream.writeInt(GameState.currentScreen.heroStats.currentValue);
                        break;
                }
                break;
            // Screen 2 always writes 0 in place of hp and sends maxHp only in mode 3.
            case 2:
                outputStream.writeInt(0);
                switch (GameState.currentScreen.mode) {
                    case 3:
                        outputStream.writeInt(GameState.currentScreen.heroStats.maxHp);
                        break;
                    default:
                        outputStream.writeInt(0);
                        break;
                }
                break;
        }

        // getSlotCount is called again on every pass, so the slot list must not change while it is
        // being written.
        outputStream.writeInt(GameState.currentScreen.getSlotCount());
        for (int i = 0; i < GameState.currentScreen.getSlotCount(); ++i) {
            Asset asset = GameState.currentScreen.getAsset(i);
            outputStream.writeInt(asset.frameIndex);
            outputStream.writeInt(asset.position);
            // Each slot takes 12 bytes: frame index, position, and the price of the session asset
            // that has the same frame index.
            outputStream.writeInt(owner.session.findAsset(asset.frameIndex).price);
        }

        // Only the item ids are written, one int each.
        outputStream.writeInt(GameState.getItemCount());
        for (int i = 0; i < GameState.getItemCount(); ++i) {
            outputStream.writeInt(GameState.getItem(i).id);
        }

        // Each graphic takes 6 bytes: an int level, a rank byte and an effect frame byte.
        outputStream.writeInt(GameState.currentScreen.getGraphicCount());
        for (int i = 0; i < GameState.currentScreen.getGraphicCount(); ++i) {
            Graphic graphic = GameState.currentScreen.getGraphic(i);
            outputStream.writeInt(graphic.level);
            outputStream.writeByte(graphic.rank);

            ItemData effectHandle;
            // A frame byte of 0 stands for no effect handle; frameIndex is cut to its low 8 bits.
            if ((effectHandle = graphic.effectHandle) != null) {
                outputStream.writeByte(effectHandle.frameIndex);
            } else {
                outputStream.writeByte(0);
            }
        }

        // Each sprite takes 5 bytes: an int width and a direction byte.
        outputStream.writeInt(GameState.currentScreen.getSpriteCount());
        for (int i = 0; i < GameState.currentScreen.getSpriteCount(); ++i) {
            SpriteTemplate spriteTemplate = GameState.currentScreen.getSprite(i);
            outputStream.writeInt(spriteTemplate.width);
            outputStream.writeByte(spriteTemplate.direction);
        }
    }

    /**
     * Reads game state data from the stream.
     */
    public final void read(DataInputStream inputStream, Long tag) throws IOException {
        // Outside phase 1 nothing is consumed, so the stream is left where it was.
        if (owner.pendingKey != 1) {
            return;
        }

        GameState.active = inputStream.readBoolean();

        // For any other screen id, only the active flag is consumed.
        if (GameState.screenId == 1) {
            GameState.currentScreen.heroStats.gold = inputStream.readInt();
            GameState.hasLayout = inputStream.readBoolean();

            if (GameState.hasLayout) {
                int minValue = inputStream.readInt();
                int maxHp = inputStream.readInt();
                GameState.currentScreen.heroStats.minValue = minValue;
                GameState.currentScreen.heroStats.maxHp = maxHp;
                // hp starts at minValue; currentValue is 0 in mode 1 and maxHp otherwise, so
                // reading 10 and 50 in mode 2 gives hp 10 and currentValue 50.
                GameState.currentScreen.heroStats.hp = minValue;

                switch (GameState.currentScreen.mode) {
                    case 1:
                        GameState.currentScreen.heroStats.currentValue = 0;
                        break;
                    default:
                        GameState.currentScreen.heroStats.currentValue = GameState.currentScreen.heroStats.maxHp;
                        break;
                }

                GameState.currentScreen.heroStats.maxValue = inputStream.readInt();

                int extraCount;
                // A count of zero or less leaves the earlier extraValues in place.
                if ((extraCount = inputStream.readInt()) > 0) {
                    GameState.extraValues = readInts(inputStream, extraCount);
                }

                // recalculate runs only after every stat in this block has been set.
                GameState.currentScreen.recalculate();
            }

            GameState.flagged = inputStream.readBoolean();
            GameState.counterA = inputStream.readInt();
            GameState.counterB = inputStream.readInt();
            // Skipped value
            inputStream.readInt();

            // An existing list is emptied and reused rather than replaced, so other holders of the
            // reference see the new contents.
            if (GameState.itemList == null) {
                GameState.itemList = new Vector<Graphic>();
            } else {
                GameState.itemList.removeAllElements();
            }

            int graphicCount = inputStream.readInt();
            if (graphicCount > 0) {
                for (int i = 0; i < graphicCount; ++i) {
                    Graphic graphic = new Graphic();

                    graphic.maxLevel = inputStream.readInt();
                    // The int gives the length of the encoded image bytes that follow; an icon is
                    // built only when readBytes returns an array.
                    int imageSize = inputStream.readInt();

                    byte[] readBytes;
                    if ((readBytes = readBytes(inputStream, imageSize)) != null) {
                        graphic.icon = Image.createImage(readBytes, 0, readBytes.length);
                    }

                    graphic.name = inputStream.readUTF();
                    graphic.quality = inputStream.readByte();
                    // The byte is signed, so values 0x80 to 0xFF become -128 to -1 as a short.
                    graphic.rank = (short) inputStream.readByte();

                    // Entries that lack an icon or a name are still consumed from the stream but
                    // are cleared and not listed.
                    if (graphic.icon != null && !StringUtil.isEmpty(graphic.name)) {
                        GameState.itemList.addElement(graphic);
                    } else {
                        graphic.clear(true);
                    }
                }
            }

            // A union id of 0 means no union fields follow, and the previous union stays as it is.
            int unionId = inputStream.readInt();
            if (unionId != 0) {
                if (GameState.union != null) {
                    GameState.union.clearLists();
                }

                GameState.union = new UnionData();
                GameState.union.id = unionId;
                GameState.union.title = inputStream.readUTF();
                GameState.union.leader = inputStream.readUTF();
                GameState.union.notice = inputStream.readUTF();
                GameState.union.score = inputStream.readInt();
                GameState.union.level = inputStream.readInt();

                int ownerLevel = inputStream.readInt();
                // The owner record appears only for a positive level, and its fields come in a
                // different order from the list entries: name, quality and rank come before the
                // image size.
                if (ownerLevel > 0) {
                    Graphic graphic = new Graphic();

                    graphic.maxLevel = ownerLevel;
                    graphic.name = inputStream.readUTF();
                    graphic.quality = inputStream.readByte();
                    graphic.rank = (short) inputStream.readByte();

                    int imageSize = inputStream.readInt();
                    // A size of zero or less reads no image bytes.
                    if (imageSize > 0) {
                        byte[] readBytes;
                        if ((readBytes = readBytes(inputStream, imageSize)) != null) {
                            graphic.icon = Image.createImage(readBytes, 0, readBytes.length);
                        }
                    }

                    GameState.union.owner = graphic;
                }
            }

            return;
        }
    }

    /**
     * Reads the given number of ints, growing the array as values arrive.
     */
    private static int[] readInts(DataInputStream inputStream, int count) throws IOException {
        // Up to 64 slots are allocated at first, and the rest are added only as values actually
        // arrive; the only caller passes a positive count.
        int[] values = new int[Math.min(count, 64)];
        for (int i = 0; i < count; ++i) {
            if (i == values.length) {
                // Growth at most doubles and never passes count; for a count of 200 the length
                // goes 64, 128, 200, so the result always has exactly count entries.
                int[] grown = new int[i + Math.min(count - i, i)];
                System.arraycopy(values, 0, grown, 0, i);
                values = grown;
            }
            values[i] = inputStream.readInt();
        }
        return values;
    }
}
