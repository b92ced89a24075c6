package crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Random;

import rdr.InStream;
import rdr.OutStream;

/**
 * RSA private key. Use the private key for decrypting messages encrypted with the corresponding public key. You can
 * get this public key portion using the {@link #toPublicKey() toPublicKey()} method. PrivateKey's main job is to
 * generate new keys, read them from and write them to files, read their components, and decrypt bytes encrypted with
 * the matching PublicKey.
 * 
 * 
 */
public class RSAPrivateKey extends RSAKeyBase {

    /**
     * Constructor. Build a public/private RSA keypair with already-generated key data. Note that
     * <code>encryption_exponent</code> and <code>modulus</code> must be a valid key pair.
     * 
     * @param modulus The value of the modulus <b>n</b>.
     * @param encryption_exponent The public exponent <b>e</b>.
     * @param decryption_exponent The private exponent <b>d</b>.
     * @param prime1 One of the private prime numbers <b>p</b>.
     * @param prime2 The other private prime number <b>q</b>.
     */
    public RSAPrivateKey(BigInteger modulus, BigInteger encryption_exponent, BigInteger decryption_exponent,
            BigInteger prime1, BigInteger prime2) {
        // The values are stored as given, and nothing checks that they form a key pair.
        super(modulus);
        this.e = encryption_exponent;
        this.d = decryption_exponent;
        this.p = prime1;
        this.q = prime2;
        // There is no error checking here...
    }

    /**
     * Constructor. Generate a keypair whose modulus has key_bits bits.
     * 
     * @param key_bits Number of bits in the modulus <b>n</b>.
     * @exception crypto.RSAException Something happened during the private key generation.
     */
    public RSAPrivateKey(int key_bits) throws RSAException {
        // The modulus is unknown until the primes are chosen. setModulus() later sets both m and
        // key_bits.
        super(null);
        Random r = null;

        // Use SecureRandom if java.security.SecureRandom can be loaded.
        try {
            // This only probes whether the class loads. Any Throwable, including a load failure,
            // selects the entropy-store fallback.
            getClass().getClassLoader().loadClass("java.security.SecureRandom");
            r = new SecureRandom();
        } catch (Throwable e) {
            // Fall back to VNCSecureRandom, seeded from the entropy store.
            r = new VNCSecureRandom(EntropyStore.getEntropy());
        }

        // Split the key bits between the two primes.
        int pbits = (key_bits + 1) / 2;
        // For odd sizes p gets the extra bit: 1025 bits gives p 513 and q 512. The product may
        // have one bit less than key_bits, and key_bits is then recomputed from it.
        int qbits = key_bits - pbits;

        // Create the modulus and primes.
        p = makePrime(pbits, r);
        // q is redrawn until it differs from p. With p equal to q, (p-1)*(q-1) would not be the
        // totient of the modulus.
        do {
            q = makePrime(qbits, r);
        } while (p.equals(q));
        setModulus(p.multiply(q));
        // Euler totient function. (p-1)*(q-1)
        BigInteger phi_m = p.subtract(ONE).multiply(q.subtract(ONE));

        boolean coprime = false;
        while (!coprime) {
            // e is drawn at random with up to key_bits bits until it is coprime with phi_m. Only
            // then does a modular inverse exist.
            this.e = new BigInteger(key_bits, r);
            coprime = (this.e.gcd(phi_m).intValue() == 1);
        }

        this.d = this.e.modInverse(phi_m);
        // As a second order sanity check,
        // we make sure that D and E are really inverses of each other (mod phi(m)).
        if (this.e.multiply(this.d).mod(phi_m).intValue() != 1)
            throw new RSAException("Keys are not inverses.");
    }

    public BigInteger getEncryptionExponent() {
        return e;
    }

    public BigInteger getDecryptionExponent() {
        return d;
    }

    /**
     * Write the private key to the stream: the key size, m, e, d, p, q and the values
     * 
     * <p>
     * dmp1 = d mod (p-1)
     * 
     * <p>
     * emq1 = e mod (q-1)
     * 
     * <p>
     * iqmp = q^-1 mod p
     * 
     * @param os Output stream.
     */
    public void writeToStream(OutStream os) {
        // These derived values exist only for the stream format. readFromStream reads them and
        // discards them.
        BigInteger dmp1 = d.mod(p.subtract(ONE));
        BigInteger emq1 = e.mod(q.subtract(ONE));
        BigInteger iqmp = q.modInverse(p);

        // Field widths: m, e and d take mBytes each, while p, q and the three derived values take
        // pBytes each. The header rounds the size up to whole bytes, for example 1023 bits gives
        // 1024.
        int mBytes = modBytes(key_bits);
        int pBytes = primeBytes(key_bits);

        // All of these arrays may need to be null padded.
        os.writeU32(8 * mBytes);
        writeArray(os, m.toByteArray(), mBytes);
        writeArray(os, e.toByteArray(), mBytes);
        writeArray(os, d.toByteArray(), mBytes);
        writeArray(os, p.toByteArray(), pBytes);
        writeArray(os, q.toByteArray(), pBytes);
        writeArray(os, dmp1.toByteArray(), pBytes);
        writeArray(os, emq1.toByteArray(), pBytes);
        writeArray(os, iqmp.toByteArray(), pBytes);
    }

    /**
     * Read a private key in the format written by {@link #writeToStream(OutStream) writeToStream}.
     */
    public void readFromStream(InStream is) {
        // The sizes are recomputed from the header exactly as the writer did. The stream must hold
        // all eight fields in the writer's order.
        int kb = is.readU32();
        int mBytes = modBytes(kb);
        int pBytes = primeBytes(kb);
        byte[] m_bytes = new byte[mBytes];
        byte[] e_bytes = new byte[mBytes];
        byte[] d_bytes = new byte[mBytes];
        byte[] p_bytes = new byte[pBytes];
        byte[] q_bytes = new byte[pBytes];
        // One scratch array serves all three derived fields, since they are thrown away.
        byte[] temp = new byte[pBytes];

        is.readBytes(m_bytes, 0, mBytes);
        is.readBytes(e_bytes, 0, mBytes);
        is.readBytes(d_bytes, 0, mBytes);
        is.readBytes(p_bytes, 0, pBytes);
        is.readBytes(q_bytes, 0, pBytes);

        // Skip the three derived values.
        is.readBytes(temp, 0, pBytes);
        is.readBytes(temp, 0, pBytes);
        is.readBytes(temp, 0, pBytes);

        // Convert the raw arrays of bytes to BigIntegers
        setModulus(new BigInteger(1, m_bytes));
        e = new BigInteger(1, e_bytes);
        d = new BigInteger(1, d_bytes);
        p = new BigInteger(1, p_bytes);
        q = new BigInteger(1, q_bytes);
    }

    /**
     * Alias for <code>transform(&nbsp;getDecryptionExponent () ,&nbsp;bytes&nbsp;)</code>.
     * 
     * @param bytes Input bytes.
     * @return <code>bytes</code> decrypted.
     */
    public byte[] decryptBytes(byte[] bytes) {
        // The output has the same length as the input, as transform() keeps it.
        return transform(d, bytes);
    }

    // Build the matching public key.
    public RSAPublicKey toPublicKey() {
        // The public key shares the e and m objects with this key.
        return new RSAPublicKey(e, m);
    }

    // Prime certainty = 1000.
    private static BigInteger makePrime(int bits, Random r) throws RSAException {
        // Generate a probable prime.
        BigInteger result = new BigInteger(bits, 1000, r);
        // Sanity check.
        if (result.bitLength() != bits) {
            // BigInteger(bits, 1000, r) should already have exactly bits bits, with a chance of a
            // composite below 2^-1000. Any mismatch is reported as RSAException.
            throw new RSAException("Error: Invalid prime length (" + result.bitLength() + " bits, should be " + bits
                    + ")");
        }
        return result;
    }

    // Manage filing system IO.

    public void loadKeys(String efile, String mfile, String dfile, String pfile, String qfile) throws IOException {
        // Each file holds one value as raw unsigned big-endian bytes. The parameter order here is
        // e, m, d, p, q.
        e = new BigInteger(1, loadByteArray(efile));
        setModulus(new BigInteger(1, loadByteArray(mfile)));
        d = new BigInteger(1, loadByteArray(dfile));
        p = new BigInteger(1, loadByteArray(pfile));
        q = new BigInteger(1, loadByteArray(qfile));
    }

    public void saveKeys(String efile, String mfile, String dfile, String pfile, String qfile) throws IOException {
        // toByteArray may add a leading zero sign byte. That is harmless, because loading reads
        // the bytes as unsigned.
        saveByteArray(efile, e.toByteArray());
        saveByteArray(mfile, m.toByteArray());
        saveByteArray(dfile, d.toByteArray());
        saveByteArray(pfile, p.toByteArray());
        saveByteArray(qfile, q.toByteArray());
    }

    // Load the contents of a file into a byte array.
    private static byte[] loadByteArray(String filename) throws IOException {
        File f = new File(filename);
        // The file length is cast to int, and a single read() must return the whole file, or
        // IOException is thrown.
        int length = (int) f.length();
        try (FileInputStream is = new FileInputStream(f)) {
            byte[] result = new byte[length];
            int actual = is.read(result);
            if (actual != length) {
                throw new IOException();
            }
            return result;
        }
    }

    // Save the contents of a byte array into a file.
    private static void saveByteArray(String filename, byte[] array) throws IOException {
        // An existing file is overwritten.
        try (FileOutputStream os = new FileOutputStream(filename)) {
            os.write(array);
        }
    }

    // Members.
    private BigInteger e = null;
    private BigInteger d = null;
    private BigInteger p = null;
    private BigInteger q = null;

    // And some constants.
    private static BigInteger ONE = BigInteger.valueOf(1);
}
