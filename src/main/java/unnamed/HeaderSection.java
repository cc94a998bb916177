/*
 * Writes a header of the session string and character id, the trade partner's id and the trimmed
 * trade chat text; read consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes session string, character id, the trade partner id, and the trimmed trade chat text.
 */
public final class HeaderSection extends StoreRecord {

    public final void write(DataOutputStream outputStream) throws IOException {
        outputStream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        outputStream.writeInt(GameState.mainCharacter.id);
        // With no trade, 0 is written as the partner id, so the header keeps the same layout.
        if (GameState.trade != null) {
            outputStream.writeInt(GameState.trade.weight);
        } else {
            outputStream.writeInt(0);
        }
        outputStream.writeUTF(StringUtil.orDefault(GameState.namedValue.description, "").trim());
    }

    public final void read(DataInputStream inputStream, Long tag) throws IOException {
    }
}
