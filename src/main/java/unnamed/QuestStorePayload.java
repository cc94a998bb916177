/*
 * Serializes the character status (empty when null) and id, the current quest id or 0, and the
 * selected item id. When no item is selected, the character id goes in that slot. read uses the
 * reply only when the owner's pending key is 1 and adds the received value to the current screen's
 * mana.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class QuestStorePayload extends StoreRecord {

    public final void write(DataOutputStream dataOutput) throws IOException {
        dataOutput.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dataOutput.writeInt(GameState.mainCharacter.id);
        if (GameState.currentQuest == null) {
            dataOutput.writeInt(0);
        } else {
            dataOutput.writeInt(GameState.currentQuest.id);
        }
        // With no selected item, the character id is sent in its place.
        if (GameState.selectedItem == null) {
            dataOutput.writeInt(GameState.mainCharacter.id);
        } else {
            dataOutput.writeInt(GameState.selectedItem.id);
        }
    }

    public final void read(DataInputStream data, Long saveTime) throws IOException {
        // For any other key nothing is read from the stream.
        if (owner.pendingKey == 1) {
            int energy = data.readInt();
            energy += GameState.currentScreen.stats.mp;
            // Caps the sum at maxMp: with mp 30, maxMp 50 and 25 received, 55 becomes 50.
            if (energy > GameState.currentScreen.stats.maxMp) {
                energy = GameState.currentScreen.stats.maxMp;
            }
            GameState.currentScreen.stats.mp = energy;
        }
    }
}
