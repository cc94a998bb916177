package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Save record for the NPC talk state, the item screen stats and the union data.
 */
public final class MapSaveData extends StoreRecord {

    /**
     * Layout: character name, character id, then the quest id.
     */
    @Override
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        stream.writeInt(GameState.mainCharacter.id);
        stream.writeInt(GameState.currentQuest.id);
    }

    @Override
    public final void read(DataInputStream stream, Long inputStream) throws IOException {
        // Only version 1 is read; any other version consumes nothing and leaves game state
        // unchanged.
        if (owner.pendingKey != 1) {
            return;
        }

        GameState.currentQuest.motto = stream.readUTF();
        GameState.currentQuest.score = stream.readInt();
        GameState.currentQuest.level = stream.readInt();

        // An icon id of 0 means no icon fields follow, and the current reward owner is kept.
        int iconId = stream.readInt();
        if (iconId != 0) {
            Graphic icon = new Graphic();
            icon.id = iconId;
            icon.name = stream.readUTF();
            icon.quality = stream.readByte();
            // readByte is signed, so the count lands in -128..127 after widening.
            icon.rank = (short) stream.readByte();
            // A length of 0 or less means no image bytes follow. A null from readBytes leaves the
            // icon without an image.
            int imgLen = stream.readInt();
            if (imgLen > 0) {
                byte[] bytes = readBytes(stream, imgLen);
                if (bytes != null) {
                    icon.icon = Image.createImage(bytes, 0, bytes.length);
                }
            }
            GameState.currentQuest.owner = icon;
        }

        // Load item screen stats
        GameState.currentScreen.stats.experience = stream.readInt();
        // The stats block below exists only when this flag is true. The flag also stays in
        // GameState.
        GameState.hasStats = stream.readBoolean();
        if (GameState.hasStats) {
            int maxHp = stream.readInt();
            int maxMp = stream.readInt();
            GameState.currentScreen.stats.maxHp = maxHp;
            GameState.currentScreen.stats.maxMp = maxMp;
            // hp takes the same value as maxHp; no separate hp is stored.
            GameState.currentScreen.stats.hp = maxHp;
            // Class 1 forces mp to 0, and every other class uses maxMp.
            switch (GameState.currentScreen.classId) {
                case 1:
                    GameState.currentScreen.stats.mp = 0;
                    break;
                default:
                    GameState.currentScreen.stats.mp = GameState.currentScreen.stats.maxMp;
                    break;
            }
            GameState.currentScreen.stats.maxExp = stream.readInt();

            // With a count of 0 or less, levelUpPoints keeps its previous array.
            int extraCount = stream.readInt();
            if (extraCount > 0) {
                GameState.levelUpPoints = new int[extraCount];
                for (int i = 0; i < extraCount; i++) {
                    GameState.levelUpPoints[i] = stream.readInt();
                }
            }
            // Runs only after every stats field and extra value has been loaded.
            GameState.currentScreen.refreshStats();
        }

        // Load union data
        int unionId = stream.readInt();
        // A union id of 0 means no union block follows, and any existing union is kept.
        if (unionId != 0) {
            if (GameState.pendingQuest != null) {
                GameState.pendingQuest.clearLists();
                GameState.pendingQuest = null;
            }
            GameState.pendingQuest = new UnionData();
            GameState.pendingQuest.id = unionId;
            GameState.pendingQuest.rank = stream.readByte();
            GameState.pendingQuest.title = stream.readUTF();
            GameState.pendingQuest.leader = stream.readUTF();
            GameState.pendingQuest.notice = stream.readUTF();
            GameState.pendingQuest.score = stream.readInt();
            GameState.pendingQuest.level = stream.readInt();
            // The owner icon uses the same layout as the NPC icon above.
            int ownerIconId = stream.readInt();
            if (ownerIconId != 0) {
                Graphic ownerIcon = new Graphic();
                ownerIcon.id = ownerIconId;
                ownerIcon.name = stream.readUTF();
                ownerIcon.quality = stream.readByte();
                ownerIcon.rank = (short) stream.readByte();
                int bytesLen = stream.readInt();
                if (bytesLen > 0) {
                    byte[] imgBytes = readBytes(stream, bytesLen);
                    if (imgBytes != null) {
                        ownerIcon.icon = Image.createImage(imgBytes, 0, imgBytes.length);
                    }
                }
                GameState.pendingQuest.owner = ownerIcon;
            }
        }
    }
}
