/*
 * Sends the session string, character id, the trade session's weight and enabled flag, the
 * selected item's id and count, and GameState.replyFlag (0 remove, 1 put) as a byte. read takes nothing from the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TradeOfferSerializer extends StoreRecord
{
    /**
     * GameState.trade and GameState.selectedItem must both be non-null when write runs.
     */
    public final void write(DataOutputStream stream) throws IOException
    {
        stream
                .writeUTF(StringUtil
                        .orDefault(
                                GameState.mainCharacter.status,
                                ""));

        stream.writeInt(GameState.mainCharacter.id);

        stream.writeInt(GameState.trade.weight);
        stream.writeBoolean(GameState.trade.enabled);

        stream.writeInt(GameState.selectedItem.id);
        stream.writeByte(GameState.selectedItem.selectedCount);
        stream.writeByte(GameState.replyFlag);
    }

    public final void read(DataInputStream stream, Long keyReordId) throws IOException
    {
    }
}
