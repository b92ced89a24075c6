/*
 * Reads big-endian integers, byte runs and length-prefixed strings from buffer b. ptr is the next
 * unread byte, and end is one past the last. Every read calls check first, which asks the
 * subclass's overrun for more only when not even one item is buffered.
 */
package rdr;

import java.nio.charset.StandardCharsets;

/**
 * Buffered input of big-endian items. The bytes from ptr to end are buffered; a subclass's
 * overrun refills b when an item needs more.
 */
public abstract class InStream {

	/**
	 * Makes sure at least one item of itemSize bytes is buffered.
	 *
	 * @return How many of the nItems items are buffered now (at least one).
	 */
	public int check(int itemSize, int nItems) {
		if (ptr + itemSize * nItems > end) {
			if (ptr + itemSize > end)
				return overrun(itemSize, nItems);
			// Fewer fit than were asked for, but at least one: with ptr 10, end 20 and 4-byte
			// items, 2 are reported.
			nItems = (end - ptr) / itemSize;
		}
		return nItems;
	}

	public int check(int itemSize) {
		return check(itemSize, 1);
	}

	public int readU8() {
		check(1);
		return b[ptr++] & 0xff;
	}

	public int readU16() {
		check(2);
		int b0 = b[ptr++] & 0xff;
		return (b0 << 8) | (b[ptr++] & 0xff);
	}

	public int readU32() {
		check(4);
		int result = 0;
		for (int i = 0; i < 4; i++)
			result = (result << 8) | (b[ptr++] & 0xff);
		// The result is an int, so a value with the top bit set comes back negative.
		return result;
	}

	public void readBytes(byte[] data, int offset, int length) {
		int offsetEnd = offset + length;
		while (offset < offsetEnd) {
			// Each pass copies whatever is buffered, up to what is still wanted.
			int n = check(1, offsetEnd - offset);
			System.arraycopy(b, ptr, data, offset, n);
			ptr += n;
			offset += n;
		}
	}

	/**
	 * Reads an RFB string: a u32 length, then that many bytes.
	 */
	public String readString() {
		byte[] str = new byte[readU32()];
		readBytes(str, 0, str.length);
		return new String(str, StandardCharsets.ISO_8859_1);
	}

	public byte[] getbuf() {
		return b;
	}

	public int getptr() {
		return ptr;
	}

	/**
	 * Buffers at least one item of itemSize bytes from ptr on.
	 *
	 * @return How many of the nItems items are buffered now.
	 */
	protected abstract int overrun(int itemSize, int nItems);

	protected byte[] b;
	protected int ptr;
	protected int end;
}
