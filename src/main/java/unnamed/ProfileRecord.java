/*
 * Sends the session string and character id together with the quest id (GameState.currentQuest). The
 * reply fills the quest's two texts, its two rewards (EX and money), and can also supply a reward
 * Graphic with an icon.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ProfileRecord extends StoreRecord {
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      out.writeInt(GameState.mainCharacter.id);
      out.writeInt(GameState.currentQuest.id);
   }

   public final void read(DataInputStream in, Long key) throws IOException {
      if (owner.pendingKey == 1) {
         GameState.currentQuest.leader = in.readUTF();
         GameState.currentQuest.notice = in.readUTF();
         GameState.currentQuest.score = in.readInt();
         GameState.currentQuest.level = in.readInt();
         // A count of zero or less means no graphic follows, so unionData.owner keeps its previous
         // value; otherwise the count is stored as the graphic id.
         int count = in.readInt();
         if (count > 0) {
            Graphic graphic = new Graphic();
            graphic.id = count;
            graphic.name = in.readUTF();
            graphic.quality = in.readByte();
            graphic.rank = (short)in.readByte();
            // This second count is the icon's byte length, and the Image is built only when the
            // count is positive and readBytes returns data.
            count = in.readInt();
            if (count > 0) {
               byte[] data = readBytes(in, count);
               if (data != null) {
                  graphic.icon = Image.createImage(data, 0, data.length);
               }
            }

            GameState.currentQuest.owner = graphic;
         }
      }

   }
}
