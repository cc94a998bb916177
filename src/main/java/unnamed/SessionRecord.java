/*
 * Sends four strings from mainCharacter: sender, recipient, subject and body. On reply key 1, it
 * reads the character type, the player name and a list of PlayerEntry into GameState.serverList.
 * On key 6, it reads an error message instead.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class SessionRecord extends StoreRecord {

   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(GameState.mainCharacter.sender);
      out.writeUTF(GameState.mainCharacter.recipient);
      out.writeUTF(GameState.mainCharacter.subject);
      out.writeUTF(GameState.mainCharacter.body);
   }

   public final void read(DataInputStream in, Long waitTime) throws IOException {
      if(this.owner.pendingKey == 1) {
         GameState.mainCharacter.type = in.readInt();
         GameState.playerName = in.readUTF();
         // The count is a signed byte, at most 127. Zero or a negative count leaves any existing
         // serverList untouched.
         byte count = in.readByte();
         if(count > 0) {
            if(GameState.serverList == null) {
               GameState.serverList = new Vector();
            } else {
               // The existing Vector is emptied and reused, so the new entries replace the old
               // ones instead of being appended.
               GameState.serverList.removeAllElements();
            }

            for(byte i = 0; i < count; ++i) {
               new Long(System.currentTimeMillis());
               PlayerEntry p = new PlayerEntry();
               // Each entry is read in this order: code, title, label, then a one-byte level.
               p.code = in.readInt();
               p.title = in.readUTF();
               p.label = in.readUTF();
               p.level = in.readByte();
               GameState.serverList.addElement(p);
            }
         }
      } else if(this.owner.pendingKey == 6) {
         GameState.errorMessage = in.readUTF();
      }

   }
}
