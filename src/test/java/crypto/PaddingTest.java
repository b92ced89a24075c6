/*
 * Round-trips PKCS1Padding and OAEPPadding. Also checks that wrong lengths, headers, separators
 * and parameters raise PaddingException.
 */
package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PaddingTest {

	/**
	 * Passes only when unpadding throws PaddingException.
	 */
	static void refused(Padding padding, byte[] padded) {
		try {
			padding.unpadMessage(padded);
			fail("unpadded");
		} catch (PaddingException e) {
		}
	}

	@Test
	public void pkcs1RoundTripAndErrors() throws Exception {
		PKCS1Padding pkcs1 = new PKCS1Padding();
		byte[] message = "message".getBytes();
		byte[] padded = pkcs1.padMessage(message, 64);
		assertEquals(64, padded.length);
		assertArrayEquals(message, pkcs1.unpadMessage(padded));
		// The leading zero byte dropped by an integer conversion is put back.
		byte[] stripped = java.util.Arrays.copyOfRange(padded, 1, 64);
		assertArrayEquals(message, pkcs1.unpadMessage(stripped, 64));
		try {
			// A 64-byte block is refused when the stated block size is 63.
			pkcs1.unpadMessage(padded, 63);
			fail("pre-padded to fewer bytes");
		} catch (PaddingException e) {
		}
		try {
			// 117 of 128 bytes is the longest message, so there are 11 bytes of overhead; 64 bytes
			// hold at most 53, and 54 is refused.
			pkcs1.padMessage(new byte[54], 64);
			fail("too long");
		} catch (PaddingException e) {
		}
		// 117 bytes in a 128-byte block leave exactly 8 bytes of padding; 7 are refused.
		byte[] longest = new byte[117];
		assertArrayEquals(longest, pkcs1.unpadMessage(pkcs1.padMessage(longest, 128)));
		byte[] shortPadding = pkcs1.padMessage(longest, 128);
		// The block is two header bytes, padding at indexes 2 to 9, a zero at 10, then the
		// message. Zeroing index 9 leaves only 7 padding bytes.
		shortPadding[9] = 0;
		refused(pkcs1, shortPadding);
		refused(pkcs1, new byte[10]);
		byte[] badHeader = padded.clone();
		badHeader[1] = 1;
		refused(pkcs1, badHeader);
		byte[] noZero = padded.clone();
		// 64 - 7 - 1 is 56, the zero just before the message; setting it to 1 removes the
		// separator.
		noZero[64 - message.length - 1] = 1;
		refused(pkcs1, noZero);
	}

	@Test
	public void oaepRoundTripAndErrors() throws Exception {
		byte[] message = "message".getBytes();
		OAEPPadding oaep = new OAEPPadding();
		byte[] padded = oaep.padMessage(message, 128);
		assertEquals(128, padded.length);
		assertArrayEquals(message, oaep.unpadMessage(padded));

		byte[] params = "params".getBytes();
		byte[] withParams = oaep.padMessage(message, params, 128);
		// Parameters given to padMessage must be matched by an OAEPPadding built with the same
		// ones. The constructor's parameters are used when padMessage gets none.
		assertArrayEquals(message, new OAEPPadding(params).unpadMessage(withParams));
		OAEPPadding oaepWithParams = new OAEPPadding(params);
		assertArrayEquals(message, oaepWithParams.unpadMessage(oaepWithParams.padMessage(message, 128)));
		refused(new OAEPPadding("other".getBytes()), withParams);

		try {
			// 87 bytes are more than one 128-byte block can carry, so padMessage refuses them.
			oaep.padMessage(new byte[87], 128);
			fail("too long");
		} catch (PaddingException e) {
		}
		refused(oaep, new byte[40]);
		// All zero bytes unmask to a block without the 0x01 separator.
		refused(oaep, new byte[128]);
	}
}
