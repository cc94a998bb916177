/*
 * Saves the main character's status text and id, and reads an item-stat record into
 * GameState.currentScreen.stats when owner.pendingKey is 1. The order and width of each field in
 * read fix the layout the stream must follow, and the hero's class decides how the record ends.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveDataHandler extends StoreRecord
{
	public final void write(DataOutputStream output) throws IOException
	{
		// Writes the status string through StringUtil.orDefault with an empty-string fallback,
		// then the id as a 4-byte int.
		output.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		output.writeInt(GameState.mainCharacter.id);
	}
	
	public final void read(DataInputStream input, Long nRecordId) throws IOException
	{
		ItemStats itemStat;
		// Other pendingKey values read nothing. Through resistDark the record takes 49 bytes, and
		// the class switch adds 2 or 4 more, for 51 or 53 in all.
		if(owner.pendingKey == 1)
		{
			itemStat=GameState.currentScreen.stats;
			// Creates and stores a stats object when the screen has none, so the fields below
			// always have a target.
			if(itemStat==null)
			{
				itemStat=new ItemStats();
				GameState.currentScreen.stats=itemStat;
			}
			
			itemStat.attackLow = input.readShort();
			itemStat.attackHigh = input.readShort();
			itemStat.defense = input.readShort();
			itemStat.accuracy = input.readShort();
			itemStat.evasion = input.readShort();
			
			itemStat.tier = input.readByte();
			itemStat.slot = input.readByte();
			itemStat.element = input.readByte();
			itemStat.category = input.readByte();
			itemStat.rank = input.readByte();
			itemStat.rangeMin = input.readShort();
			itemStat.timer = input.readInt();
			
			itemStat.strength = input.readShort();
			itemStat.agility = input.readShort();
			itemStat.vitality = input.readShort();
			itemStat.intellect = input.readShort();
			itemStat.wisdom = input.readShort();
			itemStat.luck = input.readShort();
			
			itemStat.hpBonus = input.readShort();
			itemStat.mpBonus = input.readShort();
			itemStat.spBonus = input.readShort();
			
			itemStat.resistPhysical = input.readShort();
			itemStat.resistFire = input.readShort();
			itemStat.resistIce = input.readShort();
			// skipped value
			input.readShort();
			itemStat.resistDark = input.readShort();
			// The trailing resistances depend on the hero's class. Classes 1 and 3 read one short and any
			// other class reads two, so a wrong class misaligns the record.
			switch(GameState.currentScreen.classId)
			{
			case 1:
			{
				itemStat.resistWater = input.readShort();
				break;
			}
			case 3:
			{
				itemStat.resistLight = input.readShort();
				break;
			}
			default:
			{
				itemStat.resistEarth = input.readShort();
				itemStat.resistWind = input.readShort();
				break;
			}
			}
		}
	}
}
