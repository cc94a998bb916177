/*
 * Requests one page of the main character's list by writing status text, id, kind, the current
 * page and a fixed 10, then parses the reply into GameState: a page count, an entry count, and
 * each entry's fields in a fixed order that read must follow exactly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ListSaveRecord extends StoreRecord {
	public final void write(DataOutputStream output) throws IOException {
		output.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		output.writeInt(GameState.mainCharacter.id);
		output.writeInt(GameState.mainCharacter.kind);
		output.writeByte(GameState.currentPage);
		output.writeByte(10);
	}

	public final void read(DataInputStream input, Long userName) throws IOException {
		// The reply is parsed only when the owner's pending key is 1; otherwise the list is left
		// untouched.
		if (owner.pendingKey == 1) {
			int i = 0;
			GameState.pageCount = input.readByte();
			// The shared list is created once and emptied on later replies, so it holds only the
			// latest page.
			if (GameState.memberList == null) {
				GameState.memberList = new Vector<>();
			} else {
				GameState.memberList.removeAllElements();
			}
			int j = input.readInt();
			for (i = 0; i < j; i++) {
				ListEntry entry;
				(entry = new ListEntry()).index = input.readInt();
				entry.title = input.readUTF();
				entry.power = input.readByte();
				entry.minLevel = input.readByte();
				entry.type = input.readByte();
				entry.description = input.readUTF();
				entry.slot = input.readByte();
				entry.usable = input.readBoolean();
				GameState.memberList.addElement(entry);
			}
		}
	}
}
