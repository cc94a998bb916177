package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Write order is the record layout, and any reader must consume fields in the same order. read
 * restores nothing.
 */
public final class MainSaveSection extends StoreRecord {

   public final void write(final DataOutputStream stream) throws IOException {
      // writeUTF throws NullPointerException on null, so the name goes through orDefault first.
      stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      stream.writeInt(GameState.mainCharacter.id);
      stream.writeInt(GameState.questState.questId);
      stream.writeBoolean(GameState.questState.completed);
      stream.writeByte(GameState.difficulty);
      stream.writeShort(GameState.weather);
      stream.writeInt(GameState.currentScreen.store.gold);
      // Exactly one int is always written: 0 for storeType 1, discount for 3, price otherwise.
      switch(GameState.currentScreen.storeType) {
         case 1:
            stream.writeInt(0);
            break;
         case 3:
            stream.writeInt(GameState.currentScreen.store.discount);
            break;
         default:
            stream.writeInt(GameState.currentScreen.store.price);
            break;
      }

      // The count is followed by that many ids. getItemCount is re-read on every pass, so the list
      // must not change during the write.
      stream.writeInt(GameState.getItemCount());

      for(int i = 0; i < GameState.getItemCount(); ++i) {
         stream.writeInt(GameState.getItem(i).id);
      }

      stream.writeInt(GameState.currentScreen.getCount());

      for(int i = 0; i < GameState.currentScreen.getCount(); ++i) {
         final Graphic gfx = GameState.currentScreen.getEntry(i);
         stream.writeInt(gfx.id);
         stream.writeByte(gfx.usable);
      }

      // With no quest, this writes the same three bytes as a type-4 quest, and type 4 adds nothing
      // further.
      if(GameState.questState == null) {
         stream.writeByte(4);
         stream.writeByte(0);
         stream.writeByte(0);
      }
      else {
         stream.writeByte(GameState.questState.questType);
         stream.writeByte(GameState.questState.stage);
         stream.writeByte(GameState.questState.progress);
         if(GameState.questState.questType != 4) {
            stream.writeInt(GameState.currentScreen.store.gold);
            stream.writeInt(GameState.currentScreen.store.price);
            // Extra fields per type: 1 writes one int; 2 writes four ints and a byte; 3 writes an
            // int and a byte; other types write none.
            switch(GameState.questState.questType) {
               default:
                  break;
               case 1:
                  stream.writeInt(GameState.questState.itemId);
                  break;
               case 2:
                  stream.writeInt(GameState.questState.amount);
                  stream.writeInt(GameState.questState.itemId);
                  stream.writeInt(GameState.questState.target);
                  stream.writeInt(GameState.questState.extra);
                  stream.writeByte(GameState.questState.flag);
                  break;
               case 3:
                  stream.writeInt(GameState.questState.target);
                  stream.writeByte(GameState.questState.turns);
            }

            // Null rewards still take two ints, so the field offsets stay fixed.
            if(GameState.questState.rewards == null) {
               stream.writeInt(0);
               stream.writeInt(0);
            }
            else {
               stream.writeInt(GameState.questState.rewards[0]);
               stream.writeInt(GameState.questState.rewards[1]);
            }

            stream.writeInt(GameState.questState.getRewardCount());

            for(int i = 0; i < GameState.questState.getRewardCount(); ++i) {
               stream.writeInt(GameState.questState.getReward(i));
            }

            stream.writeInt(GameState.questState.getTargetCount());

            for(int i = 0; i < GameState.questState.getTargetCount(); ++i) {
               stream.writeInt(GameState.questState.getTarget(i).id);
            }
         }

      }
   }

   public final void read(final DataInputStream stream, final Long timestamp) throws IOException {
   }
}
