package crypto;

/**
 * OMAC, or One-Key CBC MAC.
 *
 *
 */
public final class OMAC {

    /**
	 * Constructor.
	 * Creates the <code>OMAC</code> instance reading to produce a MAC tag given some
	 * of the message, which can be spaced out over many calls to {@link #update update}().
	 *
	 * @param bc Block cipher instance to be used for generating the tags.
	 * This cipher should be <b>initialized</b> in the object!
	 */
	public OMAC(BlockCipher bc) {
		cipher = bc;

		// t is the number of free bytes in the current block T. t == block_size means the block is
		// empty.
		t = block_size = cipher.blockSize();

		if (block_size != 16 && block_size != 8)
			throw new RuntimeException("Block size not supported");

		// These are the reduction constants for doubling in GF(2^128) and GF(2^64).
		mask = (block_size == 16) ? 0x87 : 0x1b;
	
		// Initialize L[]
		L = new byte[block_size];
		fill(L, (byte)0x00);
	
		T = new byte[block_size];
		fill(T, (byte)0x00);

		state = -1;                 // Not initialized!
	}

	/**
	 * Sets up everything right for subsequent calls to update().
	 * Must be called before you begin the MAC.
	 */
	public void init() {
		// Generate subkey L = [ E[K]([0]_{b,}) ]<<1
		fill(L, (byte)0x00);
		// L = E_K(0) doubled once: shift left one bit, then XOR the mask into the last byte if the
		// top bit was set.
		cipher.encrypt(L, L);
		int c = L[0] & 0x80;
		for (int j = 0; j < block_size - 1; j++)
			L[j] = (byte)((L[j] << 1) | (((L[j + 1] & 0XFF) >>> 7)));
		L[block_size - 1] = (byte)((L[block_size - 1] << 1) ^ ((c != 0) ? mask : 0));
		// Prepare the buffer
		fill(T, (byte)0x00);
		// Reset the pointer
		t = block_size;
		state = 0;
	}

	/**
	 * Adds some message to the buffer for tag computation.
	 *
	 * @param M Plaintext to be used for the MAC.
	 * @param m Amount of plaintext to add.
	 */
	public void update(byte[] M, int m)
	{
		if (state != 0)
			throw new RuntimeException("OMAC computation not initialized (state=" + state + ")");

		// The loop test is strict (m > t), so a full last block stays unencrypted and finish() can
		// still fold L into it. Example: 32 bytes into an empty 16-byte block encrypt only the
		// first block, and t ends at 0.
		int i = block_size - t;
		int j = 0;

		// Get any remaining bytes from the last call
		while (m > t) {
			// XOR this block
			for (int k = 0; k < t; k++)
				T[i + k] ^= M[j + k];
			// Encrypt the block
			cipher.encrypt(T, T);
			// Update the count
			m -= t;
			j += t;
			t = block_size;
			i = 0;
		}
		// Process any straggling octets
		for (int k = 0; k < m; k++)
			T[i + k] ^= M[j + k];
		// Update the key availability so the cycle will complete the next time
		t -= m;
	}

	/**
	 * Finish processing.
	 * Call this before getting the computed tag.
	 */
	public void finish() {
		if (state != 0)
			throw new RuntimeException("OMAC computation not initialized");

		// For an incomplete or empty last block, L is doubled a second time and a 0x80 bit marks
		// the end. A full last block uses L as it is.
		if (t > 0) {
			// Recompute L
			int c = L[0] & 0x80;
			for (int j = 0; j < block_size - 1; j++)
				L[j] = (byte)((L[j] << 1) | (((L[j + 1] & 0XFF) >>> 7)));
			L[block_size - 1] = (byte)((L[block_size - 1] << 1) ^ ((c != 0) ? mask : 0));

			// Mark the M' end
			T[block_size - t] ^= 0x80;
			t = 0;
		}

		// XOR the computed L
		for (int j = 0; j < block_size; j++)
			T[j] ^= L[j];
		// Apply another cipher block
		cipher.encrypt(T, T);

		// State 1 means finished. update() and finish() throw until init() is called again.
		state = 1;
	}

	/**
	 * Get the computed MAC tag.
	 *
	 * @return Byte array containing the computed tag.
	 * The returned array is <b>NOT</b> a duplicate of the tag:
	 * some subsequent method calls will change the value of the tag.
	 */
	public byte[] getTag() {
		if (state == 0)
			finish();
		else if (state != 1)
			throw new RuntimeException("OMAC computation not initialized");

		// The internal buffer is returned, and the next init() zeroes it.
		return T;
	}

	/**
	 * Zero out any sensative data.
	 */
	public void finalize() {
		fill(L, (byte)0);
		fill(T, (byte)0);
		state = -1;
	}

	// Fill an array with a single value
	private void fill(byte[] array, byte pattern) {
		for (int i = 0; i < array.length; i++)
			array[i] = pattern;
	}

	private BlockCipher cipher;
	private int block_size;
	private int mask;
	private byte[] L, T;            // Length b buffers
	private int t;
	private int state;

}
