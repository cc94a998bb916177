/*
 * Sends the status string and character id. On a reply with key 1, it reads a count of UnionData
 * entries. Each entry has a fixed header and then a tail chosen by its flags. Each entry also gets
 * a percentage string in its name and is added to GameState.currentScreen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class QuestListRecord extends StoreRecord {

   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      out.writeInt(GameState.mainCharacter.id);
   }

   public final void read(DataInputStream in, Long waitTime) throws IOException {
      if(this.owner.pendingKey == 1) {
         int count = in.readInt();

         for(int i = 0; i < count; ++i) {
            UnionData union = new UnionData();
            union.id = in.readInt();
            union.flags = in.readByte();
            union.rank = in.readByte();
            union.locked = in.readBoolean();
            union.title = in.readUTF();
            union.notice = in.readUTF();
            // An unused int that is read so the tail starts at the right place.
            in.readInt();
            int k;
            Card t;
            Graphic u;
            // Flags 2 reads one extra string, and the name is 100% or 0% depending on locked.
            // Flags 3 reads a Card list and flags 4 a Graphic list. Any other value reads no tail.
            switch(union.flags) {
            case 2:
               union.extra = in.readUTF();
               if(union.locked) {
                  union.name = "100%";
               } else {
                  union.name = "0%";
               }
               break;
            case 3:
               k = in.readInt();
               int total1 = 0;
               int progress1 = 0;

               for(int j = 0; j < k; ++j) {
                  t = new Card();
                  t.name = in.readUTF();
                  t.rank = in.readByte();
                  t.count = in.readByte();
                  // Despite the names, total1 sums the done counts (rank) and progress1 the totals (count). For
                  // example, 3 done of 4 gives 75%, and integer division truncates.
                  total1 += t.rank;
                  progress1 += t.count;
                  union.addMember(t);
               }

               // The zero check avoids dividing by zero when the list is empty or all counts are
               // zero.
               if(progress1 == 0) {
                  union.name = "0%";
               } else {
                  union.name = new StringBuffer().append(total1 * 100 / progress1).append("%").toString();
               }
               break;
            case 4:
               k = in.readInt();
               int total2 = 0;
               int progress2 = 0;

               for(int j = 0; j < k; ++j) {
                  u = new Graphic();
                  u.label = in.readUTF();
                  // The byte is widened to short, keeping its sign.
                  u.rank = (short)in.readByte();
                  u.stack = in.readByte();
                  // Same sum as in case 3, rank over stack. For example, ranks 1 and 2 with stacks
                  // 2 and 2 give 3 * 100 / 4 = 75%.
                  total2 += u.rank;
                  progress2 += u.stack;
                  union.addItem(u);
               }

               if(progress2 == 0) {
                  union.name = "0%";
               } else {
                  union.name = new StringBuffer().append(total2 * 100 / progress2).append("%").toString();
               }
            }

            // Every parsed entry is added, whatever its flags value.
            GameState.currentScreen.addUnion(union);
         }
      }

   }
}
