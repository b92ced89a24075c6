/*
 * A stand-in for an RFB server, to run the client against: no server that this machine can
 * install speaks the RA2 (5) and RA2ne (6) security types. It speaks the server side of the
 * client's protocol with the project's own crypto and stream classes, and takes its behaviour
 * from its command line.
 */
package stubserver;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import crypto.PKCS1Padding;
import crypto.PaddingException;
import crypto.RSAException;
import crypto.RSAPrivateKey;
import crypto.RSAPublicKey;
import crypto.SHA1;
import rdr.AESInStream;
import rdr.AESOutStream;
import rdr.InStream;
import rdr.JavaInStream;
import rdr.JavaOutStream;
import rdr.MemOutStream;
import rdr.OutStream;
import rdr.RandomStream;
import rfb.ConnParams;

/**
 * Options: -port=N (0: a free port), -version=3.3|3.7|3.8, -types=5,6,1 (empty: refuse),
 * -reason=TEXT (of a refusal or a failed authentication), -user=NAME, -password=WORD,
 * -name=DESKTOP, -width=N, -height=N, -bell, -cuttext=TEXT.
 */
public class RFBServer implements Runnable {

  public static void main(String[] args) throws IOException, RSAException {
    new RFBServer(args, System.out).run();
  }

  public RFBServer(String[] args, PrintStream log_) throws IOException, RSAException {
    log = log_;
    for (String arg : args) {
      int equal = arg.indexOf('=');
      if (equal == -1)
        options.put(arg.substring(1), "");
      else
        options.put(arg.substring(1, equal), arg.substring(equal + 1));
    }
    String[] version = option("version", "3.8").split("\\.");
    major = Integer.parseInt(version[0]);
    minor = Integer.parseInt(version[1]);
    String types = option("types", "1");
    secTypes = types.isEmpty() ? new int[0] : Arrays.stream(types.split(",")).mapToInt(Integer::parseInt).toArray();
    user = options.get("user");
    password = options.get("password");

    // The client pads its nonce to bitLength()/8 bytes of this key's modulus.
    RSAPrivateKey key;
    do {
      key = new RSAPrivateKey(KEY_BITS);
    } while (key.getModulus().bitLength() % 8 != 0);
    privateKey = key;
    publicKey = key.toPublicKey();

    listener = new ServerSocket(Integer.parseInt(option("port", "5900")), 50, InetAddress.getLoopbackAddress());
    log.println("Listening on port " + port());
  }

  public int port() {
    return listener.getLocalPort();
  }

  /**
   * Serves one connection after another.
   */
  public void run() {
    while (true) {
      try (Socket socket = listener.accept()) {
        log.println("Connection from " + socket.getRemoteSocketAddress());
        // Connections are served one at a time on this thread, whereas a real RFB server can hold
        // several clients at once.
        serve(new JavaInStream(socket.getInputStream()), new JavaOutStream(socket.getOutputStream()));
        log.println("Closing the connection");
      } catch (IOException | PaddingException | rdr.Exception e) {
        log.println("Connection ended: " + e);
      }
    }
  }

  private String option(String name, String defaultValue) {
    return options.getOrDefault(name, defaultValue);
  }

  private void serve(InStream is, OutStream os) throws PaddingException {
    ConnParams cp = new ConnParams();
    cp.setVersion(major, minor);
    cp.writeVersion(os);
    if (!cp.readVersion(is))
      throw new rdr.Exception("not an RFB client");
    log.println("Client version " + cp.majorVersion + "." + cp.minorVersion);
    boolean v38 = !cp.beforeVersion(3, 8);

    int secType = 0;
    if (cp.beforeVersion(3, 7)) {
      secType = secTypes.length == 0 ? 0 : secTypes[0];
      os.writeU32(secType);
    } else {
      os.writeU8(secTypes.length);
      for (int type : secTypes)
        os.writeU8(type);
    }
    if (secTypes.length == 0) {
      writeString(os, option("reason", "refused"));
      os.flush();
      log.println("Refused");
      return;
    }
    os.flush();
    if (!cp.beforeVersion(3, 7))
      secType = is.readU8();
    log.println("Security type " + secType);

    boolean ok = true;
    if (secType == 5 || secType == 6) {
      byte[][] keys = exchangeKeys(is, os);
      AESOutStream aos = new AESOutStream(os, keys[0]);
      AESInStream ais = new AESInStream(is, keys[1]);
      checkDigests(ais, aos, keys[2], keys[3]);
      ok = checkCredentials(ais, aos);
      // Type 6 goes back to the plain streams after the credentials.
      if (secType == 5) {
        is = ais;
        os = aos;
      }
    } else if (secType != 1) {
      throw new rdr.Exception("unsupported security type " + secType);
    }

    if (v38 || secType != 1) {
      os.writeU32(ok ? 0 : 1);
      if (!ok && v38)
        writeString(os, option("reason", "refused"));
      os.flush();
    }
    log.println("Security result " + (ok ? "OK" : "failed"));
    if (!ok)
      return;

    // The shared flag is only logged; a real server uses it to decide whether to disconnect other
    // clients.
    log.println("Shared flag " + is.readU8());
    os.writeU16(Integer.parseInt(option("width", "1024")));
    os.writeU16(Integer.parseInt(option("height", "768")));
    // 32 bits per pixel, depth 24, little-endian true colour, each maximum 255, shifts 16, 8, 0.
    byte[] pixelFormat = { 32, 24, 0, 1, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 16, 8, 0, 0, 0, 0 };
    os.writeBytes(pixelFormat, 0, pixelFormat.length);
    writeString(os, option("name", "Stand-in desktop"));
    os.flush();

    if (options.containsKey("bell")) {
      os.writeU8(2);
      log.println("Sent Bell");
    }
    if (options.containsKey("cuttext")) {
      os.writeU8(3);
      os.writeBytes(new byte[3], 0, 3);
      writeString(os, options.get("cuttext"));
      log.println("Sent cut text");
    }
    // The session ends here and the socket closes: unlike a real RFB server, this one reads none
    // of the client's messages after ServerInit and sends no framebuffer update.
    os.flush();
  }

  /**
   * The server side of SecurityRA2's key exchange.
   *
   * @return The AES keys to write and to read with, then this server's key and the client's as
   *         writeToStream writes them.
   */
  private byte[][] exchangeKeys(InStream is, OutStream os) throws PaddingException {
    RSAPublicKey clientKey = new RSAPublicKey(null, null);
    clientKey.readFromStream(is);
    publicKey.writeToStream(os);
    os.flush();

    byte[] encrypted = new byte[is.readU16()];
    is.readBytes(encrypted, 0, encrypted.length);
    byte[] clientNonce = new PKCS1Padding().unpadMessage(privateKey.decryptBytes(encrypted));
    if (clientNonce.length != 16)
      throw new rdr.Exception("client nonce of " + clientNonce.length + " bytes");

    RandomStream random = new RandomStream();
    byte[] serverNonce = new byte[16];
    for (int i = 0; i < serverNonce.length; i++)
      serverNonce[i] = random.readU8();
    int clientBlockBytes = (clientKey.getModulus().bitLength() + 7) / 8;
    encrypted = clientKey.encryptBytes(new PKCS1Padding().padMessage(serverNonce, clientBlockBytes));
    os.writeU16(encrypted.length);
    os.writeBytes(encrypted, 0, encrypted.length);
    os.flush();

    MemOutStream serverKeyBytes = new MemOutStream();
    publicKey.writeToStream(serverKeyBytes);
    MemOutStream clientKeyBytes = new MemOutStream();
    clientKey.writeToStream(clientKeyBytes);
    return new byte[][] { digest(clientNonce, serverNonce), digest(serverNonce, clientNonce),
        Arrays.copyOf(serverKeyBytes.getbuf(), serverKeyBytes.length()),
        Arrays.copyOf(clientKeyBytes.getbuf(), clientKeyBytes.length()) };
  }

  private void checkDigests(InStream ais, OutStream aos, byte[] serverKey, byte[] clientKey) {
    byte[] sent = digest(serverKey, clientKey);
    aos.writeBytes(sent, 0, sent.length);
    aos.flush();
    byte[] received = new byte[20];
    ais.readBytes(received, 0, received.length);
    if (!Arrays.equals(digest(clientKey, serverKey), received))
      throw new rdr.Exception("the client's digest differs");
    log.println("Client digest matches");
  }

  private boolean checkCredentials(InStream ais, OutStream aos) {
    int authInfo = (user != null) ? (password != null ? 1 : 3) : (password != null ? 2 : 0);
    aos.writeU8(authInfo);
    aos.flush();
    if (authInfo == 0)
      return true;
    String receivedUser = readCredential(ais);
    String receivedPassword = readCredential(ais);
    log.println("User name " + receivedUser);
    return (user == null || user.equals(receivedUser)) && (password == null || password.equals(receivedPassword));
  }

  private static String readCredential(InStream is) {
    byte[] bytes = new byte[is.readU8()];
    is.readBytes(bytes, 0, bytes.length);
    return new String(bytes, StandardCharsets.ISO_8859_1);
  }

  private static byte[] digest(byte[] first, byte[] second) {
    SHA1 hash = new SHA1();
    hash.init();
    hash.update(first);
    hash.update(second);
    hash.finish();
    return hash.digestBits;
  }

  private static void writeString(OutStream os, String s) {
    byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
    os.writeU32(bytes.length);
    os.writeBytes(bytes, 0, bytes.length);
  }

  private static final int KEY_BITS = 1024;

  private final Map<String, String> options = new HashMap<>();
  private final PrintStream log;
  private final int major, minor;
  private final int[] secTypes;
  private final String user, password;
  private final RSAPrivateKey privateKey;
  private final RSAPublicKey publicKey;
  private final ServerSocket listener;
}
