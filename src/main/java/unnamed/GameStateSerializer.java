/*
 * Writes a few fields of the current game state, and reads a union record from a stream into
 * GameState.currentQuest. read does nothing unless owner.pendingKey is 1. Its reads follow one
 * fixed field order, so the incoming layout must match it exactly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class GameStateSerializer extends StoreRecord {
   public final void write(DataOutputStream out) throws IOException {
      // Fields go out as status text, then character id, then selected item id; the status falls
      // back to the empty string through orDefault.
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      out.writeInt(GameState.mainCharacter.id);
      out.writeInt(GameState.selectedItem.id);
   }

   public final void read(DataInputStream in, Long id) throws IOException {
      if (this.owner.pendingKey != 1) {
         return;
      }

      if (GameState.currentQuest == null) {
         GameState.currentQuest = new UnionData();
      }

      GameState.currentQuest.id = in.readInt();
      GameState.currentQuest.rank = in.readByte();
      GameState.currentQuest.title = in.readUTF();
      GameState.currentQuest.leader = in.readUTF();
      GameState.currentQuest.notice = in.readUTF();
      GameState.currentQuest.score = in.readInt();
      GameState.currentQuest.level = in.readInt();
      int ownerSlot = in.readInt();
      // The owner block is present only when the slot is positive; otherwise unionData.owner keeps its
      // earlier value.
      if (ownerSlot > 0) {
         Graphic ownerGraphic = new Graphic();
         ownerGraphic.id = ownerSlot;
         ownerGraphic.name = in.readUTF();
         ownerGraphic.quality = in.readByte();
         ownerGraphic.rank = (short)in.readByte();
         // A zero or negative length means there is no icon. The image is built only when
         // readBytes returns data.
         int iconLength = in.readInt();
         byte[] iconData;
         if (iconLength > 0 && (iconData = this.readBytes(in, iconLength)) != null) {
            ownerGraphic.icon = Image.createImage(iconData, 0, iconData.length);
         }

         GameState.currentQuest.owner = ownerGraphic;
      }

   }
}
