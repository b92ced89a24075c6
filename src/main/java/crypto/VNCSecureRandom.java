package crypto;

import java.util.Random;

/**
 * Implements VNC specific secure random number generator.
 *
 * The implementation calls Random.next() mixed with the current time, but it
 * first calls setSeed to initialize it, and also re-seeds from time to time.
 */
public class VNCSecureRandom extends Random {

  public VNCSecureRandom(byte[] s) {
    // The seed is copied, so later changes to the caller's array do not alter it.
    seedBytes = new byte[s.length];
    System.arraycopy(s, 0, seedBytes, 0, s.length);
    seedIndex = 0;
    wrapCount = 0;
    setSeed(nextSeed());
    // The low byte of a draw sets how many draws pass before the next reseed.
    reseedCounter = next() & 0xff;
  }

  protected int next(int bits) {
    if (--reseedCounter == 0) {
      setSeed(nextSeed());
      reseedCounter = next() & 0xff;
    }
    int result = next();
    if (bits == 32)
      return result;
    return result & ((1 << bits) - 1);
  }

  private int next() {
    // The low 32 bits of the clock are XORed with the base generator's output.
    long now = System.currentTimeMillis() & 0xFFFFFFFFL;
    return (int)now ^ super.next(32);
  }

  private long nextSeed() {
    long now = System.currentTimeMillis();
    SHA1 hash = new SHA1();
    hash.init();
    // Each round hashes one seed byte, cycling through the seed, together with the next byte of
    // the time, low byte first.
    for (int i = 0; i < 8; i++) {
      if (seedIndex >= seedBytes.length) {
	seedIndex = 0;
	wrapCount = (wrapCount + 1) % 8191;
      }
      hash.update(seedBytes[seedIndex]);
      hash.update((byte)now);
      seedIndex = (seedIndex + 1) % seedBytes.length;
      now >>= 8;
    }
    hash.finish();
    long result = 0;
    int i = 0;
    for (int power = 0, j = 0; j < 64; power *= 2, i++) {
      if ((wrapCount & power) == 0) {
	result |= (long)(hash.digestBits[i] & 0xff) << j;
	j += 8;
      }
    }
    return result;
  }

  private byte[] seedBytes;
  private int reseedCounter;
  private int seedIndex, wrapCount;

}
