/*
 * Holds everything loaded for one level: raw byte arrays handed out as fresh DataInputStreams, an
 * image cache keyed by short id, NPC and template cards keyed by card id, and items keyed by type
 * id. It also keeps vectors of encounters, monsters, zones and spawn points that are searched by
 * tile coordinates. Each collection is created on its first add, so lookups return null, 0 or
 * false until then. copyTo clears another Level and refills it through the same add methods, and
 * clear drops every reference and requests garbage collection.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * LEVEL（关卡）聚合根——关卡数据、图像缓存、NPC/生物/物品注册表、地点区域、遭遇表和出生点。
 */
public final class Level {

    // 二进制关卡文件数据
    public byte[] rawData;
    private byte[] hintData;
    private byte[] scriptData;
    public byte[] humanData;
    public byte[] fixityData;

    // 组装资源
    public Image mapImage;
    /**
     * Keys are Short boxes of the id. putImage skips null images, so a null from getImage always
     * means the id is absent.
     */
    private Hashtable imagesById;  // id, Image
    public Hashtable npcs;  // id, Card
    public Hashtable npcTemplates;  // id, Card
    /**
     * Keyed by the entity's typeId, so a second item with the same typeId replaces the first.
     */
    public Hashtable itemsById;  // typeId, GameState2

    /**
     * These vectors keep insertion order, which decides which entry wins in the first-match
     * searches below.
     */
    private Vector encounters;  // GameState2
    private Vector monsters;  // Card
    private Vector zones;  // ProfileData
    private Vector spawns;  // TileData

    public UnionData startPoint;
    public UnionData endPoint;
    public String mapName;

    /**
     * Returns null when no raw data is set. Every call builds a new stream positioned at the first
     * byte, so callers can reread the data independently.
     */
    public final DataInputStream openRawStream() {
        if(rawData == null) return null;
        return new DataInputStream(new ByteArrayInputStream(this.rawData));
    }

    /**
     * Unlike the data streams below, these two read bundled jar resources rather than the level's
     * byte arrays.
     */
    public final DataInputStream openHumanConfigStream() {
        return new DataInputStream(getClass().getResourceAsStream(
            "/data/gamehuman.xconf"));
    }

    public final DataInputStream openFixityConfigStream() {
        return new DataInputStream(getClass().getResourceAsStream(
            "/data/gamefixity.xconf"));
    }

    public final DataInputStream openHumanDataStream() {
        if(this.humanData == null) return null;
        return new DataInputStream(new ByteArrayInputStream(this.humanData));
    }

    public final DataInputStream openFixityDataStream() {
        if(this.fixityData == null) return null;
        return new DataInputStream(new ByteArrayInputStream(this.fixityData));
    }

    public final void putImage(short id, Image image) {
        if(image == null) return;
        if(this.imagesById == null) {
            this.imagesById = new Hashtable();
        }
        this.imagesById.put(new Short(id), image);
    }

    public final Image getImage(short id) {
        if(this.imagesById == null) return null;
        return (Image) this.imagesById.get(new Short(id));
    }

    public final void addZone(ProfileData zone) {
        if(zone == null) return;
        if(this.zones == null) {
            this.zones = new Vector();
        }
        this.zones.addElement(zone);
    }

    public final int zoneCount() {
        if(this.zones == null) return 0;
        return this.zones.size();
    }

    /**
     * Only the upper bound is checked; a negative index reaches elementAt, which throws
     * ArrayIndexOutOfBoundsException.
     */
    public final ProfileData getZone(int index) {
        if(this.zones == null || index >= this.zones.size()) return null;
        return (ProfileData) this.zones.elementAt(index);
    }

    /**
     * Returns the first zone, in insertion order, whose kind equals kind and whose bounds hold the
     * tile; kinds other than 0, 2, 4 and 6 never match. Each kind leaves one side open. Kind 0
     * needs tileX >= level with tileY in [slot, flags], and kind 4 is the same with tileX <=
     * level. Kind 2 needs tileY <= slot with tileX in [level, rank], and kind 6 is the same with
     * tileY >= slot. For example, a kind 0 zone with level 30, slot 5 and flags 10 matches tile
     * (31, 7) but not (29, 7).
     */
    public final ProfileData findZone(byte kind, int tileX, int tileY) {
        if(this.zones == null || this.zones.isEmpty()) return null;
        for(byte i = 0; i < this.zones.size(); i++) {
            ProfileData zone = (ProfileData) this.zones.elementAt(i);
            if(zone.kind != kind) continue;
            switch(kind) {
                case 0:
                    if(tileX >= zone.level && tileY >= zone.slot && tileY <= zone.flags) {
                        return zone;
                    }
                    break;
                case 2:
                    if(tileY <= zone.slot && tileX >= zone.level && tileX <= zone.rank) {
                        return zone;
                    }
                    break;
                case 4:
                    if(tileX <= zone.level && tileY >= zone.slot && tileY <= zone.flags) {
                        return zone;
                    }
                    break;
                case 6:
                    if(tileY >= zone.slot && tileX >= zone.level && tileX <= zone.rank) {
                        return zone;
                    }
                    break;
            }
        }
        return null;
    }

    /**
     * Gives the card its sprite resource (/data/npc.dat with the shared NPC image) before storing
     * it, so every stored NPC has one. A card with an equal id replaces the earlier one.
     */
    public final void addNpc(Card card) {
        if(card == null) return;
        if(this.npcs == null) {
            this.npcs = new Hashtable();
        }
        DataResource resource = new DataResource();
        resource.dataPath = "/data/npc.dat";
        resource.image = GameAssets.npcImage;
        card.setResource(resource);
        this.npcs.put(new Short(card.id), card);
    }

    public final Card getNpc(short id) {
        if(this.npcs == null) return null;
        return (Card) this.npcs.get(new Short(id));
    }

    public final boolean hasNpcs() {
        if(this.npcs == null || this.npcs.isEmpty()) return false;
        return true;
    }

    /**
     * Templates load from the mar data with an image picked by the card's imageType, and are kept
     * in a table separate from level NPCs.
     */
    public final void addNpcTemplate(Card card) {
        if(card == null) return;
        if(this.npcTemplates == null) {
            this.npcTemplates = new Hashtable();
        }
        DataResource resource = new DataResource();
        resource.dataPath = GameAssets.getMarDataPath(card.imageType);
        resource.image = GameAssets.getMarImage(getClass(), card.imageType);
        card.setResource(resource);
        this.npcTemplates.put(new Short(card.id), card);
    }

    public final Card getNpcTemplate(short id) {
        if(this.npcTemplates == null) return null;
        return (Card) this.npcTemplates.get(new Short(id));
    }

    public final boolean hasNpcTemplates() {
        if(this.npcTemplates == null || this.npcTemplates.isEmpty()) return false;
        return true;
    }

    public final void putItem(GameState2 item) {
        if(item == null) return;
        if(this.itemsById == null) {
            this.itemsById = new Hashtable();
        }
        this.itemsById.put(new Short(item.typeId), item);
    }

    public final GameState2 getItem(short id) {
        if(this.itemsById == null) return null;
        return (GameState2) this.itemsById.get(new Short(id));
    }

    public final boolean hasItems() {
        if(this.itemsById == null || this.itemsById.isEmpty()) return false;
        return true;
    }

    public final void addEncounter(GameState2 encounter) {
        if(encounter == null) return;
        if(this.encounters == null) {
            this.encounters = new Vector();
        }
        this.encounters.addElement(encounter);
    }

    /**
     * payload and extraPayload are parallel arrays of tile x and tile y. The first encounter with
     * the given typeId that lists the tile is returned. Entries with a null payload are skipped,
     * and extraPayload must be at least as long as payload.
     */
    public final GameState2 findEncounter(short mapId, int tileX, int tileY) {
        if(this.encounters == null) return null;
        for(int i = 0; i < this.encounters.size(); i++) {
            GameState2 encounter = (GameState2) this.encounters.elementAt(i);
            if(encounter.typeId != mapId || encounter.payload == null) continue;
            for(int j = 0; j < encounter.payload.length; j++) {
                if(encounter.payload[j] == tileX && encounter.extraPayload[j] == tileY) {
                    return encounter;
                }
            }
        }
        return null;
    }

    /**
     * Empties the vector and then drops it, so the next addEncounter starts a new one.
     */
    public final void clearEncounters() {
        if(this.encounters != null) {
            this.encounters.removeAllElements();
        }
        this.encounters = null;
    }

    public final void addMonster(Card card) {
        if(card == null) return;
        if(this.monsters == null) {
            this.monsters = new Vector();
        }
        this.monsters.addElement(card);
    }

    /**
     * statKeys and statLevels act as parallel tile x and y arrays, and the statValues entry at the
     * first matching position is returned. 0 is returned when nothing matches, which callers
     * cannot tell apart from a stored 0.
     */
    public final long getMonsterValue(short cardId, int tileX, int tileY) {
        if(this.monsters == null) return 0L;
        for(int i = 0; i < this.monsters.size(); i++) {
            Card card = (Card) this.monsters.elementAt(i);
            if(card.id != cardId || card.statKeys == null) continue;
            for(int j = 0; j < card.statKeys.length; j++) {
                if(card.statKeys[j] == tileX && card.statLevels[j] == tileY) {
                    return card.statValues[j];
                }
            }
        }
        return 0L;
    }

    public final void clearMonsters() {
        if(this.monsters != null) {
            this.monsters.removeAllElements();
        }
        this.monsters = null;
    }

    public final void addSpawn(TileData spawn) {
        if(spawn == null) return;
        if(this.spawns == null) {
            this.spawns = new Vector();
        }
        this.spawns.addElement(spawn);
    }

    /**
     * Type 1 returns the first spawn with flags -1, and type 3 returns the first whose value
     * equals activityId. Type 2 gathers the spawns of the given faction that have variant 2. Any
     * case that returns nothing in the loop, including other types, falls through to the choice
     * below.
     */
    public final TileData pickSpawn(TilePos pos, byte spawnType, byte faction, short activityId) {
        if(this.spawns == null || this.spawns.isEmpty()) return null;
        Vector candidates = new Vector();
        for(byte i = 0; i < this.spawns.size(); i++) {
            TileData spawn = (TileData) this.spawns.elementAt(i);
            switch(spawnType) {
                case 1:
                    if(spawn.flags == -1) {
                        return spawn;
                    }
                    break;
                case 2:
                    if(spawn.flags == faction && spawn.variant == 2) {
                        candidates.addElement(spawn);
                    }
                    break;
                case 3:
                    if(spawn.value == activityId) {
                        return spawn;
                    }
                    break;
            }
        }
        // With no candidates a random spawn from the whole list is returned. Math.abs of the
        // remainder gives 0..size-1; for example, size 5 and nextInt -13 give -3, so index 3 is
        // used.
        if(candidates.isEmpty()) {
            return (TileData) this.spawns.elementAt(
                Math.abs(GameState.random.nextInt() % this.spawns.size()));
        }
        if(candidates.size() == 1) {
            return (TileData) candidates.elementAt(0);
        }
        // Only the first two candidates are compared. On equal level or type, rules 0 and 2 return
        // b while rules 1 and 3 return a.
        TileData a = (TileData) candidates.elementAt(0);
        TileData b = (TileData) candidates.elementAt(1);
        byte rule = pickRule(pos, faction);
        switch(rule) {
            case 0:
                return a.level < b.level ? a : b;
            case 1:
                return a.level < b.level ? b : a;
            case 2:
                return a.type < b.type ? a : b;
            case 3:
                return a.type < b.type ? b : a;
            default:
                return (TileData) candidates.elementAt(
                    Math.abs(GameState.random.nextInt() % candidates.size()));
        }
    }

    /**
     * Factions 0 and 4 decide by column: x up to 30 gives rule 1 (higher level), and larger x
     * gives rule 0 (lower level). Factions 2 and 6 decide by row: y of 22 or more gives rule 3
     * (higher type), and smaller y gives rule 2. For example, faction 6 at y 25 returns 3. All
     * other factions use rule 0.
     */
    private static byte pickRule(TilePos pos, byte faction) {
        switch(faction) {
            case 0:
            case 4:
                return pos.col <= 30 ? (byte) 1 : 0;
            case 2:
            case 6:
                return pos.row >= 22 ? (byte) 3 : 2;
            default:
                return 0;
        }
    }

    /**
     * Clears the target, then copies the byte arrays, map image, points and name by reference.
     * Each collection is rebuilt through the add methods, so the target gets its own tables and
     * vectors but shares the element objects. Cards go through addNpc and addNpcTemplate, which
     * set their resource again. Vectors are copied in order, so first-match searches give the same
     * results on the target.
     */
    public final void copyTo(Level target) {
        if(target == null) {
            target = new Level();
        } else {
            target.clear();
        }
        target.rawData = this.rawData;
        target.hintData = this.hintData;
        target.scriptData = this.scriptData;
        target.humanData = this.humanData;
        target.fixityData = this.fixityData;
        target.mapImage = this.mapImage;
        if(this.imagesById != null) {
            Enumeration keys = this.imagesById.keys();
            while(keys.hasMoreElements()) {
                Short key = (Short) keys.nextElement();
                target.putImage(key.shortValue(), (Image) this.imagesById.get(key));
            }
        }
        if(this.npcs != null) {
            Enumeration values = this.npcs.elements();
            while(values.hasMoreElements()) {
                target.addNpc((Card) values.nextElement());
            }
        }
        if(this.npcTemplates != null) {
            Enumeration values = this.npcTemplates.elements();
            while(values.hasMoreElements()) {
                target.addNpcTemplate((Card) values.nextElement());
            }
        }
        if(this.itemsById != null) {
            Enumeration values = this.itemsById.elements();
            while(values.hasMoreElements()) {
                target.putItem((GameState2) values.nextElement());
            }
        }
        if(this.encounters != null) {
            for(int i = 0; i < this.encounters.size(); i++) {
                target.addEncounter((GameState2) this.encounters.elementAt(i));
            }
        }
        if(this.monsters != null) {
            for(int i = 0; i < this.monsters.size(); i++) {
                target.addMonster((Card) this.monsters.elementAt(i));
            }
        }
        if(this.zones != null) {
            for(int i = 0; i < this.zones.size(); i++) {
                target.addZone((ProfileData) this.zones.elementAt(i));
            }
        }
        if(this.spawns != null) {
            for(int i = 0; i < this.spawns.size(); i++) {
                target.addSpawn((TileData) this.spawns.elementAt(i));
            }
        }
        target.startPoint = this.startPoint;
        target.endPoint = this.endPoint;
        target.mapName = this.mapName;
    }

    /**
     * 查找目标 ID 对应已加载的人物类型：
     *   1 = 关卡 NPC, 2 = NPC 模板, -1 = 未知
     */
    public final byte getHumanType(short id) {
        // Level NPCs are checked first, so an id present in both tables reports 1.
        if(getNpc(id) != null) return 1;
        if(getNpcTemplate(id) != null) return 2;
        System.out.println("ERROR: Human:" + id + ", the human-type is unkown.");
        return -1;
    }

    /**
     * Resets only the five byte arrays; clear resets every other field as well.
     */
    private void clearFields() {
        this.rawData = null;
        this.hintData = null;
        this.scriptData = null;
        this.humanData = null;
        this.fixityData = null;
    }

    /**
     * Each collection is emptied before its reference is dropped. System.gc only requests a
     * collection.
     */
    public final void clear() {
        clearFields();
        this.mapImage = null;
        if(this.imagesById != null) {
            this.imagesById.clear();
        }
        this.imagesById = null;
        if(this.npcs != null) {
            this.npcs.clear();
        }
        this.npcs = null;
        if(this.npcTemplates != null) {
            this.npcTemplates.clear();
        }
        this.npcTemplates = null;
        if(this.itemsById != null) {
            this.itemsById.clear();
        }
        this.itemsById = null;
        if(this.encounters != null) {
            this.encounters.removeAllElements();
        }
        this.encounters = null;
        if(this.monsters != null) {
            this.monsters.removeAllElements();
        }
        this.monsters = null;
        if(this.zones != null) {
            this.zones.removeAllElements();
        }
        this.zones = null;
        if(this.spawns != null) {
            this.spawns.removeAllElements();
        }
        this.spawns = null;
        this.startPoint = null;
        this.endPoint = null;
        this.mapName = null;
        System.gc();
    }
}
