/*
 * Refills its 16 KiB buffer from an InputStream on demand. It starts empty, so the first read
 * always overruns.
 */
package rdr;

import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered InStream over a java.io.InputStream; the end of the input throws EndOfStream.
 */
public class JavaInStream extends InStream {

	public JavaInStream(InputStream in) {
		jis = in;
		b = new byte[BUFFER_SIZE];
	}

	protected int overrun(int itemSize, int nItems) {
		if (itemSize > b.length)
			throw new Exception("JavaInStream overrun: max itemSize exceeded");

		// Unread bytes move to the front first, so an item that straddled the old end stays whole.
		// read then runs until at least itemSize bytes are held.
		System.arraycopy(b, ptr, b, 0, end - ptr);
		end -= ptr;
		ptr = 0;

		while (end < itemSize) {
			int n;
			try {
				n = jis.read(b, end, b.length - end);
			} catch (IOException e) {
				throw new Exception(e.getMessage());
			}
			if (n < 0)
				throw new EndOfStream();
			end += n;
		}
		return Math.min(end / itemSize, nItems);
	}

	private InputStream jis;

	private static final int BUFFER_SIZE = 16384;
}
