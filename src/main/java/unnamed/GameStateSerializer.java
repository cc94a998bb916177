package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Both methods use a fixed field order; reordering any read or write breaks the exchange.
 */
public final class GameStateSerializer extends StoreRecord {
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      out.writeInt(GameState.mainCharacter.id);
      out.writeInt(GameState.selectedItem.itemId);
   }

   public final void read(DataInputStream in, Long id) throws IOException {
      // Only replies for pending key 1 are parsed; any other reply leaves the stream unread.
      if (this.owner.pendingKey != 1) {
         return;
      }

      // An existing union object is reused and its fields are overwritten.
      if (GameState.union == null) {
         GameState.union = new UnionData();
      }

      GameState.union.id = in.readInt();
      GameState.union.rank = in.readByte();
      GameState.union.title = in.readUTF();
      GameState.union.leader = in.readUTF();
      GameState.union.notice = in.readUTF();
      GameState.union.score = in.readInt();
      GameState.union.level = in.readInt();
      int ownerSlot = in.readInt();
      // The owner block is present only when the slot is positive; otherwise union.owner keeps its
      // earlier value.
      if (ownerSlot > 0) {
         Graphic ownerGraphic = new Graphic();
         ownerGraphic.slot = ownerSlot;
         ownerGraphic.text = in.readUTF();
         ownerGraphic.type = in.readByte();
         ownerGraphic.level = (short)in.readByte();
         int iconLength = in.readInt();
         byte[] iconData;
         if (iconLength > 0 && (iconData = this.readBytes(in, iconLength)) != null) {
            ownerGraphic.icon = Image.createImage(iconData, 0, iconData.length);
         }

         GameState.union.owner = ownerGraphic;
      }

   }
}
