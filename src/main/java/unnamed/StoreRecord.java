/*
 * Base for records that serialize a request in write and parse its reply in read, reaching shared
 * game state through owner.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class StoreRecord
{
	public GameCanvas owner;

	public abstract void write(DataOutputStream writerParam) throws IOException;

	public abstract void read(DataInputStream readerParam, Long timestampParam) throws IOException;

	/**
	 * Reads exactly count bytes; a stream that ends early fails with EOFException from readByte.
	 */
	public static byte[] readBytes(DataInputStream reader, int count) throws IOException
	{
		byte[] bytes = new byte[count];
		for (int i = 0; i < count; ++i) {
			bytes[i] = reader.readByte();
		}
		return bytes;
	}
}
