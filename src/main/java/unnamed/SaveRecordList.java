/*
 * A store record for the main character. write sends its status text (empty when null) and its id.
 * read, only when the owner's pending key is 1, rebuilds GameState.mapNodes from a count followed
 * by that many map entries.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class SaveRecordList extends StoreRecord {

	public SaveRecordList() {}

	public final void write(DataOutputStream out) throws IOException {
		out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		out.writeInt(GameState.mainCharacter.id);
	}

	public final void read(DataInputStream in, Long recordId) throws IOException {
		if (owner.pendingKey == 1) {
			if (GameState.mapNodes == null) GameState.mapNodes = new Vector();
			else GameState.mapNodes.removeAllElements();

			int entryCount = in.readInt();

			for (int n = 0; n < entryCount; n++) {
				MapNode entry = new MapNode();
				entry.label = in.readUTF();
				entry.kind = in.readByte();
				entry.width = in.readShort();
				entry.height = in.readShort();

				int coordCount = in.readInt();
				if (coordCount > 0) {
					// Arrays start at min(count, 64) and double as needed but never past count:
					// for 100 pairs they start at 64 and grow once, to min(100, 128) = 100.
					int capacity = Math.min(coordCount, 64);
					short[] xs = new short[capacity];
					short[] ys = new short[capacity];

					for (int idx = 0; idx < coordCount; idx++) {
						if (idx == xs.length) {
							int newCapacity = Math.min(coordCount, xs.length << 1);
							xs = resize(xs, newCapacity);
							ys = resize(ys, newCapacity);
						}
						xs[idx] = in.readShort();
						ys[idx] = in.readShort();
					}

					entry.scores = xs;
					entry.values = ys;
				}

				GameState.mapNodes.addElement(entry);
			}
		}
	}

	private static short[] resize(short[] values, int length) {
		short[] copy = new short[length];
		System.arraycopy(values, 0, copy, 0, Math.min(values.length, length));
		return copy;
	}
}
