package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ItemListSaver extends SaveData {

	public final void write(DataOutputStream out) throws IOException {
		out.writeInt(GameState.mainCharacter.experience);
		out.writeInt(GameState.mainCharacter.level);
		out.writeUTF(GameState.pendingItem.title);
		out.writeByte(GameState.pendingItem.maxLevel);
		out.writeByte(GameState.pendingItem.power);
		out.writeByte(GameState.pendingItem.minLevel);
	}

	public final void read(DataInputStream in, Long id) throws IOException {
		if (host.pendingKey == 1) {
			if (GameState.pendingItems == null) {
				GameState.pendingItems = new Vector();
			}
			ListEntry item = new ListEntry();
			item.index = in.readInt();
			item.title = GameState.pendingItem.title;
			item.type = 1;
			item.minLevel = GameState.pendingItem.minLevel;
			item.maxLevel = GameState.pendingItem.maxLevel;
			item.power = GameState.pendingItem.power;

			int iconLen;
			if ((iconLen = in.readInt()) > 0) {
				new Long(System.currentTimeMillis());
				byte[] imgData = readBytes(in, iconLen);
				item.icon = Image.createImage(imgData, 0, imgData.length);
			}
			GameState.pendingItems.addElement(item);
		}
	}
}
