package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fields are written in a fixed order that defines the record layout. guild is written without a
 * default, so a null guild fails writeUTF.
 */
public final class ProfileSaveRecord extends StoreRecord {

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeInt(GameState.pendingMessage.gold);
        dos.writeUTF(StringUtil.orDefault(GameState.pendingMessage.title, ""));
        dos.writeUTF(GameState.pendingMessage.guild);
        dos.writeUTF(StringUtil.orDefault(GameState.pendingMessage.motto, ""));
        dos.writeInt(GameState.pendingMessage.experience);

        // A missing item is written as two zero ints and a zero byte, so the layout keeps the same
        // fields.
        if (GameState.pendingMessage.item != null) {
            dos.writeInt(GameState.pendingMessage.item.itemId);
            dos.writeInt(GameState.pendingMessage.item.itemCount);
            dos.writeByte(GameState.pendingMessage.item.itemKind);
        } else {
            dos.writeInt(0);
            dos.writeInt(0);
            dos.writeByte(0);
        }
    }

    public final void read(DataInputStream dis, Long key) throws IOException {
    }
}
