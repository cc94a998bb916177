/*
 * Sends the player's profile settings to the server: character name and id, the profile's id,
 * kind, label and enabled state, then GameState.sortMode; the reply is not read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProfileUpdatePacket extends StoreRecord {
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        out.writeInt(GameState.mainCharacter.id);
        out.writeInt(GameState.profile.id);
        out.writeByte(GameState.profile.kind);
        out.writeUTF(GameState.profile.label);
        out.writeBoolean(GameState.profile.enabled);
        out.writeByte(GameState.sortMode);
    }

    public final void read(DataInputStream in, Long ts) throws IOException {
    }
}
