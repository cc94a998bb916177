/*
 * Sends a request built from the main character and the current screen's ItemStats, then parses
 * the reply into that same ItemStats object. write sends the session string (empty when null), the
 * character id and the combat fields. read expects a longer layout that adds maxHp, maxMp,
 * timer, attributes and resistances. read only consumes the stream when the owner's
 * pendingKey is 1; otherwise it leaves both the fields and the stream untouched.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerStatsRecord extends StoreRecord {
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      out.writeInt(GameState.mainCharacter.id);
      // write assumes stats is already set, while read creates one when it is missing.
      ItemStats stats = GameState.currentScreen.stats;
      out.writeShort(stats.attackLow);
      out.writeShort(stats.attackHigh);
      out.writeShort(stats.defense);
      out.writeShort(stats.accuracy);
      out.writeShort(stats.evasion);
      out.writeByte(stats.tier);
      out.writeByte(stats.slot);
      out.writeByte(stats.element);
      out.writeByte(stats.category);
      out.writeByte(stats.rank);
      out.writeShort(stats.rangeMin);
   }

   public final void read(DataInputStream in, Long key) throws IOException {
      if (owner.pendingKey == 1) {
         ItemStats stats = GameState.currentScreen.stats;
         if (stats == null) {
            stats = new ItemStats();
            GameState.currentScreen.stats = stats;
         }

         // Fields must be read in exactly this order and width, because one mismatch shifts every
         // later value.
         stats.maxHp = in.readInt();
         stats.maxMp = in.readInt();
         stats.attackLow = in.readShort();
         stats.attackHigh = in.readShort();
         stats.defense = in.readShort();
         stats.accuracy = in.readShort();
         stats.evasion = in.readShort();
         stats.tier = in.readByte();
         stats.slot = in.readByte();
         stats.element = in.readByte();
         stats.category = in.readByte();
         stats.rank = in.readByte();
         stats.rangeMin = in.readShort();
         stats.timer = in.readInt();
         stats.strength = in.readShort();
         stats.agility = in.readShort();
         stats.vitality = in.readShort();
         stats.intellect = in.readShort();
         stats.wisdom = in.readShort();
         stats.luck = in.readShort();
         stats.hpBonus = in.readShort();
         stats.mpBonus = in.readShort();
         stats.spBonus = in.readShort();
         stats.resistPhysical = in.readShort();
         stats.resistFire = in.readShort();
         stats.resistIce = in.readShort();
         // value present in the stream but not used
         in.readShort();
         stats.resistDark = in.readShort();
         // The last fields depend on the hero's class, as in SaveDataHandler: class 1 reads one
         // short into resistWater, class 3 reads one into resistLight, and any other class reads two
         // shorts into resistEarth and resistWind.
         switch (GameState.currentScreen.classId) {
            case 1:
               stats.resistWater = in.readShort();
               break;
            default:
               stats.resistEarth = in.readShort();
               stats.resistWind = in.readShort();
               break;
            case 3:
               stats.resistLight = in.readShort();
         }
      }

   }
}
