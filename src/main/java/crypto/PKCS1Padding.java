package crypto;

import rdr.RandomStream;

/**
 * PKCS #1 v1.5 Padding Encoding.
 */
public class PKCS1Padding extends Padding {

	/**
	 * Convert the message into padded data.
	 *
	 * @param message Byte array to be padded.
	 * @param block_size Number of bytes for the padded data to fit into.
	 * @return Input <code>message</code> packed into <code>block_size</code> bytes.
	 * @exception crypto.PaddingException Thrown if <code>message</code> is too long to fit into
	 * 		<code>block_size</code> with at least 8 bytes of random padding.
	 */
	public byte[] padMessage(byte[] message, int block_size)
		throws crypto.PaddingException
	{
		// Compute how much random padding goes in the result
		// Encryption block prerequisites look like:
		// { 0x00, 0x02 | Random PS | 0x00 | Data Block }
		// PS must be at least 8 octets long
		int randLen = block_size - message.length - 3;
		// The 3 covers 0x00, 0x02 and the separator. At least 8 random bytes means the message is
		// at most block_size - 11 bytes, for example 117 bytes in a 128-byte block.
		if (randLen < 8)
			throw new PaddingException("message is too long for " + block_size + "-byte PCKS1 padding.");
		byte[] result = new byte[block_size];

		// Append the padding information.
		// First byte is 0x00, then 0x02 to specify padding algorithm.
		result[0] = 0;
		result[1] = 2;

		// Do some random padding; we need full random bytes, but don't send any zeros.
		RandomStream r = new RandomStream();
		// Each byte is redrawn until it is nonzero, because the first zero after index 2 marks the
		// end of the padding on unpad.
		for (int i = 0; i < randLen; i++) {
			do {
				result[i + 2] = r.readU8();
			} while (result[i + 2] == 0);
		}

		// Here comes the delimiter
		result[randLen + 2] = 0;

		// Finally, the actual data
		System.arraycopy(message, 0, result, randLen + 3, message.length);

		return result;
	}

	/**
	 * Convert the padded data back to its original form.
	 * @param padded Padded data, whose length is equal to the original block_size.
	 * @return The encoded data with all padding stripped.
	 * @exception crypto.PaddingException Thrown if <code>padded</code> is shorter than 11 bytes.<br />
	 * 		Thrown if it does not start with 0x00 0x02.<br />
	 * 		Thrown if there is no 0x00 delimiter seperating the padding from the data,
	 * 		or the padding is shorter than 8 bytes.
	 */
	public byte[] unpadMessage(byte[] padded)
		throws crypto.PaddingException
	{
		// 11 bytes = the 2 header bytes, 8 padding bytes and the separator.
		if (padded.length < 11)
			throw new PaddingException("message too short (must be at least 11 bytes).");

		if (padded[0] != (byte)0x00 || padded[1] != (byte)0x02)
			throw new PaddingException("no leading 0x0002 (" + padded[0] + "," + padded[1] + " instead).");

		int i = 2;

		// Skip all nonzeros
		while (i < padded.length && padded[i] != 0)
			i++;

		if (i >= padded.length)
			throw new PaddingException("no zero byte.");

		// i points to the first zero now
		// At least 8 octets isn't a lot to ask for...
		if (i < 2 + 8)
			throw new PaddingException("not enough random data.");

		// Copy the data following the zero delimiter
		byte[] result = new byte[padded.length - (i + 1)];  // Ignore null byte
		// The data is everything after the first zero, and it may be empty.
		System.arraycopy(padded, i + 1, result, 0, result.length);

		return result;
	}
}
