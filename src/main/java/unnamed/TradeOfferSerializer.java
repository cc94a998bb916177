/*
 * Sends the player name, characterId, the trade session's weight and enabled flag, the stock
 * quantity and type, and GameState.tradeStep as a byte. read takes nothing from the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TradeOfferSerializer extends StoreRecord
{
    /**
     * GameState.tradeSession and GameState.stock must both be non-null when write runs.
     */
    public final void write(DataOutputStream stream) throws IOException
    {
        stream
                .writeUTF(StringUtil
                        .orDefault(
                                GameState.mainCharacter.status,
                                ""));

        stream.writeInt(GameState.mainCharacter.id);

        stream.writeInt(GameState.tradeSession.weight);
        stream.writeBoolean(GameState.tradeSession.enabled);

        stream.writeInt(GameState.stock.quantity);
        stream.writeByte(GameState.stock.stockType);
        stream.writeByte(GameState.tradeStep);
    }

    public final void read(DataInputStream stream, Long keyReordId) throws IOException
    {
    }
}
