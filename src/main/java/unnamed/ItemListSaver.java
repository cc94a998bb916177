/*
 * Sends the main character's type and count with the pending character's title, levels and power.
 * On a reply with pendingKey 1 it appends one entry to GameState.characters, built from the
 * returned index, an optional icon and those same pending-character values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ItemListSaver extends StoreRecord {

	public final void write(DataOutputStream out) throws IOException {
		out.writeInt(GameState.mainCharacter.type);
		out.writeInt(GameState.mainCharacter.count);
		out.writeUTF(GameState.pendingCharacter.title);
		out.writeByte(GameState.pendingCharacter.maxLevel);
		out.writeByte(GameState.pendingCharacter.power);
		out.writeByte(GameState.pendingCharacter.minLevel);
	}

	public final void read(DataInputStream in, Long id) throws IOException {
		if (owner.pendingKey == 1) {
			if (GameState.characters == null) {
				GameState.characters = new Vector();
			}
			ListEntry item = new ListEntry();
			item.index = in.readInt();
			// Title, power and levels are copied from pendingCharacter rather than read, so it
			// must still hold what write sent.
			item.title = GameState.pendingCharacter.title;
			item.type = 1;
			item.minLevel = GameState.pendingCharacter.minLevel;
			item.maxLevel = GameState.pendingCharacter.maxLevel;
			item.power = GameState.pendingCharacter.power;

			int iconLen;
			if ((iconLen = in.readInt()) > 0) {
				new Long(System.currentTimeMillis());
				byte[] imgData = readBytes(in, iconLen);
				item.icon = Image.createImage(imgData, 0, imgData.length);
			}
			GameState.characters.addElement(item);
		}
	}
}
