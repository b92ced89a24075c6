package crypto;

/**
 * Counter Mode (CTR).
 *
 * The block size is taken from the underlying block cipher.
 *
 */
public final class CTR {
 
  /**
   * Constructor.
   * Creates the state structures in order to provide for incremental
   * calls to the algorithm.
   * Don't forget to finalize the crypto data after use!
   *
   * @param c BlockCipher instance. This object generates the key stream.
   *
   */
  public CTR(BlockCipher c) {
    // ks_pos is the number of unused keystream bytes. Starting at 0 means the first update() fills
    // the keystream from the all-zero counter if init() was never called.
    cipher = c;
    block_size = cipher.blockSize();
    nonce = new byte[block_size];
    fill(nonce, (byte)0x00);
    keystream = new byte[block_size];
    fill(keystream, (byte)0x00);
    ks_pos = 0;
  }
 
  /**
   * Sets up everything that is needed for subsequent calls to update().
   *
   * @param b0 Nonce initial block.
   */
  public void init(byte[] b0) {
    System.arraycopy(b0, 0, nonce, 0, block_size);
    cipher.encrypt(b0, keystream);
    // The first keystream block is E(b0) itself. The stored copy of b0 is incremented only when
    // the next block is needed.
    ks_pos = block_size;
  }
 
  /**
   * Processes some plaintext, generating ciphertext.
   *
   * @param MA Message to be processed.
   * @param ma Size of message.
   * @param C Buffer for the ciphertext.
   */
  public void update(byte[] MA, int ma, byte[] C) {
    // Unused keystream bytes start at block_size - ks_pos. Example with a 16-byte block: after a
    // 5-byte update, ks_pos is 11 and the next call starts at keystream[5]. C must hold at least
    // ma bytes.
    int ci = block_size - ks_pos;
    int ai = 0;
    // Get any remaining bytes from the last call
    while (ma >= ks_pos) {
      // XOR the remaining key stream bytes into the output
      for (int i = 0; i < ks_pos; i++)
        C[ai + i] = (byte)(MA[ai + i] ^ keystream[ci + i]);
      // Update the count
      ma -= ks_pos;
      // The counter is incremented as one big-endian number: the carry moves left until a byte
      // does not wrap to zero. An all-0xFF counter wraps to all zeros.
      ai += ks_pos;
      // Increase the counter.
      for (int i = block_size - 1; i >= 0; i--)
        if ((++nonce[i] & 0xFF) != 0)
          // The counter hasn't wrapped around to zero
          break;
      // (Re)initialize the key stream
      cipher.encrypt(nonce, keystream);
      // Because the loop test is >=, a call ending exactly on a block boundary still prepares the
      // next block, so ks_pos is never left at 0.
      ks_pos = block_size;
      ci = 0;
    }
    // Process any straggling octets
    for (int i = 0; i < ma; i++)
      C[ai + i] = (byte)(MA[ai + i] ^ keystream[ci + i]);
    // Update the key availability so the cycle will complete the next time
    ks_pos -= ma;
  }
 
  /**
   * Finish processing.
   *
   * @return NULL because CTR doesn't produce any tags.
   */
  public byte[] finish() {
    return null;
  }
 
  /**
   * Zeros out any sensative data.
   * The cipher is passed in by reference so should be finalized seperately.
   */
  public void finalize() {
    fill(nonce, (byte)0x00);
    fill(keystream, (byte)0x00);
  }
 
  // Fill an array with a single value
  private void fill(byte[] array, byte pattern) {
    for (int i = 0; i < array.length; i++)
      array[i] = pattern;
  }
 
private BlockCipher cipher;
private int block_size;
private byte[] nonce;
private byte[] keystream;
private int ks_pos;
 
}
