/*
 * Writes a short identifying header (status, character id and the map label) and, when pendingKey
 * is 1, reads a count of id-tagged image blocks. Each block with a positive id and both parts
 * present is loaded into EffectRenderer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageAssetSaveSection extends StoreRecord {
  public final void write(DataOutputStream stream) throws IOException {
    // The status goes through StringUtil.orDefault with an empty-string fallback before writeUTF.
    stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
    stream.writeInt(GameState.mainCharacter.id);
    stream.writeUTF(this.owner.session.mapInfo.label);
  }

  public final void read(DataInputStream stream, Long l) throws IOException {
    if(this.owner.pendingKey == 1) {
      int count = stream.readInt();
      for(int index = 0; index < count; index++) {
        short id = stream.readShort();
        byte[] data = null;
        byte[] extra = null;

        int dataLength;
        // Each length int is read even when it is zero, so the stream stays aligned for the next
        // entry.
        if((dataLength = stream.readInt()) > 0) {
          data = readBytes(stream, dataLength);
        }

        int extraLength;
        if((extraLength = stream.readInt()) > 0) {
          extra = readBytes(stream, extraLength);
        }

        // Entries with a non-positive id or a missing part are skipped after being consumed.
        if(id > 0 && data != null && extra != null) {
          EffectRenderer.loadEntry(id, new DataInputStream(new ByteArrayInputStream(extra)), Image.createImage(data, 0, data.length));
        }
      }
    }
  }
}
