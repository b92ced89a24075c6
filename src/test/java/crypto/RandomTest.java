/*
 * Checks that the project's random sources give draws confined to the requested number of bits and
 * not constant, and uses reflection to call VNCSecureRandom's private nextSeed to see whether
 * reseeding reaches past the low 32 bits.
 */
package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.function.IntUnaryOperator;

import org.junit.Test;

import rdr.RandomStream;

public class RandomTest {

	// Draws of next(bits) stay within their bits and are not all equal.
	private static void assertDraws(IntUnaryOperator next) {
		// Widths 1 and 32 are the edges; at 32 the shift check is skipped, because an int shifted
		// by 32 with >>> is shifted by zero and would give back the draw itself.
		for (int bits : new int[] { 1, 8, 31, 32 }) {
			Set<Integer> seen = new HashSet<>();
			for (int i = 0; i < 200; i++) {
				int draw = next.applyAsInt(bits);
				if (bits < 32)
					assertEquals(0, draw >>> bits);
				seen.add(draw);
			}
			assertTrue("all draws of " + bits + " bits equal", seen.size() > 1);
		}
	}

	@Test
	public void drawsWithinTheirBits() {
		assertDraws(new VNCSecureRandom("seed bytes".getBytes())::next);
		assertDraws(new SecureRandom()::next);
		RandomStream stream = new RandomStream();
		Set<Byte> seen = new HashSet<>();
		for (int i = 0; i < 200; i++)
			seen.add(stream.readU8());
		assertTrue(seen.size() > 1);
	}

	@Test
	public void reseedFillsAllSixtyFourBits() throws Exception {
		Method nextSeed = VNCSecureRandom.class.getDeclaredMethod("nextSeed");
		nextSeed.setAccessible(true);
		VNCSecureRandom random = new VNCSecureRandom("seed bytes".getBytes());
		boolean highBitsUsed = false;
		for (int i = 0; i < 20; i++) {
			long seed = (long) nextSeed.invoke(random);
			// A long equals its int cast only when it fits in the signed 32-bit range, so a single
			// seed outside that range in 20 tries makes the test pass.
			highBitsUsed |= seed != (int) seed;
		}
		assertTrue("the seed carries no more than an int", highBitsUsed);
	}
}
