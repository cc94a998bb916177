/*
 * Sends the main character's cursed string and label together with the profile's owner. The reply
 * fills GameState.profile's title, body, version and extraPayload, and can also supply a Graphic
 * with an icon.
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
      out.writeInt(GameState.profile.owner);
   }

   public final void read(DataInputStream in, Long key) throws IOException {
      if (owner.pendingKey == 1) {
         GameState.profile.title = in.readUTF();
         GameState.profile.body = in.readUTF();
         GameState.profile.version = in.readInt();
         GameState.profile.extraPayload = in.readInt();
         // A count of zero or less means no graphic follows, so profile.label keeps its previous
         // value; otherwise the count is stored as maxLevel.
         int count = in.readInt();
         if (count > 0) {
            Graphic graphic = new Graphic();
            graphic.maxLevel = count;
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

            GameState.profile.label = graphic;
         }
      }

   }
}
