/*
 * Runs the client side of an RSA/AES handshake as a state machine, one step per processMsg call:
 * send the local RSA public key, read the server's key and send it a random 16-byte nonce
 * encrypted under that key, then decrypt the server's nonce and derive AES input and output keys
 * from SHA-1 hashes of both nonces, and finally exchange SHA-1 digests of both serialized public
 * keys through the encrypted streams. The RSA key pair is static: it is generated on the first
 * construction and shared by every instance until resetKeys clears it. readSessionKey creates the
 * AES streams and key buffers that readDigest later uses, and the state order ensures it runs
 * first.
 */
package rfb;

import crypto.PKCS1Padding;
import crypto.PaddingException;
import crypto.RSAException;
import crypto.RSAPrivateKey;
import crypto.RSAPublicKey;
import crypto.SHA1;

import rdr.AESInStream;
import rdr.AESOutStream;
import rdr.InStream;
import rdr.MemOutStream;
import rdr.OutStream;
import rdr.RandomStream;

import pelbemex.CConn;
import pelbemex.KeyGenerationDialog;

public abstract class SecurityRA2 extends CSecurity {
  
  /**
   * Handshake states, in the order processMsg moves through them.
   */
  public static final int WRITE_PUBLIC_KEY = 0;
  public static final int READ_PUBLIC_KEY  = 1;
  public static final int READ_SESSION_KEY = 2;
  public static final int READ_DIGEST      = 3;
  public static final int FINISHED         = 4;

  /**
   * Return codes of processMsg; AUTH_INCOMPLETE means the caller must call again once more data is
   * available.
   */
  public static final int AUTH_FAIL       = 0;
  public static final int AUTH_OK         = 1;
  public static final int AUTH_INCOMPLETE = 2;

  /**
   * Local modulus size in bytes, taken from the configured key length rather than from the key
   * itself; it is used as the block size when unpadding.
   */
  int BLOCK_BYTES;
  int state;

  byte localNonce[];
  byte remoteNonce[];

  MemOutStream mosLocal;
  MemOutStream mosRemote;

  protected AESInStream ais;
  protected AESOutStream aos;

  /**
   * Shared by all instances, so a key pair is generated once per process rather than once per
   * connection.
   */
  static RSAPrivateKey localPrivateKey = null;
  static RSAPublicKey  localPublicKey  = null;
  RSAPublicKey serverPublicKey;

  /**
   * Before any key exists this gives 2048, otherwise the real modulus size, which includes
   * keyLengthOffset, e.g. 2050 with the default setting.
   */
  public static int defaultKeyLength(){
    if (localPrivateKey == null)
      return 2048;
    else
      return localPrivateKey.getModulus().bitLength();
  }

  // Extra bits added to the configured key length when generating keys
  static int keyLengthOffset = 2;

  public SecurityRA2(CConn cc)
         throws RSAException{

    if (localPrivateKey == null) {
      // Show a dialog so the user knows what's going on
      KeyGenerationDialog keyGenerationDialog = new KeyGenerationDialog(false);

      // Generate the keys
      vlog.info("Generating RSA keys.");
      keyGenerationDialog.showDialog();
      // With the default setting this requests a 2048 + 2 = 2050-bit key.
      localPrivateKey = new RSAPrivateKey(keyLength.getValue()+keyLengthOffset);

      // Hide the dialog again
      keyGenerationDialog.hide();
    }

    // Make sure we have the public key for this private key
    localPublicKey = localPrivateKey.toPublicKey();

    // For example, (2048 + 2 + 7) / 8 = 2057 / 8 = 257 bytes.
    BLOCK_BYTES = (keyLength.getValue()+keyLengthOffset+7)/8;

    // Per-connection handshake state starts empty; only the key pair carries over between
    // instances.
    state = WRITE_PUBLIC_KEY;
    serverPublicKey = null;

    localNonce = null;
    remoteNonce = null;

    mosLocal = null;
    mosRemote = null;
  }

  public int getType() {return 5;}

  /**
   * A step that fails returns AUTH_FAIL without advancing state, and any call after FINISHED
   * reaches the default branch and also returns AUTH_FAIL.
   */
  public int processMsg(CConnection cc) {
    InStream is = cc.getInStream();
    OutStream os = cc.getOutStream();

    switch (state) {

    case WRITE_PUBLIC_KEY:
      writePublicKey(os);
      state = READ_PUBLIC_KEY;
      return SecurityRA2.AUTH_INCOMPLETE;

    case READ_PUBLIC_KEY:
      try {
        readPublicKey(is, os);
      } catch (PaddingException e) {
        vlog.error("Could not pad message: "+e.getMessage());
        return SecurityRA2.AUTH_FAIL;
      }

      state = READ_SESSION_KEY;
      return SecurityRA2.AUTH_INCOMPLETE;

    case READ_SESSION_KEY:
      try {
        readSessionKey(is, os);
      } catch (PaddingException e) {
        vlog.error("Could not verify message: "+e.getMessage());
        return SecurityRA2.AUTH_FAIL;
      }

      state = READ_DIGEST;
      return SecurityRA2.AUTH_INCOMPLETE;

    case READ_DIGEST:
      try {
        // Reading through the AES stream can throw rdr.Exception, which is caught below.
        if (readDigest()){
          state = FINISHED;
          return SecurityRA2.AUTH_OK;
        } else {
          vlog.error("Digest mismatch.");
          return SecurityRA2.AUTH_FAIL;
        }
      } catch (rdr.Exception e) {
        vlog.error("Error in AES stream.");
        return SecurityRA2.AUTH_FAIL;
      }
    default:
      return SecurityRA2.AUTH_FAIL;
    }
  }

  private void writePublicKey(OutStream os){
    localPublicKey.writeToStream(os);
    os.flush();
  }

  private void readPublicKey(InStream is, OutStream os)
         throws PaddingException {
    serverPublicKey = new RSAPublicKey(null, null);
    serverPublicKey.readFromStream(is);
    RandomStream rs = new RandomStream();
    // The client's 16-byte nonce; it is kept for key derivation in readSessionKey.
    localNonce = new byte[16];
    for (int i=0; i<localNonce.length; i++)
      localNonce[i] = rs.readU8();

    // Integer division drops spare bits, e.g. a 2050-bit modulus gives 256 bytes.
    int server_block_size = serverPublicKey.getModulus().bitLength()/8;
    byte[] padded_message =
      new PKCS1Padding().padMessage(localNonce, server_block_size);
    byte[] encrypted = serverPublicKey.encryptBytes(padded_message);

    // A 16-bit length prefix comes before the ciphertext, the same framing readSessionKey expects
    // when reading.
    os.writeU16(encrypted.length);
    os.writeBytes(encrypted, 0, encrypted.length);
    os.flush();
  }

  private void readSessionKey(InStream is, OutStream os) throws PaddingException {
    int length = is.readU16();
    byte[] encrypted = new byte[length];
    is.readBytes(encrypted, 0, length);

    byte[] padded_message = localPrivateKey.decryptBytes(encrypted);
    byte[] decrypted =
      new PKCS1Padding().unpadMessage(padded_message, BLOCK_BYTES);

    // Only a nonce exactly as long as the local one is accepted.
    if (decrypted.length != localNonce.length)
      throw new PaddingException("Invalid nonce length: "+decrypted.length
                                 +", should be "+localNonce.length);

    remoteNonce = new byte[localNonce.length];
    System.arraycopy(decrypted, 0, remoteNonce, 0 , remoteNonce.length);

    // The two directions hash the nonces in opposite orders: input key is SHA-1(local, remote) and
    // output key is SHA-1(remote, local).
    SHA1 hash = new SHA1();
    hash.init();
    hash.update(localNonce);
    hash.update(remoteNonce);
    hash.finish();
    ais = new AESInStream(is, hash.digestBits);
    hash.init();
    hash.update(remoteNonce);
    hash.update(localNonce);
    hash.finish();
    aos = new AESOutStream(os, hash.digestBits);

    // keep this around for duration of handshake
    mosLocal = new MemOutStream();
    // Both serialized keys are kept so that readDigest can hash them in the reverse order.
    localPublicKey.writeToStream(mosLocal);
    mosRemote = new MemOutStream();
    serverPublicKey.writeToStream(mosRemote);

    // The digest sent covers the local key followed by the server's key.
    hash.init();
    hash.update(mosLocal.getbuf(), 0, mosLocal.length());
    hash.update(mosRemote.getbuf(), 0, mosRemote.length());
    hash.finish();

    aos.writeBytes(hash.digestBits, 0, hash.digestBits.length);
    aos.flush();
  }

  /**
   * The expected digest hashes the server's key before the local one, mirroring what
   * readSessionKey sent; comparison stops at the first differing byte.
   */
  private boolean readDigest(){
    SHA1 hash = new SHA1();
    hash.init();
    hash.update(mosRemote.getbuf(), 0, mosRemote.length());
    hash.update(mosLocal.getbuf(), 0, mosLocal.length());
    hash.finish();

    byte[] unverified = new byte[hash.digestBits.length];
    ais.readBytes(unverified, 0, unverified.length);

    for (int i=0; i<unverified.length; i++)
      if (unverified[i] != hash.digestBits[i])
        return false;

    return true;
  }

  /**
   * The next constructor call will then generate a new key pair.
   */
  public static void resetKeys() {
    localPrivateKey = null;
    localPublicKey = null;
  }

  static LogWriter vlog = new LogWriter("SecurityRA2");

  /**
   * Generated keys are this value plus keyLengthOffset bits.
   */
  public static IntParameter keyLength =
      new IntParameter("RSAKeyLength",
                       "The number of bits used for RSA encryption",
                       2048);
};
