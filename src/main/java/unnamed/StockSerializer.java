/*
 * Sends the session string, character id, and the selected item's id as an int and the count to
 * sell as a byte. When owner.pendingKey is 1, read takes one int.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StockSerializer extends StoreRecord
{
    public final void write(DataOutputStream stream) throws IOException
    {
        stream
                .writeUTF(StringUtil
                        .orDefault(
                                GameState.mainCharacter.status,
                                ""));

        stream.writeInt(GameState.mainCharacter.id);

        stream.writeInt(GameState.selectedItem.id);
        stream.writeByte(GameState.selectedItem.selectedCount);
    }

    public final void read(DataInputStream stream, Long keyReordId) throws IOException
    {
        if (owner.pendingKey == 1)
        {
            // The int is added to wallet gold rather than replacing it: 100 gold and a read of -30
            // leave 70.
            GameState.currentScreen.stats.gold += stream
                    .readInt();
        }
    }
}
