package crypto;

/**
 * MGF1 mask generation function.
 * As defined by PKCS #1 v2.0.
 *
 */
public class MGF1 {
	/**
	 * Generate a mask using the given seed.
	 *
	 * @param mask Mask array to generate.
	 * @param seed Array of seed bytes.
	 */
	public static void computeMask(byte[] mask, byte[] seed) {
		int outlen = 0;
		byte[] cnt = new byte[4];

		// Initialize with zero count.
		int count = 0;

		// SHA-1 digest used to generate the mask
		SHA1 c = new SHA1();

		while (outlen < mask.length) {
			// Generate the string
			cnt[0] = (byte)((count>>24) & 0xff);
			cnt[1] = (byte)((count>>16) & 0xff);
			cnt[2] = (byte)((count>> 8) & 0xff);
			cnt[3] = (byte)((count>> 0) & 0xff);
			// Run the digest to generate the next string
			c.init();
			c.update(seed);
			c.update(cnt);
			// Copy the computed string to the output mask
			if (outlen + 20 <= mask.length) {
				c.finish();
				System.arraycopy(c.digestBits, 0, mask, outlen, 20);
				outlen += 20;
			} else {
				c.finish();
				System.arraycopy(c.digestBits, 0, mask, outlen, mask.length - outlen);
				outlen = mask.length;
			}
			// Update the counter
			count++;
		}
	}

}
