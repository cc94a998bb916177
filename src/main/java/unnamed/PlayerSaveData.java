package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerSaveData extends StoreRecord{

    public PlayerSaveData(){
    }

    /**
     * Written in this order: name (null becomes ""), character id, gold. A reader must take them
     * in the same order.
     */
    public final void write(DataOutputStream stream) throws IOException{
        
        stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.name, ""));
        stream.writeInt(GameState.mainCharacter.characterId);
        stream.writeInt(GameState.wallet.gold);
    }

    public final void read(DataInputStream dataInput, Long recordId) throws IOException{
        
    }
}
