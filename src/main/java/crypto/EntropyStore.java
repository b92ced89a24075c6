package crypto;

import pelbemex.EntropyGetter;

public class EntropyStore {
	static String seed = null;

    public static byte[] getEntropy() {
        long time1 = System.currentTimeMillis();

        // The seed is fetched on the first call only and cached in a static field. Later calls
        // differ only by the two millisecond timestamps around it.
        if (seed == null) {
            EntropyGetter getter = new EntropyGetter();
		    seed = getter.getEntropy();
        }

        long time2 = System.currentTimeMillis();

        return makeEntropy(time1 + "@" + seed + "@" + time2);
    }

    /**
	 * Expand a seed string into entropy bytes using MGF1.
	 *
	 * @param s Seed string
	 * @return Entropy bytes
	 */
	private static byte[] makeEntropy(String s) {
		byte[] chars = s.getBytes();
		int outlen = chars.length;
		// Avoid an output length that is a multiple of 8
		if (outlen % 8 == 0)
			outlen++;
		byte[] seed = new byte[outlen];
		MGF1.computeMask(seed, chars);
		return seed;
	}
}
