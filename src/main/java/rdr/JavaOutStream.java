/*
 * Collects writes in a 16 KiB buffer and passes them to an OutputStream on flush, or when an item
 * no longer fits. written counts what has left, so length covers both sent and buffered bytes.
 */
package rdr;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A buffered OutStream over a java.io.OutputStream.
 */
public class JavaOutStream extends OutStream {

	public JavaOutStream(OutputStream out) {
		jos = out;
		b = new byte[BUFFER_SIZE];
		end = b.length;
	}

	public void flush() {
		try {
			jos.write(b, 0, ptr);
			jos.flush();
		} catch (IOException e) {
			throw new Exception(e.getMessage());
		}
		written += ptr;
		ptr = 0;
	}

	public int length() {
		return written + ptr;
	}

	protected int overrun(int itemSize, int nItems) {
		if (itemSize > b.length)
			throw new Exception("JavaOutStream overrun: max itemSize exceeded");

		// After flush, ptr is 0 and the whole buffer is free.
		flush();
		return Math.min(end / itemSize, nItems);
	}

	private OutputStream jos;
	private int written;

	private static final int BUFFER_SIZE = 16384;
}
