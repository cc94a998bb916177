/*
 * Requests one page of entries for GameState.skillGradeId. On a reply with pendingKey 1, it
 * refills GameState.currentScreen and GameState.itemList. The reply has three sections in order:
 * entries, each with its nested Graphic items; icons keyed by imageId for itemList; then id and
 * rank pairs added to the screen. currentScreen.sort runs between the second and third sections,
 * so the pairs are added after sorting.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TileSaveData extends StoreRecord {
   /**
    * The request layout is name, id, skill grade, page and a fixed 10.
    */
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      out.writeInt(GameState.mainCharacter.id);
      out.writeByte(GameState.skillGradeId);
      out.writeByte(GameState.currentPage);
      out.writeByte(10);
   }

   public final void read(DataInputStream in, Long key) throws IOException {
      if (this.owner.pendingKey == 1) {
         // The recipe entries are cleared before those of the new page are added.
         GameState.currentScreen.clearEntries();
         // The page count bounds the pages requested next.
         GameState.pageCount = in.readByte();
         int count = in.readInt();

         int i;
         int size;
         int j;
         for(i = 0; i < count; ++i) {
            Inventory inventory;
            (inventory = new Inventory()).value = in.readInt();
            inventory.description = in.readUTF();
            inventory.level = in.readShort();
            inventory.label = in.readUTF();
            inventory.sortOrder = in.readInt();
            // Each entry is followed by its own count of nested Graphic items.
            size = in.readInt();

            for(j = 0; j < size; ++j) {
               Graphic graphic;
               (graphic = new Graphic()).id = in.readInt();
               graphic.imageId = in.readInt();
               graphic.name = in.readUTF();
               graphic.quality = in.readByte();
               // Here rank is read as a single byte, while the third section reads it as a short.
               graphic.rank = (short)in.readByte();
               inventory.addItem(graphic);
            }

            GameState.currentScreen.addEntry(inventory);
         }

         // itemList is reused and emptied, so only this page's icons remain.
         if (GameState.itemList == null) {
            GameState.itemList = new Vector();
         } else {
            GameState.itemList.removeAllElements();
         }

         count = in.readInt();

         for(i = 0; i < count; ++i) {
            Graphic graphic;
            (graphic = new Graphic()).imageId = in.readInt();
            size = in.readInt();
            // A size of zero leaves graphic.icon null.
            if (size > 0) {
               byte[] bytes = this.readBytes(in, size);
               graphic.icon = Image.createImage(bytes, 0, bytes.length);
            }

            GameState.itemList.addElement(graphic);
         }

         GameState.currentScreen.sort();
         count = in.readInt();

         // These pairs carry only an id and a rank, with no name or image.
         for(i = 0; i < count; ++i) {
            Graphic graphic;
            (graphic = new Graphic()).id = in.readInt();
            graphic.rank = in.readShort();
            GameState.currentScreen.addItem(graphic);
         }

      }
   }
}
