package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request that sends the character and the selected item id and reads a state byte back.
 */
public final class LoadReader extends StoreRecord 
{
	/**
	 * Writes the player's name, ID, and selected item ID to the server.
	 */
	public final void write(DataOutputStream out) throws IOException
	{
		out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		out.writeInt(GameState.mainCharacter.id);
		// There is no -1 fallback here, so selectedItem must be set before this request is
		// written.
		out.writeInt(GameState.selectedItem.id);
	}

	/**
	 * Reads the reply: a message in phase 1, in phase 10 the profession that must be learned first.
	 */
	public final void read(DataInputStream in, Long timestamp)
	throws IOException
	{
		// Phases other than 1 and 10 read nothing.
		switch(this.owner.pendingKey)
		{
			case 1:
				// The phase 1 string is read off the stream and discarded.
				in.readUTF();
				return;
			case 10:
				GameState.professionId = in.readByte();
			break;
		}
	}

}
