/*
 * Stand-in for the game's server, which cannot be had: the flat-colour PNG pictures it sends
 * (item icons, portraits, tiles, map images and sprite sheets), encoded with java.util.zip only.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Png {
	private Png() {
	}

	/** A w x h picture of one colour with a darker one-pixel frame. */
	static byte[] box(int w, int h, int rgb) {
		int[] px = new int[w * h];
		int dark = shade(rgb);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				boolean edge = x == 0 || y == 0 || x == w - 1 || y == h - 1;
				px[y * w + x] = 0xFF000000 | (edge ? dark : rgb);
			}
		}
		return encode(w, h, px);
	}

	/** A 16 x 16 ground tile: the colour with a sprinkle of a darker one. */
	static byte[] tile(int rgb) {
		int[] px = new int[256];
		int dark = shade(rgb);
		for (int i = 0; i < 256; i++) {
			px[i] = 0xFF000000 | ((i * 7 + i / 16 * 3) % 11 == 0 ? dark : rgb);
		}
		return encode(16, 16, px);
	}

	/**
	 * A 64 x 48 sprite sheet in the layout of /data/npc.dat: 4 columns (facing right, up, left,
	 * down) x 2 rows (stand, step) of 16 x 24 cells, each a small figure on a clear ground.
	 */
	static byte[] sheet(int body, int head) {
		int[] px = new int[64 * 48];
		for (int cell = 0; cell < 8; cell++) {
			int cx = cell % 4 * 16;
			int cy = cell / 4 * 24;
			int lift = cell / 4;
			for (int y = 0; y < 24; y++) {
				for (int x = 0; x < 16; x++) {
					int c = 0;
					if (y >= 2 && y < 9 && x >= 5 && x < 11) {
						c = 0xFF000000 | head;
					} else if (y >= 9 && y < 19 && x >= 3 && x < 13) {
						c = 0xFF000000 | body;
					} else if (y >= 19 && y < 24 - lift && (x == 5 + lift || x == 6 + lift || x == 9 - lift || x == 10 - lift)) {
						c = 0xFF000000 | shade(body);
					}
					px[(cy + y) * 64 + cx + x] = c;
				}
			}
		}
		return encode(64, 48, px);
	}

	private static int shade(int rgb) {
		return (rgb >> 1) & 0x7F7F7F;
	}

	static byte[] encode(int w, int h, int[] argb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					int p = argb[y * w + x];
					raw.write(p >> 16 & 0xFF);
					raw.write(p >> 8 & 0xFF);
					raw.write(p & 0xFF);
					raw.write(p >>> 24);
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!deflater.finished()) {
				packed.write(buf, 0, deflater.deflate(buf));
			}
			deflater.end();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(header);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[] {8, 6, 0, 0, 0});
			chunk(d, "IHDR", header.toByteArray());
			chunk(d, "IDAT", packed.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes("US-ASCII");
		d.writeInt(data.length);
		d.write(name);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
