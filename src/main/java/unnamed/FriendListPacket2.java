/*
 * Requests the friend list and, on reply, rebuilds the shared GameState.friends from the
 * stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class FriendListPacket2 extends StoreRecord {

    /**
     * Sends the formatted character name, the id, the page and a fixed trailing byte 10, in
     * that order.
     */
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        out.writeInt(GameState.mainCharacter.id);
        out.writeByte(GameState.currentPage);
        out.writeByte(10);
    }

    public final void read(DataInputStream in, Long ts) throws IOException {
        // Outside phase 1 the reply is left unread and the list stays untouched.
        if (owner.pendingKey == 1) {
            GameState.pageCount = in.readByte();
            // The existing list is cleared and refilled rather than replaced, so references held
            // elsewhere see the new entries.
            if (GameState.friends == null) {
                GameState.friends = new Vector();
            } else {
                GameState.friends.removeAllElements();
            }
            // Entries are read field by field in a fixed order; a count of zero or less leaves the
            // list empty.
            int count = in.readInt();

            for (int i = 0; i < count; ++i) {
                ListEntry entry = new ListEntry();
                entry.index = in.readInt();
                entry.title = in.readUTF();
                entry.power = in.readByte();
                entry.minLevel = in.readByte();
                entry.type = in.readByte();
                entry.usable = in.readBoolean();
                entry.description = in.readUTF();
                GameState.friends.addElement(entry);
            }
        }
    }
}
