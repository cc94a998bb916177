/*
 * Holds one loaded asset as public fields that other code sets and reads; release drops the image
 * reference and requests a garbage collection.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Asset {
    public int frameIndex;
    public Image image;
    public byte kind;
    public short delay;
    public byte flags;
    public byte count;
    public int offset;
    public int position;
    public byte layer;
    public byte group;
    public byte priority;
    public short width;
    public byte alpha;
    public String label;
    public boolean visible;

    public final void release() {
        this.image = null;
        System.gc();
    }
}
