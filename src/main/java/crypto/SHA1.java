/*
 * Wraps MessageDigest for SHA-1. update calls feed bytes in order, and finish stores the 20-byte
 * result in digestBits. getDigest does all of this for one array.
 */
package crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 message digest over java.security.MessageDigest.
 * After {@link #finish() finish}() the 20-byte digest is in {@link #digestBits digestBits}.
 */
public class SHA1 {

	public SHA1() {
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("SHA-1: " + e.getMessage());
		}
	}

	public void init() {
		md.reset();
	}

	public void update(byte b) {
		md.update(b);
	}

	public void update(byte[] input) {
		md.update(input);
	}

	public void update(byte[] input, int offset, int length) {
		md.update(input, offset, length);
	}

	public void finish() {
		// MessageDigest.digest also resets the digest, so a later update starts a new message even
		// without init.
		digestBits = md.digest();
	}

	public static byte[] getDigest(byte[] input) {
		SHA1 hash = new SHA1();
		hash.update(input);
		hash.finish();
		return hash.digestBits;
	}

	public byte[] digestBits;

	private MessageDigest md;
}
