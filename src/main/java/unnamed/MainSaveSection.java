/*
 * Serializes the main character's save record: name and id, unit index and active flag, menu
 * state, round number, hp and a class-dependent second value. It then writes the global item ids,
 * the current screen's items with ranks, and a unit block whose length depends on unit.mode. read
 * is empty, so the layout is fixed only by this write order, and any reader must take fields in
 * the same sequence and widths.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MainSaveSection extends StoreRecord {

   public final void write(final DataOutputStream stream) throws IOException {
      // writeUTF throws NullPointerException on null, so the name goes through orDefault first.
      stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      stream.writeInt(GameState.mainCharacter.id);
      // A missing unit writes index 0 and active false, so the record keeps the same length as
      // with a unit.
      stream.writeInt(GameState.unit == null ? 0 : GameState.unit.index);
      stream.writeBoolean(GameState.unit != null && GameState.unit.active);
      stream.writeByte(GameState.menuState);
      stream.writeShort(GameState.roundNumber);
      stream.writeInt(GameState.currentScreen.stats.hp);
      // Exactly one int is always written: 0 for class 1 (rage), the maximum for class 3 (thew), the
      // current mp otherwise.
      switch(GameState.currentScreen.classId) {
         case 1:
            stream.writeInt(0);
            break;
         case 3:
            stream.writeInt(GameState.currentScreen.stats.maxMp);
            break;
         default:
            stream.writeInt(GameState.currentScreen.stats.mp);
            break;
      }

      // Each list is written as its count followed by its elements, so a reader knows how many
      // entries to take.
      stream.writeInt(GameState.getItemCount());

      for(int i = 0; i < GameState.getItemCount(); ++i) {
         stream.writeInt(GameState.getItem(i).id);
      }

      stream.writeInt(GameState.currentScreen.getItemCount());

      for(int i = 0; i < GameState.currentScreen.getItemCount(); ++i) {
         // Each screen item takes five bytes: an int id followed by a byte rank.
         final Graphic gfx = GameState.currentScreen.getItem(i);
         stream.writeInt(gfx.id);
         stream.writeByte(gfx.rank);
      }

      // With no action, this writes the same three bytes as a mode-4 action, and mode 4 adds nothing
      // further.
      if(GameState.unit == null) {
         stream.writeByte(4);
         stream.writeByte(0);
         stream.writeByte(0);
      }
      else {
         stream.writeByte(GameState.unit.mode);
         stream.writeByte(GameState.unit.stance);
         stream.writeByte(GameState.unit.phase);
         // Mode 4 stops after the three header bytes. Other modes add hp, mp and a mode block: one
         // int for 1, four ints and a byte for 2, an int and a byte for 3, nothing otherwise. They
         // then add two skill ints and the buff and item lists.
         if(GameState.unit.mode != 4) {
            stream.writeInt(GameState.currentScreen.stats.hp);
            stream.writeInt(GameState.currentScreen.stats.mp);
            switch(GameState.unit.mode) {
               default:
                  break;
               case 1:
                  stream.writeInt(GameState.unit.attack);
                  break;
               case 2:
                  stream.writeInt(GameState.unit.defense);
                  stream.writeInt(GameState.unit.attack);
                  stream.writeInt(GameState.unit.experience);
                  stream.writeInt(GameState.unit.speed);
                  stream.writeByte(GameState.unit.rank);
                  break;
               case 3:
                  stream.writeInt(GameState.unit.experience);
                  stream.writeByte(GameState.unit.element);
            }

            // Null skills still take two ints, so the field offsets stay fixed.
            if(GameState.unit.skills == null) {
               stream.writeInt(0);
               stream.writeInt(0);
            }
            else {
               stream.writeInt(GameState.unit.skills[0]);
               stream.writeInt(GameState.unit.skills[1]);
            }

            stream.writeInt(GameState.unit.getBuffCount());

            for(int i = 0; i < GameState.unit.getBuffCount(); ++i) {
               stream.writeInt(GameState.unit.getBuff(i));
            }

            stream.writeInt(GameState.unit.getItemCount());

            for(int i = 0; i < GameState.unit.getItemCount(); ++i) {
               // Unit items are saved by frameIndex, not by id as the global and screen items are.
               stream.writeInt(GameState.unit.getItem(i).frameIndex);
            }
         }

      }
   }

   public final void read(final DataInputStream stream, final Long timestamp) throws IOException {
   }
}
