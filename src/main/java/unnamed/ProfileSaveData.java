package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Account-level record: profile and counters.
 */
public final class ProfileSaveData extends StoreRecord {

    /**
     * Layout: character name, character id, trade partner, enabled flag, then the money put in.
     */
    @Override
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        stream.writeInt(GameState.mainCharacter.id);
        stream.writeInt(GameState.trade.weight);
        stream.writeBoolean(GameState.trade.enabled);
        stream.writeInt(GameState.pendingPrice);
    }

    /**
     * Reads nothing, so none of these values are restored.
     */
    @Override
    public final void read(DataInputStream stream, Long inputStream) throws IOException {
    }
}
