/*
 * Holds a primary and an alternate payload, each as bytes already in memory or as a classpath
 * resource path, plus an optional decoded image. The open methods prefer the in-memory bytes; the
 * release methods drop bytes and image and request garbage collection.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class DataResource {
	public byte[] data;
	public Image image;
	public String dataPath;
	public byte[] altData;
	public Image altImage;
	private String altPath;

	public final DataInputStream openData() {
		if (data == null) {
			return new DataInputStream(getClass().getResourceAsStream(dataPath));
		} else {
			return new DataInputStream(new ByteArrayInputStream(data));
		}
	}

	public final DataInputStream openAltData() {
		if (altData == null) {
			return new DataInputStream(getClass().getResourceAsStream(altPath));
		} else {
			return new DataInputStream(new ByteArrayInputStream(altData));
		}
	}

	/**
	 * After release, the next openData call reads from the resource at dataPath again.
	 */
	public final void releaseData() {
		data = null;
		image = null;
		System.gc();
	}

	public final void releaseAltData() {
		altData = null;
		altImage = null;
		System.gc();
	}
}
