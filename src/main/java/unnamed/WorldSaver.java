/*
 * Sends the main character's status and id, the equip slot, and the ids of the selected and
 * removed items, using 0 for either when absent. A reply with pending key 1 and a true flag
 * refreshes GameState.currentScreen: its icon, its sprite image and its list of typed texts.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class WorldSaver extends StoreRecord {

    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        stream.writeInt(GameState.mainCharacter.id);
        stream.writeByte(GameState.equipSlot);
        if (GameState.selectedItem == null) {
            stream.writeInt(0);
        } else {
            stream.writeInt(GameState.selectedItem.id);
        }

        if (GameState.removedItem == null) {
            stream.writeInt(0);
        } else {
            stream.writeInt(GameState.removedItem.id);
        }
    }

    public final void read(DataInputStream stream, Long recordId) throws IOException {
        boolean hasData;
        if (this.owner.pendingKey == 1 && (hasData = stream.readBoolean())) {
            int size;
            // Each image is length-prefixed; a size of 0 or less skips it and keeps the current
            // image.
            if ((size = stream.readInt()) > 0) {
                byte[] buffer = readBytes(stream, size);
                GameState.currentScreen.icon = Image.createImage(buffer, 0, buffer.length);
            }

            if ((size = stream.readInt()) > 0) {
                byte[] buffer = readBytes(stream, size);
                GameState.currentScreen.sprite.image = Image.createImage(buffer, 0, buffer.length);
                // The new sprite image is also registered with EffectRenderer under the player's
                // sprite key, together with the sprite's data.
                EffectRenderer.loadEntry(this.owner.session.player.getSpriteKey(), GameState.currentScreen.sprite.openData(), GameState.currentScreen.sprite.image);
            }

            int count;
            // Texts are replaced only when the count is positive; each entry is a kind byte
            // followed by a UTF string.
            if ((count = stream.readInt()) > 0) {
                GameState.currentScreen.clearText();

                for (int i = 0; i < count; ++i) {
                    TypedText t = new TypedText();
                    t.kind = stream.readByte();
                    t.text = stream.readUTF();
                    GameState.currentScreen.addText(t);
                }
            }
        }
    }
}
