package crypto;

/**
 * Provides padding for the plaintext, dependent on the algorithm and additional parameters.
 */
public abstract class Padding {

	/**
	 * Convert the message into padded data.
	 *
	 * @param message Byte array to be padded.
	 * @param block_size Number of bytes for the padded data to fit into.
	 * @return Input <code>message</code> packed into <code>block_size</code> bytes.
	 * @exception crypto.PaddingException Thrown if <code>message</code> is too long to fit into
	 * 		<code>block_size</code>.
	 */
	public abstract byte[] padMessage (byte[] message, int block_size) throws PaddingException;

	/**
	 * Convert the padded data back to its original form.
	 * @param padded Padded data, whose length is equal to the original block_size.
	 * @return The encoded data with all padding, parameter fields, etc. stripped.
	 * @exception crypto.PaddingException Thrown if <code>padded</code> cannot be unpadded.
	 */
	public abstract byte[] unpadMessage(byte[] padded) throws PaddingException;

	/**
	 * Left-pads <code>padded</code> with zeros to <code>block_size</code> bytes and then calls
	 * {@link #unpadMessage(byte[]) unpadMessage}.
	 *
	 * @param padded Padded data, possibly missing leading zero bytes.
	 * @param block_size Number of bytes of the original padded block.
	 * @return The data with all padding stripped.
	 * @exception crypto.PaddingException Thrown if <code>padded</code> is larger than <code>block_size</code>.<br />
	 * 		Thrown if the data cannot be unpadded.
	 */
	public byte[] unpadMessage(byte[] padded, int block_size) throws PaddingException {
		// Integer-to-byte conversions drop leading zeros. For example, 127 bytes for a 128-byte
		// block get one zero byte in front. Longer inputs cannot be restored and are rejected.
		if (block_size < padded.length)
			throw new PaddingException("Cannot pre-pad " + padded.length + " bytes to " + block_size + " bytes.");

		byte[] copy = new byte[block_size];
		System.arraycopy(padded, 0, copy, block_size - padded.length, padded.length);
		return unpadMessage(copy);
	}
}
