package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// ======================================================================
// Class: PlayerSaveRecord
// ======================================================================
public final class PlayerSaveRecord extends StoreRecord {

    /**
     * This writes the name (empty if null), the character id, the target player id and replyFlag
     * in this order. read consumes nothing.
     */
    public final void write( DataOutputStream out ) throws IOException {
        out.writeUTF( StringUtil.orDefault( GameState.mainCharacter.status, "" ) );
        out.writeInt( GameState.mainCharacter.id );
        out.writeInt( GameState.listEntry.index );
        out.writeByte( GameState.replyFlag );
    }

    public final void read( DataInputStream in, Long updateTime ) throws IOException {}
}
