package crypto;

import java.math.BigInteger;

import rdr.InStream;
import rdr.OutStream;

/**
 * Implements a RSA public key.
 */
public class RSAPublicKey extends RSAKeyBase
{
    protected BigInteger e = null;
    
    static final String DIGITS = "0123456789ABCDEF";
    
    /**
     * Two uppercase hex digits, high nibble first; 0x4A gives "4A".
     */
    String hex(byte by) {
        
        byte left = (byte) ((by & 0xFF) / 16);
        byte right = (byte) (by & 15);
        
        return "" + DIGITS.charAt(left) + DIGITS.charAt(right);
                
    }    
    
    public String toString() {
        // Eight hex digits of 8 * modBytes(key_bits), big-endian, then m and e in unpadded
        // lowercase hex. For example, 1024 gives the prefix "00000400".
        int bytes = 8 * modBytes(key_bits);
        byte b1 = (byte) (bytes / 16777216);
        byte b2 = (byte) ((bytes / 65536) & 0xFF);
        byte b3 = (byte) ((bytes / 256) & 0xFF);
        byte b4 = (byte) (bytes & 0xFF);
        
        String answer = hex(b1) + hex(b2) + hex(b3) + hex(b4);
        
        answer += m.toString(16);
        answer += e.toString(16);
        
        return answer;
        
    }
    
    public RSAPublicKey(BigInteger exponent, BigInteger modulus)
    {
        super(modulus);
        e = exponent;
    }

    /**
     * Gets the encryption exponent.
     *
     * @return the encryption exponent.
     */
    public BigInteger getEncryptionExponent()
    {
        return e;
    }

    /**
     * Writes the key to a stream.
     *
     * @param os the stream to write the key into
     */
    public void writeToStream(OutStream os)
    {
        int modulusBytes = modBytes(key_bits);

        // Layout is u32 key_bits, then m and e, each written at modBytes(key_bits) bytes.
        // readFromStream reads them back in this order.
        os.writeU32(key_bits);
        writeArray(os, m.toByteArray(), modulusBytes);
        writeArray(os, e.toByteArray(), modulusBytes);
    }

    /**
     * Reads in the RSA key's modulus and exponent.
     *
     * @param is the stream to read the key from
     */
    public void readFromStream(InStream is)
    {
        // Must mirror writeToStream: e takes the same width as the modulus.
        key_bits = is.readU32();

        int modulusBytes = modBytes(key_bits);

        byte[] m_bytes = new byte[modulusBytes];
        is.readBytes(m_bytes, 0, modulusBytes);
        // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading high bit does
        // not make the value negative.
        m = new BigInteger(1, m_bytes);

        byte[] e_bytes = new byte[modulusBytes];
        is.readBytes(e_bytes, 0, modulusBytes);
        e = new BigInteger(1, e_bytes);
    }

    /**
     * Encrypts bytes using the public key
     * @param buf the buffer of bytes to encrypt
     * @return the result, as a newly allocated buffer
     */
    public byte[] encryptBytes(byte[] buf)
    {
        return transform(e, buf);
    }
}
