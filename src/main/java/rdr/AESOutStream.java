package rdr;

import crypto.AES;
import crypto.EAX;

/**
 * A stream which encrypts using AES in EAX mode.
 * Each flushed buffer is sent as one authenticated packet.
 */
public class AESOutStream extends OutStream {

	/**
	 * Constructor.
	 * @param out The OutStream which encrypted stream is to be written on.
	 * @param AESkey The array of bytes which contain the AES Key to use.
	 *
	 * The AESkey, although it can contain as many bytes as wanted, will
	 * be truncated to the 16 first bytes. This leads to an AES-128.
	 */
	public AESOutStream(OutStream out, byte[] AESkey) {
		os = out;

		key = new byte[16]; // This are only the first 16 bytes from AESkey.
		// This is OK for 128 bit keys.
		System.arraycopy(AESkey, 0, key, 0, 16);

		b = new byte[MAXIMUM_EAX_BLOCK_SIZE];

		header = new byte[2];
		nonce = new byte[16];
		encrypted = new byte[MAXIMUM_EAX_BLOCK_SIZE];
		tag = new byte[16];

		eax = new EAX();
		aes = new AES();
		aes.makeKey(key, key.length);

		end = b.length; // This tells to the OutStream that the full buffer is available
	}

	/**
	 * @return The current length (in bytes) of the underlying stream.
	 */
	public int length() {
		// This reports the underlying stream, so it counts ciphertext, length prefixes and tags.
		return os.length();
	}


	// Encrypts and sends the blocks.
	protected void writeBuffer() {
		// Each packet starts a fresh EAX context with the next nonce, in the same sequence
		// AESInStream expects.
		eax.init(key, tag.length, aes);
		eax.provideNonce(nonce, nonce.length);
		increment_nonce();

		if (ptr > MAXIMUM_EAX_BLOCK_SIZE)
			throw new Exception("Attempt to send more than " + MAXIMUM_EAX_BLOCK_SIZE + " bytes");

		// Firstly we record the header, after making room for both its bytes in os's buffer
		os.check(2);
		int oldptr = os.getptr();
		os.writeU16(ptr);
		// header is copied back from os's buffer, which only works if both length bytes land there
		// contiguously.
		if (os.getptr() - oldptr != 2) // Extra-safe check.
			throw new Exception("writeU16() wrote " + (os.getptr() - oldptr) + " (expected 2)");

		System.arraycopy(os.getbuf(), oldptr, header, 0, 2);

		// The length prefix is authenticated with the ciphertext; the reader feeds the same two
		// raw bytes.
		eax.provideHeader(header, header.length);

		eax.computeCiphertext(b, ptr, encrypted);
		eax.computeTag(tag);

		// Order must match AESInStream: length, ciphertext, tag.
		os.writeBytes(encrypted, 0, ptr);
		os.writeBytes(tag, 0, tag.length);

		ptr = 0;
	}


	// Extend OutStream::flush()
	public void flush() {
		// This always sends a packet, an empty one when nothing is pending; the reader accepts
		// length zero.
		writeBuffer();
		os.flush();
	}



	// Sends the pending data as a packet to make room for new items.
	protected int overrun(int itemSize, int nItems) {
		// An item larger than one packet could never fit in b.
		if (itemSize > MAXIMUM_EAX_BLOCK_SIZE)
			throw new Exception ("AESOutStream overrun: max itemSize exceeded");

		writeBuffer();

		// b is empty after writeBuffer, so itemSize 4 with nItems 2000 is cut to 1650.
		if (itemSize * nItems > end - ptr)
			nItems = (end - ptr) / itemSize;

		return nItems;
	}

	// Little-endian increment with carry.
	private void increment_nonce()
	{
		int i;
		for (i = 0; i < 16; i++) {
			if (++nonce[i] != 0)
				break;
		}
	}

	// Encoding status
	OutStream os;
	int ptrOffset;

	byte[] key;
	byte[] nonce;

	// Temporary buffers
	byte[] header;
	byte[] encrypted;
	byte[] tag;

	// Crypto engines
	EAX eax;
	AES aes;

	private static final int MAXIMUM_EAX_BLOCK_SIZE = 6600;
}
