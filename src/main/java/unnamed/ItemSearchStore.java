/*
 * Builds an item search request and loads its reply into the session character's info. write sends
 * the main character's status (empty when absent), its id, the info id as a short,
 * GameState.currentPage and the constant 10. read acts only when owner.pendingKey is 1, and also
 * stores the selected unit and page count in GameState.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ItemSearchStore extends StoreRecord
{
	@Override
	public final void write(DataOutputStream dos) throws IOException
	{
		dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		dos.writeInt(GameState.mainCharacter.id);
		dos.writeShort(owner.session.getCharacter().info.id);
		dos.writeByte(GameState.currentPage);
		dos.writeByte(10);
	}

	@Override
	public final void read(DataInputStream dis, Long timestamp) throws IOException
	{
		if (owner.pendingKey == 1)
		{
			// Old entries are dropped before the count-prefixed list is parsed, so entries from an
			// earlier reply never mix with this one.
			owner.session.getCharacter().info.clearEntries();
			GameState.selectedUnit = dis.readByte();
			GameState.pageCount = dis.readByte();
			int count = dis.readInt();
			for (int i = 0; i < count; ++i) {
				Inventory entry = new Inventory();
				entry.value = dis.readInt();
				entry.description = dis.readUTF();
				entry.label = dis.readUTF();
				entry.level = dis.readShort();
				entry.sortOrder = dis.readInt();
				entry.id = dis.readInt();
				entry.enabled = dis.readBoolean();
				owner.session.getCharacter().info.addEntry(entry);
			}
		}
	}
}
