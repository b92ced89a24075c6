/*
 * Checks that defaultKeyLength gives 2048 until a CSecurityRA2 makes a key, then that key's
 * length, and 2048 again after resetKeys.
 */
package rfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SecurityRA2Test {

	@Test
	public void defaultKeyLengthFollowsTheKeyUntilReset() throws java.lang.Exception {
		SecurityRA2.resetKeys();
		assertEquals(2048, SecurityRA2.defaultKeyLength());
		new CSecurityRA2(null, 5);
		// The key is made two bits longer than RSAKeyLength; the product of its primes may lose one.
		int bits = SecurityRA2.defaultKeyLength() - SecurityRA2.keyLength.getValue();
		assertTrue(bits == 1 || bits == 2);
		SecurityRA2.resetKeys();
		assertEquals(2048, SecurityRA2.defaultKeyLength());
	}
}
