package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MapStateSerializer extends StoreRecord {
    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.name, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeShort(this.owner.session.getInventory().size());
        dos.writeByte(GameState.difficulty);
        dos.writeByte(20);
    }

    public final void read(DataInputStream dat, Long timestamp) throws IOException {
        if (this.owner.pendingKey == 1) {
            GameState.currentMap = dat.readByte();
            this.owner.session.getInventory().items.clear();
            int count = dat.readInt();
            int n = 0;
            while (true) {
                if (n >= count) {
                    return;
                }

                Graphic item = new Graphic();
                item.id = dat.readInt();
                int imageLength = dat.readInt();
                if (imageLength > 0) {
                    byte[] imageBytes = this.readBytes(dat, imageLength);
                    if (imageBytes != null) {
                        item.image = Image.createImage(imageBytes, 0, imageBytes.length);
                    }
                }

                new Long(System.currentTimeMillis());
                item.name = dat.readUTF();
                item.description = dat.readUTF();
                item.tooltip = dat.readUTF();
                item.kind = dat.readByte();
                item.quality = dat.readByte();
                item.tier = dat.readByte();
                item.slot = dat.readByte();
                item.layer = dat.readByte();
                item.category = dat.readByte();
                item.value = dat.readInt();
                new Long(System.currentTimeMillis());
                item.equipped = dat.readBoolean();
                item.sellable = dat.readBoolean();
                item.stackable = dat.readBoolean();
                item.hidden = dat.readBoolean();
                item.bound = dat.readBoolean();
                item.unique = dat.readBoolean();
                item.consumed = dat.readBoolean();
                item.broken = dat.readBoolean();
                item.enabled = dat.readBoolean();
                item.weight = (short) dat.readByte();
                new Long(System.currentTimeMillis());
                switch (item.kind) {
                    case -1: {
                        item.charges = dat.readByte();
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

                        item.itemData = itemData;
                        new Long(System.currentTimeMillis());
                        break;
                    }
                    case 2: {
                        ItemDetails details = new ItemDetails();
                        details.width = dat.readByte();
                        details.height = dat.readByte();
                        details.offsetX = dat.readByte();
                        details.offsetY = dat.readByte();
                        details.hitX = dat.readShort();
                        details.hitY = dat.readShort();
                        details.hitWidth = dat.readShort();
                        details.hitHeight = dat.readShort();
                        details.flags = dat.readInt();
                        details.layer = dat.readByte();
                        dat.readShort();
                        dat.readShort();
                        dat.readShort();
                        dat.readShort();
                        dat.readShort();
                        dat.readShort();
                        dat.readShort();
                        details.hitX = details.hitY;

                        new Long(System.currentTimeMillis());

                        int frameCount = dat.readInt();
                        if (frameCount < 0) {
                            throw new IOException("Invalid frame count: " + frameCount);
                        }

                        byte[] frames = new byte[Math.min(frameCount, 16)];
                        short[] delays = new short[frames.length];
                        for (int i = 0; i < frameCount; i++) {
                            if (i == frames.length) {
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
                        details.frameIndexes = frames;
                        details.frameDelays = delays;
                        item.details = details;
                        new Long(System.currentTimeMillis());
                        break;
                    }
                    case 3: {
                        QuestFlags flags = new QuestFlags();
                        flags.done = dat.readBoolean();
                        flags.active = dat.readBoolean();
                        flags.rewarded = dat.readBoolean();
                        flags.hidden = dat.readBoolean();
                        flags.repeatable = dat.readBoolean();
                        flags.failed = dat.readBoolean();
                        item.flags = flags;
                        new Long(System.currentTimeMillis());
                        break;
                    }
                    case 4: {
                        dat.readBoolean();
                        break;
                    }
                    default: {
                        break;
                    }
                }

                this.owner.session.getInventory().items.addItem(item);
                new Long(System.currentTimeMillis());
                ++n;
            }
        }
    }
}
