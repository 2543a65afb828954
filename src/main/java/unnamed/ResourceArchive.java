package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * An archive of resource entries read from a single resource stream. Each
 * entry is a 32-bit header with the top bit set and the entry length in the
 * low 30 bits, followed by the entry's bytes.
 */
public class ResourceArchive {

	/**
	 * The sign bit, set in the header of every entry
	 */
	private final int minValue = Integer.MIN_VALUE;
	/**
	 * The second highest header bit
	 */
	private final int flagBit = 0x40000000;
	/**
	 * Length mask that excludes the two flag bits
	 */
	private final int lengthMask = 0x3FFFFFFF;
	/**
	 * The fully read in .res binary resource dump
	 */
	private byte[] data;

	public ResourceArchive(String name, int size) { // skips an 8 byte header
		// A missing resource leaves data null, and readEntry then returns null for every index.
		// A stream may return fewer bytes per read, so reading goes on until the end or size.
		InputStream fin = this.getClass().getResourceAsStream(name);
		try {
			fin.skip(8);
			data = new byte[size];
			for (int got = 0, n; got < size && (n = fin.read(data, got, size - got)) > 0; got += n);
		} catch (Exception e) {
		} finally {
			try {
				fin.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 
	 * @param which
	 *            index of entry to return
	 * @return instance of byte[] containing the entry, or null
	 */
	public byte[] readEntry(int which) {

		
		try {
			ByteArrayInputStream bai = new ByteArrayInputStream(data);
			int len, i = 0;
			DataInputStream dis = new DataInputStream(bai);
			// Each call walks entries from the start.
			while (i <= which) {
				// A header with the top bit clear ends the walk; the mask keeps the low 30 bits,
				// so 0x80000010 gives a 16-byte entry.
				if ((len = dis.readInt()) < 0) {
					len &= lengthMask;
					if (i == which) {
						byte[] ret = new byte[len];
						dis.read(ret);
						return ret;
					}
					dis.skip(len);
				} else {
					break;
				}
				i++;
			}
		} catch (Exception e) {
		}
		return null;
	}
}
