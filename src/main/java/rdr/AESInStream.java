package rdr;

import crypto.AES;
import crypto.EAX;

/**
 * A stream which decrypts using AES in EAX mode.
 */
public class AESInStream extends InStream {

	/**
	 * AESkey must hold at least 16 bytes; only the first 16 are used.
	 */
	public AESInStream(InStream in, byte[] AESkey) {
		is = in;

		key = new byte[16]; // This are only the first 16 bytes from AESkey.
		// This is OK for 128 bit keys.
		System.arraycopy(AESkey, 0, key, 0, 16);

		b = new byte[DEFAULT_BUFFER_SIZE];

		header = new byte[2];
		nonce = new byte[16];
		encrypted = new byte[MAXIMUM_EAX_BLOCK_SIZE];
		tag = new byte[16];
		decrypted = new byte[MAXIMUM_EAX_BLOCK_SIZE];

		eax = new EAX();
		aes = new AES();
		aes.makeKey(key, key.length);
	}

	/**
	 * Absolute stream position; ptrOffset adds back the bytes dropped by compact.
	 */
	public int pos() {
		return ptr + ptrOffset;
	}

	protected synchronized int overrun(int itemSize, int nItems) {
		// Moves unread plaintext to the front so a new packet can be appended after it.
		compact();

		int needed = itemSize - end;
		// Each fetch appends one whole packet's plaintext. A zero-length packet adds nothing, and
		// the loop reads another.
		while (needed > 0)
			needed -= fetch_block_and_decrypt();

		int available = (end - ptr) / itemSize;
		return Math.min(available, nItems);
	}

	private void compact() {
		System.arraycopy(b, ptr, b, 0, end - ptr);
		ptrOffset += ptr;
		end -= ptr;
		ptr = 0;
	}

	private int fetch_block_and_decrypt() {
		is.check(2); // This makes sure that we have the full header in one block.

		// Keep a copy of the raw header, it is authenticated along with the data.
		System.arraycopy(is.getbuf(), is.getptr(), header, 0, 2);

		// Packet layout is a u16 length, that many ciphertext bytes, then a 16-byte tag.
		int length = is.readU16(); // This way, the stream is properly advanced.

		if (length > MAXIMUM_EAX_BLOCK_SIZE)
			throw new Exception("EAX packet too large.");
		// A packet must fit whole in the free space after end, since it is never split.
		if (length > b.length - end)
			throw new Exception("buffer full");
		if (length > encrypted.length)
			throw new Exception("decryption buffer full.");

		eax.init(key, tag.length, aes);

		// The nonce is a counter starting at zero and advanced once per packet, in step with
		// AESOutStream.
		eax.provideNonce(nonce, nonce.length);
		increment_nonce();

		eax.provideHeader(header, header.length);

		is.readBytes(encrypted, 0, length);
		eax.provideCiphertext(encrypted, length);

		is.readBytes(tag, 0, tag.length);

		// The tag is checked before decrypting, so unauthenticated plaintext never reaches b.
		if (!eax.checkTag(tag))
			throw new Exception("Message could not be authenticated.");

		eax.computePlaintext(encrypted, length, decrypted);

		// Now we just store the decrypted data in the buffer.

		System.arraycopy(decrypted, 0, b, end, length);
		end += length;

		return length;
	}

	// Little-endian increment with carry.
	private void increment_nonce()
	{
		int i;
		// Example: FF 00 ... becomes 00 01 ..., and all FF wraps to zeros.
		for (i = 0; i < 16; i++) {
			if (++nonce[i] != 0)
				break;
		}
	}

	// Decoding status
	InStream is;

	int ptrOffset;

	byte[] key;
	byte[] nonce;

	// Temporary buffers
	byte[] header;

	byte[] encrypted;
	byte[] tag;
	byte[] decrypted;

	// Crypto engines
	EAX eax;
	AES aes;

	private static final int DEFAULT_BUFFER_SIZE = 16384;
	private static final int MAXIMUM_EAX_BLOCK_SIZE = 6600;
}
