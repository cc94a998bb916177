package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for the coin exchange figures. Status 1 brings the Starleaf coin balance and the exchange
 * rate into coinValues[0] and [1] ([2] is the amount CoinExchangeScreen picks); status 3 brings
 * the error text.
 */
public final class SaveStateHandler extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
        if (owner.pendingKey == 1) {
            GameState.coinValues = new int[3];
            GameState.coinValues[0] = dis.readInt();
            GameState.coinValues[1] = dis.readInt();
        } else if (owner.pendingKey == 3) {
            GameState.errorMessage = dis.readUTF();
        }
    }
}
