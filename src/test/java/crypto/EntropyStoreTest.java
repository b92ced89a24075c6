/*
 * Drives EntropyStore through its seed dialog. Each result is checked against an MGF1 expansion
 * rebuilt from the seed, two millisecond times and the call count, trying every time the calls
 * could have read.
 */
package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.awt.TextField;
import java.awt.Window;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

import pelbemex.EntropyGetter;
import pelbemex.Sessions;

public class EntropyStoreTest {

	// The entropy must be the MGF1 expansion of "time1@seed@time2@call" for times within the bounds
	// and the count of the call just made.
	private static void assertExpansion(byte[] entropy, String seed, long from1, long to1, long from2, long to2) {
		int call = EntropyStore.calls.get();
		for (long time1 = from1; time1 <= to1; time1++)
			for (long time2 = Math.max(time1, from2); time2 <= to2; time2++) {
				byte[] s = (time1 + "@" + seed + "@" + time2 + "@" + call).getBytes();
				// One byte more when the length is a multiple of 8.
				byte[] expected = new byte[s.length % 8 == 0 ? s.length + 1 : s.length];
				MGF1.computeMask(expected, s);
				if (Arrays.equals(expected, entropy))
					return;
			}
		fail("not the expansion of the seed");
	}

	@Test(timeout = 60000)
	public void seedAskedOnceThenExpanded() throws Exception {
		long before = System.currentTimeMillis();
		// getEntropy runs on another thread, so this one can poll every 20 ms for the dialog and
		// answer it.
		CompletableFuture<byte[]> first = CompletableFuture.supplyAsync(EntropyStore::getEntropy);
		EntropyGetter getter = null;
		while (getter == null) {
			for (Window w : Window.getWindows())
				if (w instanceof EntropyGetter && w.isShowing())
					getter = (EntropyGetter) w;
			Thread.sleep(20);
		}
		long shown = System.currentTimeMillis();
		TextField field = (TextField) Arrays.stream(getter.getComponents()).filter(c -> c instanceof TextField)
				.findFirst().get();
		// 13-digit times, this seed and the first call make 32 bytes.
		Sessions.type(field, "qx");
		byte[] entropy = first.get();
		long after = System.currentTimeMillis();
		// The seed string has 13 + 1 + 2 + 1 + 13 + 1 + 1 = 32 characters, a multiple of 8, so one
		// more byte gives 33.
		assertEquals(33, entropy.length);
		// time1 lies between the start and the dialog showing, and time2 between then and the end.
		assertExpansion(entropy, "qx", before, shown, shown, after);

		// The seed is kept: no dialog again.
		before = System.currentTimeMillis();
		entropy = EntropyStore.getEntropy();
		after = System.currentTimeMillis();
		assertExpansion(entropy, "qx", before, after, before, after);

		// Two calls within the same millisecond still differ.
		byte[] next;
		do {
			before = System.currentTimeMillis();
			entropy = EntropyStore.getEntropy();
			next = EntropyStore.getEntropy();
		} while (System.currentTimeMillis() != before);
		assertFalse(Arrays.equals(entropy, next));
	}
}
