/*
 * Exercises RSA with one shared 1024-bit key. It covers PKCS#1 encryption with the public half and
 * decryption with the private half, and the text form of a public key. It also writes keys to a
 * stream and to files and checks that they read back equal.
 */
package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rdr.JavaInStream;
import rdr.MemOutStream;

public class RSATest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static RSAPrivateKey key;

	/**
	 * The key is generated once and kept in a static field, so every test shares it instead of
	 * making its own.
	 */
	static RSAPrivateKey key() throws RSAException {
		if (key == null)
			key = new RSAPrivateKey(1024);
		return key;
	}

	static JavaInStream readBack(MemOutStream mos) {
		// Only length() bytes are wrapped, since the buffer can be longer than what was written.
		return new JavaInStream(new ByteArrayInputStream(mos.getbuf(), 0, mos.length()));
	}

	@Test
	public void encryptWithPublicDecryptWithPrivate() throws Exception {
		RSAPublicKey pub = key().toPublicKey();
		byte[] message = "a nonce of 16 by".getBytes();
		// 1024 bits round up to 128 bytes.
		int blockSize = (pub.getModulus().bitLength() + 7) / 8;
		byte[] encrypted = pub.encryptBytes(new PKCS1Padding().padMessage(message, blockSize));
		// Unpadding with the block size restores a leading zero byte that decryption may drop.
		byte[] decrypted = new PKCS1Padding().unpadMessage(key().decryptBytes(encrypted), blockSize);
		assertArrayEquals(message, decrypted);
	}

	@Test
	public void publicKeyToString() {
		// The expected string is the bit count as eight hex digits, then the modulus in hex, then
		// the exponent 17 as 11.
		BigInteger m = BigInteger.ONE.shiftLeft(1151).add(BigInteger.valueOf(0xab));
		// 8 * 144 modulus bytes is 0x480.
		assertEquals("00000480" + m.toString(16) + "11", new RSAPublicKey(BigInteger.valueOf(17), m).toString());
	}

	@Test
	public void keysWrittenToStreamReadBackEqual() throws Exception {
		MemOutStream mos = new MemOutStream();
		key().toPublicKey().writeToStream(mos);
		key().writeToStream(mos);
		JavaInStream in = readBack(mos);
		// Keys built from nulls are filled by readFromStream, reading in the order they were
		// written: public key first.
		RSAPublicKey pub = new RSAPublicKey(null, null);
		pub.readFromStream(in);
		RSAPrivateKey priv = new RSAPrivateKey(null, null, null, null, null);
		priv.readFromStream(in);
		assertEquals(key().getModulus(), pub.getModulus());
		assertEquals(key().getEncryptionExponent(), pub.getEncryptionExponent());
		assertEquals(key().getModulus(), priv.getModulus());
		assertEquals(key().getEncryptionExponent(), priv.getEncryptionExponent());
		assertEquals(key().getDecryptionExponent(), priv.getDecryptionExponent());
	}

	@Test
	public void keysSavedToFilesLoadBack() throws Exception {
		String[] f = new String[5];
		for (int i = 0; i < 5; i++)
			f[i] = new File(folder.getRoot(), "k" + i).getPath();
		key().saveKeys(f[0], f[1], f[2], f[3], f[4]);
		RSAPrivateKey loaded = new RSAPrivateKey(null, null, null, null, null);
		loaded.loadKeys(f[0], f[1], f[2], f[3], f[4]);
		assertEquals(key().getModulus(), loaded.getModulus());
		assertEquals(key().getEncryptionExponent(), loaded.getEncryptionExponent());
		assertEquals(key().getDecryptionExponent(), loaded.getDecryptionExponent());
		MemOutStream a = new MemOutStream(), b = new MemOutStream();
		key().writeToStream(a);
		loaded.writeToStream(b);
		// The loaded key must also serialize to the same bytes as the original, each trimmed to
		// length().
		assertArrayEquals(java.util.Arrays.copyOf(a.getbuf(), a.length()), java.util.Arrays.copyOf(b.getbuf(), b.length()));
	}
}
