/*
 * Writes big-endian integers and byte runs into b at ptr, up to end. Every write calls check
 * first, which asks the subclass's overrun for room only when not even one item fits.
 */
package rdr;

/**
 * Buffered output of big-endian items. Items go to b from ptr on, up to end; a subclass's overrun
 * makes room when an item does not fit.
 */
public abstract class OutStream {

	/**
	 * Makes sure there is room for at least one item of itemSize bytes.
	 *
	 * @return How many of the nItems items fit now (at least one).
	 */
	public int check(int itemSize, int nItems) {
		if (ptr + itemSize * nItems > end) {
			if (ptr + itemSize > end)
				return overrun(itemSize, nItems);
			// With ptr 1020, end 1024 and 2-byte items, only 2 of any larger count are reported.
			nItems = (end - ptr) / itemSize;
		}
		return nItems;
	}

	public int check(int itemSize) {
		return check(itemSize, 1);
	}

	public void writeU8(int u) {
		check(1);
		// Only the low 8 bits are kept; writeU16 likewise keeps the low 16.
		b[ptr++] = (byte) u;
	}

	public void writeU16(int u) {
		check(2);
		b[ptr++] = (byte) (u >> 8);
		b[ptr++] = (byte) u;
	}

	public void writeU32(int u) {
		check(4);
		for (int shift = 24; shift >= 0; shift -= 8)
			b[ptr++] = (byte) (u >> shift);
	}

	public void writeBytes(byte[] data, int offset, int length) {
		int offsetEnd = offset + length;
		while (offset < offsetEnd) {
			// Each pass copies as many bytes as fit now, so a long run can span several overruns.
			int n = check(1, offsetEnd - offset);
			System.arraycopy(data, offset, b, ptr, n);
			ptr += n;
			offset += n;
		}
	}

	/**
	 * Sends what is buffered on.
	 */
	public void flush() {
	}

	/**
	 * @return The number of bytes written so far.
	 */
	public abstract int length();

	public byte[] getbuf() {
		return b;
	}

	public int getptr() {
		return ptr;
	}

	/**
	 * Makes room for at least one item of itemSize bytes from ptr on.
	 *
	 * @return How many of the nItems items fit now.
	 */
	protected abstract int overrun(int itemSize, int nItems);

	protected byte[] b;
	protected int ptr;
	protected int end;
}
