package crypto;

import java.util.concurrent.atomic.AtomicInteger;

import pelbemex.EntropyGetter;

public class EntropyStore {
	static String seed = null;
	// Counts the calls, so that calls within the same millisecond still differ.
	static final AtomicInteger calls = new AtomicInteger();

    public static byte[] getEntropy() {
        long time1 = System.currentTimeMillis();

        // The seed is fetched on the first call only and cached in a static field. Later calls
        // differ by the two millisecond timestamps around it and by the call count.
        if (seed == null) {
            EntropyGetter getter = new EntropyGetter();
		    seed = getter.getEntropy();
        }

        long time2 = System.currentTimeMillis();

        return makeEntropy(time1 + "@" + seed + "@" + time2 + "@" + calls.incrementAndGet());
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
		byte[] entropy = new byte[outlen];
		MGF1.computeMask(entropy, chars);
		return entropy;
	}
}
