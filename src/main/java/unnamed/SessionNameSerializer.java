/*
 * Sends the player name (via StringUtil.orDefault with an empty default), characterId, and
 * GameState.coinValues entries 1 and 2 as ints, leaving out entry 0. When owner.pendingKey is
 * 3, read takes one string into GameState.errorMessage.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SessionNameSerializer extends
        StoreRecord
{
    public final void write(DataOutputStream stream) throws IOException
    {
        stream
                .writeUTF(StringUtil
                        .orDefault(
                                GameState.mainCharacter.status,
                                ""));

        stream.writeInt(GameState.mainCharacter.id);

        stream
                .writeInt(GameState.coinValues[1]);
        stream
                .writeInt(GameState.coinValues[2]);
    }

    public final void read(DataInputStream stream, Long keyReordId) throws IOException
    {
        if (owner.pendingKey == 3)
        {
            GameState.errorMessage = stream
                    .readUTF();
        }
    }
}
