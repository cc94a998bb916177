/*
 * Writes a few player settings and reads a list of entries back into GameState, as a SaveData
 * subclass. write stores the character name and id, three search settings with defaults when they
 * are missing, the option index and a trailing byte 10. read acts only when owner.pendingKey is 1;
 * it reads a list type and then a count-prefixed run of entry records.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class SettingsStore extends StoreRecord {

	public final void write(DataOutputStream out) throws IOException {
		out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		out.writeInt(GameState.mainCharacter.id);
		if(GameState.searchSettings == null) {
			out.writeUTF("");
			out.writeUTF("Near");
			out.writeByte((byte)0);
		}
		else {
			out.writeUTF(StringUtil.orDefault(GameState.searchSettings[0], ""));
			out.writeUTF(StringUtil.orDefault(GameState.searchSettings[1], "Near"));
			// The third search setting is held as text but written as a byte; a missing value
			// becomes 0, and text that is not a byte number throws NumberFormatException.
			out.writeByte(Byte.parseByte(StringUtil.orDefault(GameState.searchSettings[2], "0")));
		}
		out.writeByte(GameState.currentPage);
		out.writeByte((byte)10);
	}
	
	public final void read(DataInputStream in, Long version) throws IOException {	
		if(owner.pendingKey == 1)
		{
			GameState.pageCount = in.readByte();
			
			// Existing entries are removed first, so a read replaces the list rather than adding
			// to it.
			if(GameState.players == null)
				GameState.players = new Vector<ListEntry>();
			else
				GameState.players.removeAllElements();
			
			int size = in.readInt();
			for(int i = 0; i < size; ++i) {
				ListEntry entry = new ListEntry();
				entry.index = in.readInt();
				entry.title = in.readUTF();
				entry.type = in.readByte();
				entry.minLevel = in.readByte();
				entry.power = in.readByte();
				entry.description = in.readUTF();
				GameState.players.addElement( entry );
			}
		}
	}

}
