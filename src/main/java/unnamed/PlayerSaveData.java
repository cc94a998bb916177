package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerSaveData extends StoreRecord{

    public PlayerSaveData(){
    }

    /**
     * Written in this order: name (null becomes ""), character id, the team member to remove. A reader must take them
     * in the same order.
     */
    public final void write(DataOutputStream stream) throws IOException{
        
        stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        stream.writeInt(GameState.mainCharacter.id);
        stream.writeInt(GameState.card.unitId);
    }

    public final void read(DataInputStream dataInput, Long recordId) throws IOException{
        
    }
}
