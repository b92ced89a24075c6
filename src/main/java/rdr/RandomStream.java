package rdr;

import crypto.EntropyStore;
import crypto.SecureRandom;
import crypto.VNCSecureRandom;

import java.util.Random;

/**
 * A class for generating Random bytes
 */
public class RandomStream {

  public RandomStream() {

    // Use java.security.SecureRandom when it is available,
    // otherwise fall back to VNCSecureRandom.

    try {
      ClassLoader loader = getClass().getClassLoader();
      // Any Throwable here, including linkage or security errors, selects the fallback.
      loader.loadClass("java.security.SecureRandom");
      r = new SecureRandom();
    } catch (Throwable e) {
      r = new VNCSecureRandom(EntropyStore.getEntropy());
    }
  }

  public byte readU8() {
    // Takes the top eight bits of a 32-bit draw.
    return (byte)(r.nextInt() >> 24);
  }

  Random r;
}
