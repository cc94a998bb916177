/*
 * Sends the player name, characterId, and GameState.stock's quantity as an int and stockType as a
 * byte. When owner.pendingKey is 1, read takes one int.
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

        stream.writeInt(GameState.stock.quantity);
        stream.writeByte(GameState.stock.stockType);
    }

    public final void read(DataInputStream stream, Long keyReordId) throws IOException
    {
        if (owner.pendingKey == 1)
        {
            // The int is added to wallet gold rather than replacing it: 100 gold and a read of -30
            // leave 70.
            GameState.currentScreen.wallet.gold += stream
                    .readInt();
        }
    }
}
