package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ItemListSaver extends SaveData {

	public final void write(DataOutputStream out) throws IOException {
		out.writeInt(GameData.mainCharacter.experience);
		out.writeInt(GameData.mainCharacter.level);
		out.writeUTF(GameData.pendingItem.title);
		out.writeByte(GameData.pendingItem.maxLevel);
		out.writeByte(GameData.pendingItem.power);
		out.writeByte(GameData.pendingItem.minLevel);
	}

	public final void read(DataInputStream in, Long id) throws IOException {
		if (host.pendingKey == 1) {
			if (GameData.pendingItems == null) {
				GameData.pendingItems = new Vector();
			}
			ListEntry item = new ListEntry();
			item.index = in.readInt();
			item.title = GameData.pendingItem.title;
			item.type = 1;
			item.minLevel = GameData.pendingItem.minLevel;
			item.maxLevel = GameData.pendingItem.maxLevel;
			item.power = GameData.pendingItem.power;

			int iconLen;
			if ((iconLen = in.readInt()) > 0) {
				new Long(System.currentTimeMillis());
				byte[] imgData = readBytes(in, iconLen);
				item.icon = Image.createImage(imgData, 0, imgData.length);
			}
			GameData.pendingItems.addElement(item);
		}
	}
}
