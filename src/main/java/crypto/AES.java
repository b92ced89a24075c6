/*
 * Wraps the JDK's AES in the BlockCipher interface: makeKey builds an ECB Cipher without padding,
 * keyed for encryption. After that, encrypt maps one 16-byte block per call, so makeKey must come
 * first.
 */
package crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES on one 16-byte block, done by the JDK's own AES.
 */
public class AES extends BlockCipher {

	public int blockSize() {
		return 16;
	}

	/**
	 * Alias for {@link #makeKey(byte[],int,int) makeKey(key, 8 * keyBytes, 1)}.
	 *
	 * @param keyBytes Key length in bytes.
	 */
	public void makeKey(byte[] key, int keyBytes) {
		makeKey(key, 8 * keyBytes, 1);
	}

	public void makeKey(byte[] key, int keyBits, int direction) {
		try {
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			// Only the first keyBits / 8 bytes of key are used, so 128 bits take 16 bytes. The
			// direction argument is not read, and the cipher always encrypts.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, keyBits / 8, "AES"));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("AES: " + e.getMessage());
		}
	}

	public void encrypt(byte[] in, byte[] out) {
		try {
			cipher.doFinal(in, 0, 16, out, 0);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("AES: " + e.getMessage());
		}
	}

	private Cipher cipher;
}
