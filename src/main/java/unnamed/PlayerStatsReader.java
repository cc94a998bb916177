package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request that sends the character and the selected item id; the reply
 * raises one player stat and updates the stat caps.
 */
public final class PlayerStatsReader extends StoreRecord 
{
	/**
	 * Writes the player's name, ID, and selected item ID.
	 */
	public final void write(DataOutputStream out) throws IOException
	{
		out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		out.writeInt(GameState.mainCharacter.id);
		out.writeInt(GameState.selectedItem.id);
	}

	/**
	 * Reads the stat increase (capped at its maximum) and the new maximums.
	 */
	public final void read(DataInputStream in, Long timestamp)
	throws IOException
	{
		// Only the phase 1 reply carries data.
		if(this.owner.pendingKey != 1)
			return;

		ItemStats stats = GameState.currentScreen.stats;

		int incrementValue = in.readInt();
		byte statType = in.readByte();
		// Zero or negative increments change nothing, but the new caps below are still read.
		if(incrementValue > 0)
		{
			switch(statType)
			{
				case 15:
					// Clamped to the previous cap. For example, hp 90, maxHp 100 and
					// increment 20 give 100.
					stats.hp += incrementValue;
					if(stats.hp >= stats.maxHp)
						stats.hp = stats.maxHp;
				break;
				case 16:
					stats.mp += incrementValue;
					if(stats.mp >= stats.maxMp)
						stats.mp = stats.maxMp;
				break;
			}
		}
		// The caps are read after the clamp, so a raised cap only limits later increases.
		stats.maxHp = in.readInt();
		stats.maxMp = in.readInt();
	}
}
