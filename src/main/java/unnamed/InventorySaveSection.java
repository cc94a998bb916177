/*
 * Writes the character header plus each inventory item's id and rank. When pendingKey is not 2, it
 * reads back a notice flag, an optional union record with an optional owner item and icon, and a
 * list of item ids to remove from GameState.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class InventorySaveSection extends StoreRecord {
  public final void write(DataOutputStream stream) throws IOException {
    stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
    stream.writeInt(GameState.mainCharacter.id);
    // The count is written first so that the reader knows how many id/rank pairs follow.
    stream.writeInt(GameState.itemList.size());

    for(int index = 0; index < GameState.itemList.size(); index++) {
      Graphic item = (Graphic) GameState.itemList.elementAt(index);
      stream.writeInt(item.id);
      stream.writeByte(item.rank);
    }
  }

  public final void read(DataInputStream stream, Long l) throws IOException {
    if(this.owner.pendingKey != 2) {
      boolean flag = stream.readBoolean();
      // Only raises the flag: once secondNoticePending is true, a false read here leaves it set.
      if(!GameState.secondNoticePending) {
        GameState.secondNoticePending = flag;
      }

      int unionId;
      // A union id of 0 means no record follows; otherwise the old record's lists are cleared and
      // a new UnionData replaces it.
      if((unionId = stream.readInt()) != 0) {
        if(GameState.currentQuest != null) {
          GameState.currentQuest.clearLists();
        }

        GameState.currentQuest = new UnionData();
        GameState.currentQuest.id = unionId;
        GameState.currentQuest.title = stream.readUTF();
        GameState.currentQuest.leader = stream.readUTF();
        GameState.currentQuest.notice = stream.readUTF();
        GameState.currentQuest.score = stream.readInt();
        GameState.currentQuest.level = stream.readInt();

        int itemId;
        // A non-positive item id means no owner fields follow.
        if((itemId = stream.readInt()) > 0) {
          Graphic item;
          (item = new Graphic()).id = itemId;
          item.name = stream.readUTF();
          item.quality = stream.readByte();
          item.rank = (short) stream.readByte();

          int imageLength;
          byte[] imageData;
          if((imageLength = stream.readInt()) > 0) {
            if((imageData = readBytes(stream, imageLength)) != null) {
              item.icon = Image.createImage(imageData, 0, imageData.length);
            }
          }

          GameState.currentQuest.owner = item;
        }
      }

      // Each id read here is removed from GameState with the flag true.
      int removeCount = stream.readInt();
      for(int index = 0; index < removeCount; ++index) {
        GameState.removeItem(stream.readInt(), true);
      }
    }
  }
}
