/*
 * Runs the battle sync. The request sends the character, the unit's index and active flag, and the
 * cached background id. When owner.pendingKey is 1, the reply is read in one fixed order: the
 * background, the current screen's sprite resource and stats, sprite templates, items, the
 * opponent's card, session templates and session assets. Each read must match the server's byte
 * layout exactly, since one wrong read shifts every later field. Many blocks are length- or
 * count-prefixed, and a length of zero or less means the block is absent.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SyncPacket extends StoreRecord
{
    /** Id of the battle background held in GameAssets.mapTImage; sent so an unchanged one is not resent. */
    private static byte mapMode;

    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.unit.index);
        dos.writeBoolean(GameState.unit.active);
        dos.writeByte(mapMode);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
        // With any other pending key, the reply is left unread and no state changes.
        if (owner.pendingKey != 1) {
            return;
        }
        final int int1;
        // When image bytes are present, a mode byte follows them. When the length is zero, no mode
        // byte is sent and mapMode keeps its old value.
        if ((int1 = dis.readInt()) > 0) {
            final byte[] array = readBytes(dis, int1);
            // The old image reference is dropped before the new one is decoded.
            GameAssets.mapTImage = null;
            GameAssets.mapTImage = Image.createImage(array, 0, array.length);
            mapMode = dis.readByte();
        }
        // The current screen's sprite resource is updated in place; its data and image are each
        // replaced only when their length is positive.
        final DataResource resources = GameState.currentScreen.sprite;
        final int int2;
        if ((int2 = dis.readInt()) > 0) {
            resources.altData = readBytes(dis, int2);
        }
        final Long value = new Long(System.currentTimeMillis());
        final int int3;
        if ((int3 = dis.readInt()) > 0) {
            final byte[] array2;
            resources.altImage = Image.createImage(array2 = readBytes(dis, int3), 0, array2.length);
        }
        final Long value2 = new Long(System.currentTimeMillis());
        final ItemStats stats;
        (stats = GameState.currentScreen.stats).flagB = dis.readByte();
        stats.attackLow = dis.readShort();
        stats.attackHigh = dis.readShort();
        stats.defense = dis.readShort();
        stats.accuracy = dis.readShort();
        stats.evasion = dis.readShort();
        stats.timer = dis.readInt();
        stats.vitality = dis.readShort();
        stats.luck = dis.readShort();
        stats.hpBonus = dis.readShort();
        stats.strength = dis.readShort();
        stats.agility = dis.readShort();
        stats.wisdom = dis.readShort();
        stats.intellect = dis.readShort();
        stats.mpBonus = dis.readShort();
        stats.spBonus = dis.readShort();
        stats.resistFire = dis.readShort();
        stats.resistIce = dis.readShort();
        stats.resistPoison = dis.readShort();
        stats.resistHoly = dis.readShort();
        stats.resistDark = dis.readShort();
        // This short is read and discarded to keep the later resistances aligned.
        dis.readShort();
        stats.resistEarth = dis.readShort();
        stats.resistWater = dis.readShort();
        stats.resistLight = dis.readShort();
        stats.cooldownTotal = dis.readInt();
        stats.rangeMin = dis.readShort();
        stats.rangeMax = dis.readShort();
        stats.targetType = dis.readByte();
        stats.castTime = dis.readShort();
        stats.recoveryTime = dis.readShort();
        stats.hitCount = dis.readByte();
        stats.critBonus = dis.readShort();
        stats.dodgeBonus = dis.readShort();
        final Long value3 = new Long(System.currentTimeMillis());
        // A count-prefixed list of short template records (width, rarity, layer, palette) is
        // appended to the current screen; this method does not clear the list first.
        for (int int4 = dis.readInt(), i = 0; i < int4; ++i) {
            final SpriteTemplate spriteTemplate;
            (spriteTemplate = new SpriteTemplate()).width = dis.readInt();
            spriteTemplate.rarity = dis.readByte();
            spriteTemplate.layer = dis.readByte();
            spriteTemplate.palette = dis.readByte();
            GameState.currentScreen.addSprite(spriteTemplate);
        }
        final Long value4 = new Long(System.currentTimeMillis());
        // Each item is a Graphic with an optional icon, followed by its ItemData block, which is
        // attached as effectHandle before the item is added.
        for (int int5 = dis.readInt(), j = 0; j < int5; ++j) {
            final Graphic graphic;
            (graphic = new Graphic()).level = dis.readInt();
            graphic.id = dis.readInt();
            final int int6;
            if ((int6 = dis.readInt()) > 0) {
                final byte[] array5;
                graphic.icon = Image.createImage(array5 = readBytes(dis, int6), 0, array5.length);
            }
            final Long value5 = new Long(System.currentTimeMillis());
            graphic.name = dis.readUTF();
            graphic.tier = dis.readByte();
            graphic.quality = dis.readByte();
            // Rank is a signed byte widened to short.
            graphic.rank = (short)dis.readByte();
            final ItemData itemData;
            (itemData = new ItemData()).kind = dis.readByte();
            itemData.rarity = dis.readByte();
            itemData.health = dis.readShort();
            itemData.level = dis.readByte();
            itemData.slot = dis.readByte();
            itemData.stack = dis.readByte();
            itemData.weight = dis.readShort();
            itemData.quality = dis.readByte();
            itemData.type = dis.readByte();
            itemData.price = dis.readInt();
            graphic.effectHandle = itemData;
            final Graphic graphic2 = graphic;
            GameState.currentScreen.addItem(graphic2);
        }
        final Long value6 = new Long(System.currentTimeMillis());
        // The opponent is built from a new card and resource, so nothing from an earlier opponent
        // carries over.
        final Card card = new Card();
        final DataResource dataResource = new DataResource();
        final int int7;
        if ((int7 = dis.readInt()) > 0) {
            dataResource.altData = readBytes(dis, int7);
        }
        final Long value7 = new Long(System.currentTimeMillis());
        final int int8;
        if ((int8 = dis.readInt()) > 0) {
            final byte[] array6;
            dataResource.altImage = Image.createImage(array6 = readBytes(dis, int8), 0, array6.length);
        }
        final Long value8 = new Long(System.currentTimeMillis());
        final int int9;
        if ((int9 = dis.readInt()) > 0) {
            // Text entries are added to the card in wire order.
            for (int k = 0; k < int9; ++k) {
                final TypedText typedText;
                (typedText = new TypedText()).kind = dis.readByte();
                typedText.text = dis.readUTF();
                card.addText(typedText);
            }
        }
        card.name = dis.readUTF();
        card.classId = dis.readByte();
        card.level = dis.readByte();
        // A byte read and discarded between the level and the stats.
        dis.readByte();
        final ItemStats stats2;
        (stats2 = new ItemStats()).hp = dis.readInt();
        stats2.maxHp = dis.readInt();
        stats2.mp = dis.readInt();
        stats2.maxMp = dis.readInt();
        // The same flag byte is stored both in the card's flags and in the stats' flagA.
        card.flags = (stats2.flagA = dis.readByte());
        stats2.flagB = dis.readByte();
        stats2.timer = dis.readInt();
        stats2.luck = dis.readShort();
        stats2.hpBonus = dis.readShort();
        stats2.mpBonus = dis.readShort();
        stats2.spBonus = dis.readShort();
        stats2.resistPoison = dis.readShort();
        stats2.resistHoly = dis.readShort();
        stats2.cooldownTotal = dis.readInt();
        final Long value9 = new Long(System.currentTimeMillis());
        card.setResource(dataResource);
        card.stats = stats2;
        // The opponent is created only after the card has its resource and stats, and it replaces
        // the session's previous opponent; its group comes from MapRenderer.findGroup(0, 0).
        owner.session.opponent = new GameCharacter(card, MapRenderer.findGroup((byte) 0, (byte) 0));
        final Long value10 = new Long(System.currentTimeMillis());
        // Session templates always carry a width, optional raw image data, an optional mask image
        // and a name; the remaining fields depend on the flag below.
        for (int int10 = dis.readInt(), l = 0; l < int10; ++l) {
            final SpriteTemplate spriteTemplate2;
            (spriteTemplate2 = new SpriteTemplate()).width = dis.readInt();
            final Long value11 = new Long(System.currentTimeMillis());
            final int int11;
            if ((int11 = dis.readInt()) > 0) {
                spriteTemplate2.imageData = readBytes(dis, int11);
            }
            final int int12;
            if ((int12 = dis.readInt()) > 0) {
                final byte[] array7;
                spriteTemplate2.mask = Image.createImage(array7 = readBytes(dis, int12), 0, array7.length);
            }
            final Long value12 = new Long(System.currentTimeMillis());
            spriteTemplate2.name = dis.readUTF();
            // Full details follow only when the server flags them
            if (dis.readBoolean()) {
                final int int13;
                if ((int13 = dis.readInt()) > 0) {
                    final byte[] array8;
                    spriteTemplate2.image = Image.createImage(array8 = readBytes(dis, int13), 0, array8.length);
                }
                // A byte read and discarded between the image and animType.
                dis.readByte();
                spriteTemplate2.animType = dis.readByte();
                spriteTemplate2.speed = dis.readByte();
                spriteTemplate2.spriteId = dis.readShort();
                spriteTemplate2.hitX = dis.readByte();
                spriteTemplate2.level = dis.readByte();
                spriteTemplate2.tier = dis.readByte();
                spriteTemplate2.hitY = dis.readByte();
                spriteTemplate2.hitWidth = dis.readByte();
                spriteTemplate2.description = dis.readUTF();
                spriteTemplate2.hitHeight = dis.readByte();
                spriteTemplate2.offsetX = dis.readShort();
                spriteTemplate2.offsetY = dis.readShort();
                // Two bytes read and discarded before flags.
                dis.readByte();
                dis.readByte();
                spriteTemplate2.flags = dis.readByte();
                // Frames appear only inside the detail block, and each carries just a frame index
                // here.
                for (int int14 = dis.readInt(), n3 = 0; n3 < int14; ++n3) {
                    final Asset asset;
                    (asset = new Asset()).frameIndex = dis.readInt();
                    spriteTemplate2.addFrame(asset);
                }
            }
            // Added to the session whether or not the details were present.
            owner.session.addTemplate(spriteTemplate2);
        }
        final Long value13 = new Long(System.currentTimeMillis());
        // Session assets each have a frame index, an optional image and a fixed run of fields
        // ending in a label, and they are added in wire order.
        for (int int15 = dis.readInt(), n4 = 0; n4 < int15; ++n4) {
            final Asset asset2;
            (asset2 = new Asset()).frameIndex = dis.readInt();
            final int int16;
            if ((int16 = dis.readInt()) > 0) {
                final byte[] array9;
                asset2.image = Image.createImage(array9 = readBytes(dis, int16), 0, array9.length);
            }
            final Long value14 = new Long(System.currentTimeMillis());
            asset2.kind = dis.readByte();
            asset2.delay = dis.readShort();
            asset2.count = dis.readByte();
            asset2.flags = dis.readByte();
            asset2.offset = dis.readInt();
            asset2.group = dis.readByte();
            asset2.priority = dis.readByte();
            asset2.width = dis.readShort();
            asset2.alpha = dis.readByte();
            asset2.label = dis.readUTF();
            owner.session.addAsset(asset2);
        }
        final Long value15 = new Long(System.currentTimeMillis());
    }
}
