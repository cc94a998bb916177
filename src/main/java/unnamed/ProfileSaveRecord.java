/*
 * Writes the main character's status and id, then the player's gold, title, guild, motto,
 * experience and item fields, to a stream in a fixed order; read consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProfileSaveRecord extends StoreRecord {

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.player.gold);
        dos.writeUTF(StringUtil.orDefault(GameState.player.title, ""));
        dos.writeUTF(GameState.player.guild);
        dos.writeUTF(StringUtil.orDefault(GameState.player.motto, ""));
        dos.writeInt(GameState.player.experience);

        if (GameState.player.item != null) {
            dos.writeInt(GameState.player.item.id);
            dos.writeInt(GameState.player.item.selectedCount);
            dos.writeByte(GameState.player.item.kind);
        } else {
            // Without an item, zeros keep the same layout as a record with one: two ints and a
            // byte.
            dos.writeInt(0);
            dos.writeInt(0);
            dos.writeByte(0);
        }
    }

    public final void read(DataInputStream dis, Long key) throws IOException {
    }
}
