package crypto;

/**
 * A block cipher keyed once and then used block by block. EAX, OMAC and CTR only need the forward
 * direction.
 */
public abstract class BlockCipher {

	/**
	 * @return The block size in bytes.
	 */
	public abstract int blockSize();

	/**
	 * Keys the cipher.
	 *
	 * @param key Key bytes.
	 * @param keyBits Key length in bits.
	 * @param direction 1 to encrypt.
	 */
	public abstract void makeKey(byte[] key, int keyBits, int direction);

	/**
	 * Encrypts one block; in and out may be the same array.
	 */
	public abstract void encrypt(byte[] in, byte[] out);
}
