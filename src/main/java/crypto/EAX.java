package crypto;

/**
 * EAX Cipher class.
 *
 *
 */
public final class EAX {

	/**
	 * Initializes the EAX instance.
	 *
	 * @param K Common key
	 * @param t Tag (MAC) size in bytes
	 * @param bc Underlying block cipher
	 */
	public void init(byte[] K, int t, BlockCipher bc) {
		// Only a null key and a tag longer than one block are rejected. Tag bytes come from
		// block-sized OMAC tags.
		if (K == null)
			throw new RuntimeException("invalid key size");
		else if (t > bc.blockSize())
			throw new RuntimeException("invalid tag size");

		// Set up the underlying block cipher
		cipher = bc;
		// The key length is passed in bits. This one keyed cipher is shared by the three OMACs and
		// CTR.
		cipher.makeKey(K, 8*K.length, 1);

		// Set up the OMAC structures
		N = new OMAC(cipher);
		H = new OMAC(cipher);
		M = new OMAC(cipher);

		// Set up CTR
		C = new CTR(cipher);

		// Set cipher properties
		tag_size = t;
		block_size = cipher.blockSize();

		// Initialize the buffer
		t_n = new byte[cipher.blockSize()];
		// t_n holds [k]_b: all zero bytes except the last one, which is set to 0, 1 or 2 to keep
		// the nonce, header and ciphertext OMACs apart.
		fill(t_n, (byte)0x00);
	}

	/**
	 * Provide some header data.
	 *
	 * @param H Header octets.
	 * @param h Size of header
	 */
	// Authenticate the header data
	public void provideHeader(byte[] H, int h) {
		if (H == null && h > 0) {
			throw new RuntimeException("invalid header");
		}
		// provideNonce() must come first. It restarts this OMAC, and before that update() throws
		// because the OMAC is not initialized.
		this.H.update(H, h);
	}

	/**
	 * Zeros out any sensative data.
	 * Call this if you want to reuse this object.
	 */
	public void zeroize() {
		// It is almost enough to finalize() the underlying objects
		// because the state will get lost,
		// except the nonce buffer which should be wiped here.
		t_n[block_size - 1] = 0x00;
		N.finalize();
		H.finalize();
		M.finalize();
		C.finalize();
	}

	// Aliases for convenience
	public void encrypt(byte[] N, int n, byte[] M, int m, byte[] C, byte[] T) {
		provideNonce(N, n);
		// The ciphertext, not the plaintext, feeds the MAC, so decrypt() can verify before
		// decrypting.
		computeCiphertext(M, m, C);
		computeTag(T);
	}

	public boolean decrypt(byte[] N, int n, byte[] C, int c, byte[] T, byte[] P) {
		provideNonce(N, n);
		// The tag is checked before any plaintext is produced. On a mismatch P is left untouched
		// and false is returned.
		provideCiphertext(C, c);
		if (checkTag(T)) {
			computePlaintext(C, c, P);
			return true;
		} else {
			return false;
		}
	}

	public void provideNonce(byte[] N, int n) {
		if (N == null && n > 0)
			throw new RuntimeException("invalid nonce");
		// Prepare [0]_{b,} for the nonce OMAC
		t_n[block_size - 1] = 0;
		// Initialize OMAC[K]([0]_{b,} || N)
		this.N.init();
		// N is finished here. Its tag is the CTR start block and one of the three terms of the
		// final tag.
		this.N.update(t_n, block_size);
		this.N.update(N, n);
		this.N.finish();
		// Initialize CTR[K](tag(OMAC)) for plaintext encryption
		C.init(this.N.getTag());
		// Initialize OMAC[K]([1]_{b,}) for the header
		t_n[block_size - 1] = 1;
		H.init();
		H.update(t_n, block_size);
		// Initialize OMAC[K]([2]_{b,}) for the ciphertext
		t_n[block_size - 1] = 2;
		M.init();
		M.update(t_n, block_size);
	}

	public void computeCiphertext(byte[] M, int m, byte[] C) {
		if ((M == null && m > 0) || C == null)
			throw new RuntimeException("invalid buffer(s)");
		// Encrypt the plaintext
		this.C.update(M, m, C);
		// Update t_m for OMAC[K]([2]_{b,} || Ciphertext)
		this.M.update(C, m);
	}

	public void computeTag(byte[] MAC) {
		if (MAC == null && tag_size > 0)
			throw new RuntimeException("invalid tag");
		// Compute OMAC[K]([1]_{b,} || Header)
		H.finish();
		// Compute OMAC[K]([2]_{b,} || Ciphertext)
		M.finish();
		// Get individual OMACs' tags
		byte[] An = N.getTag();
		byte[] Ah = H.getTag();
		// The final tag is the first tag_size bytes of the XOR of the three OMAC tags.
		byte[] Ac = M.getTag();
		// Compute the actual MAC
		for (int i = 0; i < tag_size; i++)
			MAC[i] = (byte)(An[i] ^ Ah[i] ^ Ac[i]);
	}

	public void provideCiphertext(byte[] C, int c) {
		if (C == null && c > 0)
			throw new RuntimeException("invalid ciphertext");
		// Update the ciphertext OMAC
		// This will be the same MAC as computed on encryption if the ciphertext is not altered.
		M.update(C, c);
	}

	public boolean checkTag(byte[] MAC) {
		if (MAC == null && tag_size > 0)
			throw new RuntimeException("invalid tag");
		// Compute final MAC tags
		H.finish();
		// This finishes H and M just as computeTag does. After either method, a second finish
		// throws until provideNonce() restarts the OMACs.
		M.finish();
		// Get individual OMACs' tags
		byte[] An = N.getTag();
		byte[] Ah = H.getTag();
		byte[] Ac = M.getTag();
		// Compare the actual MAC with the given one, every byte, so the time taken does not tell
		// where they differ
		int diff = 0;
		for (int i = 0; i < tag_size; i++)
			diff |= MAC[i] ^ (An[i] ^ Ah[i] ^ Ac[i]);
		return diff == 0;
	}

	public void computePlaintext(byte[] C, int c, byte[] P) {
		if ((C == null && c > 0) || P == null)
			throw new RuntimeException("invalid buffer(s)");
		// Finally we got all the needed data to decrypt the ciphertext
		this.C.update(C, c, P);
	}

	/**
	 * Fill an array with a pattern.
	 *
	 * @param array Array to be filled
	 * @param pattern Pattern value
	 */
	private void fill(byte[] array, byte pattern) {
		for (int i = 0; i < array.length; i++)
			array[i] = pattern;
	}

	private BlockCipher cipher;
	private OMAC N;
	private OMAC H;
	private OMAC M;
    private int tag_size;
	private int block_size;

	// CTR Mode instance
	private CTR C;

	// Buffer for [0]_{b,}
	private byte[] t_n;

}
