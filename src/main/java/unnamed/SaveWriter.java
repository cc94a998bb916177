package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request that sends the character name and id, the selected item id
 * (or -1 when all are repaired) and the repair slot.
 */
public final class SaveWriter extends StoreRecord 
{
	/**
	 * Writes character name, id, selected item id and slot.
	 */
	public final void write(DataOutputStream out) throws IOException
	{
		// writeUTF rejects null, so a missing name is sent as an empty string.
		out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		out.writeInt(GameState.mainCharacter.id);
		// When repairing all, -1 is sent and selectedItem is not read, so it may be null.
		if(GameState.repairAll)
		{
			out.writeInt(-1);
		}
		else
		{
			out.writeInt(GameState.selectedItem.id);
		}

		out.writeByte(GameState.repairSlot);
	}

	/**
	 * No-op; this request reads no reply data.
	 */
	public final void read(DataInputStream in, Long timestamp)
	throws IOException
	{
		
	}
}
