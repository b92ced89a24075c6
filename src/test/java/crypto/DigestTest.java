/*
 * Checks SHA1 against a fixed digest. Also checks that MGF1 builds its mask from SHA-1 over the
 * seed and a counter.
 */
package crypto;

import static crypto.EAXTest.hex;
import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

public class DigestTest {

	@Test
	public void sha1OfAbc() {
		assertArrayEquals(hex("a9993e364706816aba3e25717850c26c9cd0d89d"), SHA1.getDigest("abc".getBytes()));
	}

	@Test
	public void mgf1IsSha1OfSeedAndCounter() {
		byte[] seed = "seed".getBytes();
		byte[] mask = new byte[45];
		MGF1.computeMask(mask, seed);
		byte[] expected = new byte[60];
		for (int count = 0; count < 3; count++) {
			SHA1 sha = new SHA1();
			sha.init();
			sha.update(seed, 0, seed.length);
			// The counter is four big-endian bytes. Three 20-byte blocks give 60 bytes, and the
			// 45-byte mask must equal the first 45.
			sha.update(new byte[] { 0, 0, 0, (byte) count });
			sha.finish();
			System.arraycopy(sha.digestBits, 0, expected, 20 * count, 20);
		}
		assertArrayEquals(Arrays.copyOf(expected, 45), mask);
	}
}
