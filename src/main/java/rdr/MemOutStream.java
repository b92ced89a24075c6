/*
 * Grows only when not even one item fits, to twice the size or the whole request. Writing 6000
 * bytes to a new stream fills 1024 of them, then grows the array to 6000.
 */
package rdr;

import java.util.Arrays;

/**
 * An OutStream into memory that grows as it is written; getbuf() and length() give what it holds.
 */
public class MemOutStream extends OutStream {

	public MemOutStream() {
		b = new byte[1024];
		end = b.length;
	}

	public int length() {
		return ptr;
	}

	protected int overrun(int itemSize, int nItems) {
		end = Math.max(2 * end, ptr + itemSize * nItems);
		b = Arrays.copyOf(b, end);
		return nItems;
	}
}
