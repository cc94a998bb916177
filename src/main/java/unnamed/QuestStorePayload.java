package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class QuestStorePayload extends StoreRecord {

    public final void write(DataOutputStream dataOutput) throws IOException {
        dataOutput.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dataOutput.writeInt(GameState.mainCharacter.id);
        if (GameState.activeQuest == null) {
            dataOutput.writeInt(0);
        } else {
            dataOutput.writeInt(GameState.activeQuest.count);
        }
        // With no active store, the character level is sent in place of a store count.
        if (GameState.activeStore == null) {
            dataOutput.writeInt(GameState.mainCharacter.id);
        } else {
            dataOutput.writeInt(GameState.activeStore.count);
        }
    }

    public final void read(DataInputStream data, Long saveTime) throws IOException {
        // Energy is applied only when pendingKey is 1. The received amount is added and capped at
        // max; for example, 40 + 15 with max 50 gives 50.
        if (owner.pendingKey == 1) {
            int energy = data.readInt();
            energy += GameState.currentScreen.energy.current;
            if (energy > GameState.currentScreen.energy.max) {
                energy = GameState.currentScreen.energy.max;
            }
            GameState.currentScreen.energy.current = energy;
        }
    }
}
