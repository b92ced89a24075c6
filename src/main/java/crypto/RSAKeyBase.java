package crypto;

import java.math.BigInteger;

import rdr.InStream;
import rdr.OutStream;

/**
 * Common methods to be used by the RSAPrivateKey (and the server decryption functions), and by the RSAPublicKey (and
 * the client encryption functions).
 * 
 * 
 */
public abstract class RSAKeyBase {

    public RSAKeyBase(BigInteger modulus) {
        setModulus(modulus);
    }

    public BigInteger getModulus() {
        return m;
    }

    public abstract void writeToStream(OutStream os);

    public abstract void readFromStream(InStream is);

    protected void setModulus(BigInteger modulus) {
        m = modulus;
        // A null modulus gives key_bits 0. The generating constructor relies on this until its
        // primes exist.
        key_bits = (modulus != null) ? modulus.bitLength() : 0;
    }

    /**
     * Exactly length bytes are written. Short arrays are zero-padded in front, and surplus leading
     * zero bytes, such as a sign byte from toByteArray, are dropped. A surplus nonzero byte throws
     * NumberFormatException.
     */
    protected void writeArray(OutStream out, byte[] array, int length) {
        // If the array is too short, fill it up with the right length.
        for (int i = array.length; i < length; i++)
            out.writeU8(0);
        // Now write as normal, but make sure we aren't losing real data.
        int start = 0;
        int nBytes = array.length;
        for (int i = 0; i < array.length - length; i++) {
            if (array[i] != 0)
                throw new NumberFormatException("Tried to skip non-zero byte " + array[i] + " at index " + i);
            start++;
            nBytes--;
        }
        out.writeBytes(array, start, nBytes);
    }

    // Perform an RSA transformation on a series of bytes
    // using the given exponent and saved modulus m.
    protected byte[] transform(BigInteger key, byte[] bytes) {
        // Signum 1 reads the input as an unsigned big-endian number.
        BigInteger op = new BigInteger(1, bytes);
        BigInteger result = op.modPow(key, m);
        byte[] result_bytes = result.toByteArray();
        // The result is resized to the input length: zero-padded in front, or with leading zero
        // bytes dropped. A nonzero surplus byte throws.
        if (result_bytes.length != bytes.length) {
            // Make a copy the right size.
            byte[] copy = new byte[bytes.length];
            int i, j;
            // Write the null buffer
            for (i = 0; i < bytes.length - result_bytes.length; i++)
                copy[i] = 0;
            // Skip leading zero bytes of the result
            for (j = 0; j < result_bytes.length - bytes.length; j++)
                if (result_bytes[j] != 0)
                    throw new NumberFormatException("Tried to skip non-zero byte " + result_bytes[j] + " at index "
                            + j);
            System.arraycopy(result_bytes, j, copy, i, result_bytes.length - j);
            return copy;
        }
        return result_bytes;
    }

    // The modulus value and its length in bits
    protected BigInteger m = null;
    protected int key_bits = 0;

    // Utility functions
    // CEILING(mBits/8)
    protected final int modBytes(int mBits) {
        // Example: modBytes(1023) is 128 and primeBytes(1023) is modBytes(512), which is 64.
        return (mBits + 7) / 8;
    }

    // CEILING(CEILING(mBits/2)/8)
    protected final int primeBytes(int mBits) {
        return modBytes((mBits + 1) / 2);
    }
}
