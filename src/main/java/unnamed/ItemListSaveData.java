/*
 * Builds an item-list page request from shared GameState. On a reply with pendingKey 1, it
 * rebuilds GameState.itemEntries from the stream. The request holds the status text, character id,
 * page, a fixed 10, then a search text and four byte fields. The reply holds the page count, the
 * entry count, then each entry's fields in a fixed order with optional image bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ItemListSaveData extends StoreRecord {
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      out.writeInt(GameState.mainCharacter.id);
      out.writeByte(GameState.currentPage);
      out.writeByte(10);
      // Without search fields the same layout is sent as an empty string and four zeros.
      if (GameState.stringArr == null) {
         out.writeUTF("");
         out.writeByte(0);
         out.writeByte(0);
         out.writeByte(0);
         out.writeByte(0);
      } else {
         out.writeUTF(StringUtil.orDefault(GameState.stringArr[0], ""));
         // Null fields are sent as 0. Byte.parseByte throws NumberFormatException for text that is
         // not a number or is outside -128..127.
         out.writeByte(Byte.parseByte(StringUtil.orDefault(GameState.stringArr[1], "0")));
         out.writeByte(Byte.parseByte(StringUtil.orDefault(GameState.stringArr[2], "0")));
         out.writeByte(Byte.parseByte(StringUtil.orDefault(GameState.stringArr[3], "0")));
         out.writeByte(Byte.parseByte(StringUtil.orDefault(GameState.stringArr[4], "0")));
      }
   }

   public final void read(DataInputStream in, Long key) throws IOException {
      if (this.owner.pendingKey == 1) {
         GameState.pageCount = in.readByte();
         if (GameState.itemEntries == null) {
            GameState.itemEntries = new Vector();
         } else {
            // The reused vector is emptied so that it holds only the new page's entries.
            GameState.itemEntries.removeAllElements();
         }

         int count = in.readInt();

         for(int i = 0; i < count; ++i) {
            SpriteInfo info = new SpriteInfo();
            info.height = in.readInt();
            info.name = in.readUTF();
            info.width = in.readInt();
            info.frameCount = in.readInt();
            info.frameDelay = in.readInt();
            int length = in.readInt();
            // A length of zero leaves info.image null.
            if (length > 0) {
               byte[] bytes = this.readBytes(in, length);
               info.image = Image.createImage(bytes, 0, bytes.length);
            }

            info.path = in.readUTF();
            info.columns = in.readByte();
            info.rows = in.readByte();
            // This byte is read and discarded so the fields after it stay aligned.
            in.readByte();
            info.flags = in.readInt();
            info.originX = in.readByte();
            info.originY = in.readByte();
            GameState.itemEntries.addElement(info);
         }
      }

   }
}
