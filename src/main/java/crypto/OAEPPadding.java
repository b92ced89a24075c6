package crypto;

import rdr.RandomStream;

/*
 * Optimal Asymmetric Encryption Padding (OAEP).
 * As defined in PKCS #1 v2.0 (RFC 2437).
 *
 */
public class OAEPPadding extends Padding {

	/**
	 * Constructor. Contructs an <code>OAEPPadding</code> with an empty parameter for the encoding.
	 */
	public OAEPPadding() {
		// With the empty default, unpadding compares against the hash of an empty array.
		params = new byte[0];
	}

	/**
	 * Constructor. Construct an <code>OAEPPadding</code> with the given parameters (as a byte array) to be encoded.
	 * @param p Parameter whose hash is checked when unpadding.
	 */
	public OAEPPadding(byte[] p) {
		params = p;
	}

	/**
	 * Alias for {@link #padMessage(byte[],byte[],int) padMessage(message, &lt;the constructor's params&gt;, block_size)}.
	 * @param message Bytes to be padded.
	 * @param block_size Number of bytes for the padded data to fit into.
	 * @return Input message packed into <code>block_size</code> bytes.
	 * @exception crypto.PaddingException Thrown if <code>message</code> is too long to fit into
	 * 		<code>block_size</code>.
	 */
	public byte[] padMessage(byte[] message, int block_size) throws PaddingException {
		// This overload hashes the constructor's params, as unpadMessage does.
		return padMessage(message, params, block_size);
	}

	/**
	 * Alias for {@link #unpadMessage(byte[],int) unpadMessage(padded_data, padded_data.length)}.
	 * @param padded_data Padded data, whose length is equal to the original block_size.
	 * @return The encoded data with all padding, parameter fields, etc. stripped.
	 * @exception crypto.PaddingException Thrown if <code>padded_data</code> cannot be unpadded.
	 */
	public byte[] unpadMessage(byte[] padded_data) throws PaddingException {
		return unpadMessage(padded_data, padded_data.length);
	}

	/**
	 * Pad the message by converting it into a byte array which can be converted to an integer much smaller
	 * than the modulus for the future encryption.
	 * @param message Bytes to be padded.
	 * @param params Parameters to be encoded into the padding for added protection. See RFC 2437.
	 * @param block_size Number of bytes for the padded data to fit into.
	 * @return Input message packed into <code>block_size</code> bytes.
	 * @exception crypto.PaddingException Thrown if <code>message</code> is too long to fit into <code>block_size</code>
	 * 		because even with no data in the padding, the seed, parameter hash, etc. cannot fit into the allocated space.
	 */
	public byte[] padMessage(byte[] message, byte[] params, int block_size) throws crypto.PaddingException {
		byte[] result = new byte[block_size];

		// Find the length of the padding section
		int emLen = block_size - 1;
		// emLen leaves the first byte zero. Layout: 1 + hLen seed + hLen hash + PS + 1 + message.
		// Example: a 128-byte block gives PSLen = 86 - message.length, so at most 86 message bytes
		// fit.
		int PSLen = emLen - message.length - 2*hLen - 1;

		if (PSLen < 0)
			throw new PaddingException("data too large for key size.");

		// Compute lHash = Hash(params)
		byte[] pHash = SHA1.getDigest(params);

		// Prepare the block :
		// Leading byte                  = 1 byte
		int seedPos  = 1;
		// The seed                      = hLen bytes
		int seedLen  = hLen;
		// The data buffer (contains the following fields)
		int dataPos  = seedPos + seedLen;
		// The parameter hash            = hLen bytes
		// The padding                   = 0 or more bytes
		// The separator byte            = 1 byte
		// The message                   = message.length bytes
		int dataLen  = result.length - dataPos;

		// Generate the seed
		RandomStream r = new RandomStream();
		// The leading byte stays zero and is never masked.
		result[0] = 0;
		for (int i = 0; i < seedLen; i++)
			result[i + seedPos] = r.readU8();

		// Store Hash(params) in the data buffer
		System.arraycopy(pHash, 0, result, dataPos, pHash.length);
		// Pad with zeros
		for (int i = 0; i < PSLen; i++)
			result[i + dataPos + hLen] = 0;
		// Append the 0x01 separator
		result[dataPos + hLen + PSLen] = 1;
		// Insert the actual message
		System.arraycopy(message, 0, result, dataPos + hLen + PSLen + 1, message.length);

		// Mask the data block and the seed
		maskData(result, dataPos, dataLen, seedPos, seedLen);
		// The order matters: first the data is masked from the seed, then the seed is masked from
		// the masked data. Unpadding undoes these steps in reverse order.
		maskData(result, seedPos, seedLen, dataPos, dataLen);

		return result;
	}

	/**
	 * Convert the padded data back to its original form.
	 * @param padded Padded data, whose length is equal to the original block_size.
	 * @return The data with all padding, parameter fields, etc. stripped.
	 * @exception crypto.PaddingException Thrown if the padded data is too short.<br />
	 * 		Thrown if the hash of the parameters passed in is not equal to that parsed out of the padding.<br />
	 * 		Thrown if there is no seperator byte following the padding to determine the start of the data field.
	 */
	public byte[] unpadMessage(byte[] padded, int block_size)
		throws PaddingException
	{
		// Pad out the the data to correct size for method input
		byte[] copy = new byte[block_size];
		// Inputs shorter than block_size are left-padded with zeros. A longer input gives a
		// negative offset, and arraycopy then throws IndexOutOfBoundsException instead of
		// PaddingException.
		System.arraycopy(padded, 0, copy, block_size - padded.length, padded.length);

		return unpadMessage_destructive(copy);
	}

	/**
	 * This destroys the padded data in the process.
	 */
	private byte[] unpadMessage_destructive(byte[] padded_data)
		throws PaddingException
	{
		// The shortest accepted input is the leading byte plus the seed and hash fields: 41 bytes
		// with SHA-1.
		if (padded_data.length < 2*hLen + 1)
			throw new PaddingException("padded data is too short.");

		// The leading byte is skipped because it cannot have an effect.
		int seedPos  = 1;
		int seedLen  = hLen;
		int dataPos  = seedPos + seedLen;
		int dataLen  = padded_data.length - dataPos;

		// The masking steps run in the reverse order of padMessage: first recover the seed, then
		// unmask the data with it.
		maskData(padded_data, seedPos, seedLen, dataPos, dataLen);
		maskData(padded_data, dataPos, dataLen, seedPos, seedLen);

		// Reset the message-begins index
		boolean foundSeparator = false;
		int messageStart;

		// Now the message itself is the other half of the data buffer
		// Check for the separator information which delimits the padding from the message
		for (messageStart = dataPos + hLen; !foundSeparator && messageStart < padded_data.length; messageStart++) {
			if (padded_data[messageStart] == 1)
				foundSeparator = true;
		}

		if (!foundSeparator)
			throw new PaddingException("no seperator byte.");

		// Now compare the parameter hash
		byte[] pHash = SHA1.getDigest(params);
		for (int i = 0; i < pHash.length; i++) {
			if (pHash[i] != padded_data[dataPos + i])
				throw new PaddingException("parameter hashes don't match.");
		}

		// Recover the message from the remaining data
		byte[] result = new byte[padded_data.length - messageStart];
		// If the separator is the last byte, the result is an empty message.
		System.arraycopy(padded_data, messageStart, result, 0, result.length);
		return result;
	}

	/**
	 * Run the mask generation on the seed and mask the data.
	 * @param buffer Buffer containing the data to be masked and the seed.
	 * @param data_start Buffer[data_start] will be the first byte of the data to be masked.
	 * @param data_length Number of bytes to mask.
	 * @param seed_start Index of the seed in the buffer.
	 * @param seed_length Length of the seed.
	 */
	private void maskData(byte[] buffer, int data_start, int data_length, int seed_start, int seed_length) {
		byte[] mask = computeMask(buffer, seed_start, seed_length, data_length);
		// Mask the data with the mask
		for (int i = 0; i < data_length; i++) {
			buffer[data_start + i] ^= mask[i];
		}
	}

	/**
	 * Mask generation function.
	 */
	private byte[] computeMask(byte[] seed, int seed_start, int seed_len, int mask_len) {
		byte[] mask = new byte[mask_len];
		// Call MGF1
		byte[] seedcopy = new byte[seed_len];
		System.arraycopy(seed, seed_start, seedcopy, 0, seed_len);
		// MGF1 takes a whole array as its seed, so the seed slice is copied out first.
		MGF1.computeMask(mask, seedcopy);
		return mask;
	}

	/**
	 * hLen must match the SHA-1 digest length used for the hash field and by MGF1.
	 */
	private static final int hLen = 20; /* hLen = 20 for SHA-1 */
	private byte[] params = null;

}
