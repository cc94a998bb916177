/*
 * Sends the main character's status and id with the selected item's id. On a reply with pendingKey
 * 1, it replaces the contents of GameState.transporters with the listed id and label entries.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ItemListPersister extends StoreRecord {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      stream.writeInt(GameState.mainCharacter.id);
      stream.writeInt(GameState.selectedItem.id);
   }

   public final void read(DataInputStream stream, Long value) throws IOException {
      if(this.owner.pendingKey == 1) {
         // The shared vector is reused and emptied, so holders of it see the new list; a count of
         // 0 leaves it empty.
         if(GameState.transporters == null) {
            GameState.transporters = new Vector();
         } else {
            GameState.transporters.removeAllElements();
         }

         int count = stream.readInt();

         for(int i = 0; i < count; ++i) {
            ListEntry2 entry;
            (entry = new ListEntry2()).id = stream.readInt();
            entry.label = stream.readUTF();
            GameState.transporters.addElement(entry);
         }
      }

   }
}
