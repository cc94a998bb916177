/*
 * Writes the character's name and id as a two-field record; reading consumes nothing and changes
 * no state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Basic player record: character name and id.
 */
public final class PlayerHeaderData extends StoreRecord {

    @Override
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        stream.writeInt(GameState.mainCharacter.id);
    }

    /**
     * Left empty, so no stream data is read back into game state.
     */
    @Override
    public final void read(DataInputStream stream, Long inputStream) throws IOException {
    }
}
