/*
 * Writes a header of the main character's name and level, the store record's owner id and the
 * trimmed notice; read consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Header section for StoreRecord - writes character name, level, owner ID, and notice.
 */
public final class HeaderSection extends StoreRecord {

    public final void write(DataOutputStream outputStream) throws IOException {
        outputStream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        outputStream.writeInt(GameState.mainCharacter.id);
        // With no store record, 0 is written as the owner id, so the header keeps the same layout.
        if (GameState.storeRecord != null) {
            outputStream.writeInt(GameState.storeRecord.owner);
        } else {
            outputStream.writeInt(0);
        }
        outputStream.writeUTF(StringUtil.orDefault(GameState.notice, "").trim());
    }

    public final void read(DataInputStream inputStream, Long tag) throws IOException {
    }
}
