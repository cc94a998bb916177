/*
 * The 4002 battle report: writes a snapshot of the main character, the monster fought, the hero
 * card and the global item list as a fixed sequence of fields, and restores a different, smaller
 * set of fields from a stream. write emits the name and id, then the monster id with row and column
 * (or -1 markers), the battle result (menuState) and round, two result-dependent ints, and four
 * count-prefixed lists. read acts only when owner.pendingKey is 1, and does most of its work only
 * when the result is 1 (a win): experience, the level-up block, the loot list with decoded icons
 * and an optional union record. The field order is the whole format, so any change must keep both
 * sides in step.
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
        // Character name and character id
        outputStream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        outputStream.writeInt(GameState.mainCharacter.id);

        GameCharacter hero;
        // The assignment inside the condition fetches the hero once; a missing hero, position or
        // state falls through to the id-0 branch.
        if ((hero = owner.session.getCharacter()) != null && hero.getPosition() != null && hero.info != null) {
            // Coordinates are written only for state kind 2 with a variant other than 1; kind 2
            // with variant 1 still sends the id but uses -1 for row and column.
            if (hero.info.state == 2 && hero.info.kind != 1) {
                outputStream.writeShort(hero.info.id);
                outputStream.writeByte(hero.getPosition().row);
                outputStream.writeByte(hero.getPosition().col);
            } else {
                // Position is not sent in this state
                outputStream.writeShort(hero.info.id);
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

        // Only the low 8 bits of the battle result are written.
        outputStream.writeByte(GameState.menuState);

        // writeShort keeps the low 16 bits, so a turn of 70000 would be stored as 4464.
        outputStream.writeShort(GameState.roundNumber);

        // Two ints (hp, then mp) follow only for results 1, 2 and 3; any other result writes nothing
        // here, so a reader must check the result to know whether these eight bytes are present.
        switch (GameState.menuState) {
            case 1:
            case 3:
                outputStream.writeInt(GameState.currentScreen.stats.hp);
                // The second int depends on the class: class 1 (rage) writes 0, class 3 (thew) writes
                // its maximum, and any other class writes the current mp.
                switch (GameState.currentScreen.classId) {
                    case 1:
                        outputStream.writeInt(0);
                        break;
                    case 3:
                        outputStream.writeInt(GameState.currentScreen.stats.maxMp);
                        break;
                    default:
                        outputStream.writeInt(GameState.currentScreen.stats.mp);
                        break;
                }
                break;
            // Result 2 (a loss) always writes 0 in place of hp and sends the maximum only for class 3.
            case 2:
                outputStream.writeInt(0);
                switch (GameState.currentScreen.classId) {
                    case 3:
                        outputStream.writeInt(GameState.currentScreen.stats.maxMp);
                        break;
                    default:
                        outputStream.writeInt(0);
                        break;
                }
                break;
        }

        // getSlotCount is called again on every pass, so the slot list must not change while it is
        // being written.
        outputStream.writeInt(GameState.currentScreen.getAssetCount());
        for (int i = 0; i < GameState.currentScreen.getAssetCount(); ++i) {
            Asset asset = GameState.currentScreen.getAsset(i);
            outputStream.writeInt(asset.frameIndex);
            outputStream.writeInt(asset.position);
            // Each effect takes 12 bytes: its id (frame index), the turns left (position) and its
            // value (kind).
            outputStream.writeInt(asset.kind);
        }

        // Only the item ids are written, one int each.
        outputStream.writeInt(GameState.getItemCount());
        for (int i = 0; i < GameState.getItemCount(); ++i) {
            outputStream.writeInt(GameState.getItem(i).id);
        }

        // Each item takes 6 bytes: an int level (the item key), a rank byte and a cooldown byte.
        outputStream.writeInt(GameState.currentScreen.getItemCount());
        for (int i = 0; i < GameState.currentScreen.getItemCount(); ++i) {
            Graphic graphic = GameState.currentScreen.getItem(i);
            outputStream.writeInt(graphic.level);
            outputStream.writeByte(graphic.rank);

            ItemData effectHandle;
            // A cooldown byte of 0 stands for no effect handle; slot is cut to its low 8 bits.
            if ((effectHandle = graphic.effectHandle) != null) {
                outputStream.writeByte(effectHandle.slot);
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

        GameState.firstNoticePending = inputStream.readBoolean();

        // For any other result, only the first flag (equipment needs repair) is consumed.
        if (GameState.menuState == 1) {
            GameState.currentScreen.stats.experience = inputStream.readInt();
            GameState.hasStats = inputStream.readBoolean();

            if (GameState.hasStats) {
                int minValue = inputStream.readInt();
                int maxHp = inputStream.readInt();
                GameState.currentScreen.stats.maxHp = minValue;
                GameState.currentScreen.stats.maxMp = maxHp;
                // hp is refilled to the new maximum; mp is 0 for class 1 and its new maximum
                // otherwise, so reading 10 and 50 for class 2 gives hp 10 and mp 50.
                GameState.currentScreen.stats.hp = minValue;

                switch (GameState.currentScreen.classId) {
                    case 1:
                        GameState.currentScreen.stats.mp = 0;
                        break;
                    default:
                        GameState.currentScreen.stats.mp = GameState.currentScreen.stats.maxMp;
                        break;
                }

                GameState.currentScreen.stats.maxExp = inputStream.readInt();

                int extraCount;
                // A count of zero or less leaves the earlier levelUpPoints in place.
                if ((extraCount = inputStream.readInt()) > 0) {
                    GameState.levelUpPoints = readInts(inputStream, extraCount);
                }

                // refreshStats runs only after every stat in this block has been set.
                GameState.currentScreen.refreshStats();
            }

            GameState.secondNoticePending = inputStream.readBoolean();
            // The experience and money won, shown by the loot BagScreen ("EX:" and the coins)
            GameState.exchangeAmount = inputStream.readInt();
            GameState.exchangeValue = inputStream.readInt();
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

                    graphic.id = inputStream.readInt();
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
                if (GameState.pendingQuest != null) {
                    GameState.pendingQuest.clearLists();
                }

                GameState.pendingQuest = new UnionData();
                GameState.pendingQuest.id = unionId;
                GameState.pendingQuest.title = inputStream.readUTF();
                GameState.pendingQuest.leader = inputStream.readUTF();
                GameState.pendingQuest.notice = inputStream.readUTF();
                GameState.pendingQuest.score = inputStream.readInt();
                GameState.pendingQuest.level = inputStream.readInt();

                int ownerLevel = inputStream.readInt();
                // The owner record appears only for a positive level, and its fields come in a
                // different order from the list entries: name, quality and rank come before the
                // image size.
                if (ownerLevel > 0) {
                    Graphic graphic = new Graphic();

                    graphic.id = ownerLevel;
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

                    GameState.pendingQuest.owner = graphic;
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
