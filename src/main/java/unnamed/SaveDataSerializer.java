/*
 * Serializes the player's record. write stores the main character's name and nickname as two
 * strings. read, only for an owner version of 1, restores the score, the player name and the list
 * of player entries into GameState's static fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class SaveDataSerializer extends StoreRecord {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(GameState.mainCharacter.sender);
      stream.writeUTF(GameState.mainCharacter.recipient);
   }

   /**
    * A zero or negative entry count leaves any existing list untouched; a positive count clears
    * and reuses the list, or creates it. Each entry is an int code, two strings and a level byte.
    */
   public final void read(DataInputStream stream, Long key) throws IOException {
      if (this.owner.pendingKey == 1) {
         GameState.mainCharacter.type = stream.readInt();
         GameState.playerName = stream.readUTF();
         byte entryCount;
         if ((entryCount = stream.readByte()) > 0) {
            if (GameState.serverList == null) {
               GameState.serverList = new Vector();
            } else {
               GameState.serverList.removeAllElements();
            }

            for(byte index = 0; index < entryCount; ++index) {
               new Long(System.currentTimeMillis());
               PlayerEntry entry;
               (entry = new PlayerEntry()).code = stream.readInt();
               entry.title = stream.readUTF();
               entry.label = stream.readUTF();
               entry.level = stream.readByte();
               GameState.serverList.addElement(entry);
            }
         }
      }

   }
}
