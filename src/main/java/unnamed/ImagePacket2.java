/*
 * Sends pendingCharacter.maxLevel as a single byte. The reply carries two length-prefixed blobs:
 * the first is decoded into GameState.stateImage and the second is kept as raw bytes in
 * GameState.saveBuffer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImagePacket2 extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeByte(GameState.pendingCharacter.maxLevel);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
        final int int1;
        // Each blob replaces the old value only when its length is positive; otherwise the
        // previous image or buffer stays.
        if ((int1 = dis.readInt()) > 0) {
            final Long value = new Long(System.currentTimeMillis());
            final byte[] bs;
            GameState.stateImage = Image.createImage(bs = readBytes(dis, int1), 0, bs.length);
        }
        final int int2;
        if ((int2 = dis.readInt()) > 0) {
            final Long value2 = new Long(System.currentTimeMillis());
            GameState.saveBuffer = readBytes(dis, int2);
        }
    }
}
