/*
 * Parses a list reply into GameState.serverList when owner.pendingKey is 1; write sends nothing. A
 * signed byte count is followed by that many entries of an int code, two UTF strings and a byte
 * level.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class RankListStore extends StoreRecord
{
	@Override
	public final void write(DataOutputStream dos) throws IOException
	{
	}

	@Override
	public final void read(DataInputStream dis, Long timestamp) throws IOException
	{
		if (this.owner.pendingKey == 1)
		{
			byte count = dis.readByte();
			// A count of zero or less leaves any existing list untouched; otherwise the list is
			// created or emptied before refilling.
			if (count > 0)
			{
				if (GameState.serverList == null)
					GameState.serverList = new Vector<PlayerEntry>();
				else
					GameState.serverList.removeAllElements();
				for (int i = 0; i < count; ++i) {
					new Long(System.currentTimeMillis());
					PlayerEntry entry = new PlayerEntry();
					entry.code = dis.readInt();
					entry.title = dis.readUTF();
					entry.label = dis.readUTF();
					entry.level = dis.readByte();
					GameState.serverList.addElement(entry);
				}
			}
		}
	}
}
