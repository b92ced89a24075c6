/*
 * Tests EAX with the JDK-backed AES against fixed answers in both directions, and OMAC against
 * fixed tags. hex also serves the other tests in this package.
 */
package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HexFormat;

import org.junit.Test;

public class EAXTest {

	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s.toLowerCase());
	}

	// Encrypts M under the published EAX known answer and checks ciphertext || tag.
	private void knownAnswer(String key, String nonce, String header, String msg, String expected) {
		byte[] K = hex(key), N = hex(nonce), H = hex(header), M = hex(msg), C = new byte[M.length], T = new byte[16];
		EAX eax = new EAX();
		eax.init(K, 16, new AES());
		// Each run keys first, gives the nonce and header before the message, and takes the tag
		// last.
		eax.provideNonce(N, N.length);
		eax.provideHeader(H, H.length);
		eax.computeCiphertext(M, M.length, C);
		eax.computeTag(T);
		// The expected value is the ciphertext followed by the 16-byte tag. For the empty first
		// message, it is the tag alone.
		byte[] out = new byte[C.length + 16];
		System.arraycopy(C, 0, out, 0, C.length);
		System.arraycopy(T, 0, out, C.length, 16);
		assertArrayEquals(hex(expected), out);

		byte[] P = new byte[C.length];
		assertTrue(decrypt(K, N, H, C, T, P));
		assertArrayEquals(M, P);
		// A single flipped tag bit must make the check fail.
		T[0] ^= 1;
		assertFalse(decrypt(K, N, H, C, T, P));
	}

	private boolean decrypt(byte[] K, byte[] N, byte[] H, byte[] C, byte[] T, byte[] P) {
		EAX eax = new EAX();
		eax.init(K, 16, new AES());
		eax.provideNonce(N, N.length);
		eax.provideHeader(H, H.length);
		eax.provideCiphertext(C, C.length);
		// The tag is checked over the ciphertext before any plaintext is produced.
		if (!eax.checkTag(T))
			return false;
		eax.computePlaintext(C, C.length, P);
		return true;
	}

	@Test
	public void eaxKnownAnswers() {
		knownAnswer("233952DEE4D5ED5F9B9C6D6FF80FF478", "62EC67F9C3A4A407FCB2A8C49031A8B3", "6BFB914FD07EAE6B",
				"", "E037830E8389F27B025A2D6527E79D01");
		knownAnswer("91945D3F4DCBEE0BF45EF52255F095A4", "BECAF043B0A23D843194BA972C66DEBD", "FA3BFD4806EB53FA",
				"F7FB", "19DD5C4C9331049D0BDAB0277408F67967E5");
	}

	@Test
	public void omacIsAesCmac() {
		AES aes = new AES();
		aes.makeKey(hex("2b7e151628aed2a6abf7158809cf4f3c"), 128, 1);
		OMAC omac = new OMAC(aes);
		omac.init();
		// With no update, getTag gives the tag of the empty message. init clears it before the
		// one-block case.
		assertArrayEquals(hex("bb1d6929e95937287fa37d129b756746"), omac.getTag());
		byte[] m = hex("6bc1bee22e409f96e93d7e117393172a");
		omac.init();
		omac.update(m, m.length);
		assertArrayEquals(hex("070a16b46b4d4144f79bdd9dd04a287c"), omac.getTag());
	}
}
