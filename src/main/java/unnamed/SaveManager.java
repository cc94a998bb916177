/*
 * Persists player info and settings in two MIDP record stores, each holding a single record
 * written with DataOutputStream and read back with DataInputStream in the same field order. Each
 * save fills a byte buffer first and only then opens the store, adding the record on first use and
 * overwriting record 1 afterwards. Each load opens the same store, creating it if missing, and
 * fills GameState.mainCharacter or Settings from record 1. Every exception is printed and
 * swallowed, so callers get no failure signal.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveManager {
	// Write player data to persistent storage
	public static final void savePlayerInfo() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		RecordStore recordStore = null;

		try {
			dos.writeInt(GameState.mainCharacter.type);
			dos.writeUTF(GameState.mainCharacter.sender);
			dos.writeUTF(GameState.mainCharacter.recipient);
			dos.writeInt(GameState.mainCharacter.count);
			dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.date, ""));
			dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.extra, ""));
			dos.writeInt(GameState.mainCharacter.id);
			dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.label, ""));

			byte[] data = bos.toByteArray();
			// The buffer is complete before the store is opened, so a failed field write stores
			// nothing.
			recordStore = RecordStore.openRecordStore("WOD_PLAYER_INFO", true);

			// Only create single record
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dos.close();
				bos.close();
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void loadPlayerInfo() {
		RecordStore recordStore = null;
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;

		try {
			// Opening with create set to true makes an empty store on first run; with zero
			// records, mainCharacter is left as it was.
			recordStore = RecordStore.openRecordStore("WOD_PLAYER_INFO", true);
			int numRecords = recordStore.getNumRecords();

			if (recordStore != null && numRecords > 0) {
				byte[] data = recordStore.getRecord(1);

				bis = new ByteArrayInputStream(data);
				dis = new DataInputStream(bis);

				// The old character is replaced before reading, so a truncated record leaves a
				// partly filled new MailRecord.
				GameState.mainCharacter = new MailRecord();
				// Field order must match savePlayerInfo exactly.
				GameState.mainCharacter.type = dis.readInt();
				GameState.mainCharacter.sender = dis.readUTF();
				GameState.mainCharacter.recipient = dis.readUTF();
				GameState.mainCharacter.count = dis.readInt();
				GameState.mainCharacter.date = dis.readUTF();
				GameState.mainCharacter.extra = dis.readUTF();
				GameState.mainCharacter.id = dis.readInt();
				GameState.mainCharacter.label = dis.readUTF();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
				if (dis != null) {
					dis.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Write user settings to persistent storage
	public static final void saveSettings() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		RecordStore recordStore = null;

		try {
			dos.writeByte(Settings.mode);
			dos.writeBoolean(Settings.enabled);
			dos.writeByte(Settings.level);

			// The count is written as one signed byte, so the layout holds up to 127 flags; a null
			// array is saved as zero flags.
			byte optionCount = 0;
			if (Settings.slotFlags != null) {
				optionCount = (byte) Settings.slotFlags.length;
			}

			dos.writeByte(optionCount);

			for (int i = 0; i < optionCount; ++i) {
				dos.writeBoolean(Settings.slotFlags[i]);
			}

			byte[] data = bos.toByteArray();
			recordStore = RecordStore.openRecordStore("WOD_SETTING", true);

			// Only create single record
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dos.close();
				bos.close();
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void loadSettings() {
		RecordStore recordStore = null;
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;

		try {
			recordStore = RecordStore.openRecordStore("WOD_SETTING", true);
			int numRecords = recordStore.getNumRecords();

			if (recordStore != null && numRecords > 0) {
				byte[] data = recordStore.getRecord(1);

				bis = new ByteArrayInputStream(data);
				dis = new DataInputStream(bis);

				Settings.mode = dis.readByte();
				Settings.enabled = dis.readBoolean();
				Settings.level = dis.readByte();

				byte optionCount = dis.readByte();
				// A saved count of zero reloads as an empty array, not null.
				Settings.slotFlags = null;
				Settings.slotFlags = new boolean[optionCount];

				for (int i = 0; i < optionCount; ++i) {
					Settings.slotFlags[i] = dis.readBoolean();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
				if (dis != null) {
					dis.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
