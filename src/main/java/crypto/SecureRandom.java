package crypto;

import java.util.Random;

/**
 * Random number generator backed by java.security.SecureRandom.
 */
public class SecureRandom extends Random {

  // rng is an instance of java.security.SecureRandom
  java.security.SecureRandom rng = new java.security.SecureRandom();

  protected int next(int bits) {
    int result = rng.nextInt();
    // The mask would be zero for 32 bits, since int shifts use only the low five bits of the
    // count.
    if (bits == 32)
      return result;
    return result & ((1 << bits) - 1);
  }

}
