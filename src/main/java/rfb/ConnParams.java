/*
 * Holds the negotiated version, read from and written as the 12-byte banner, plus the desktop size
 * and name from ServerInit. The compare methods let callers branch on the version.
 */
package rfb;

import java.nio.charset.StandardCharsets;

import rdr.InStream;
import rdr.OutStream;

/**
 * The protocol version in use and what the server told in its ServerInit.
 */
public class ConnParams {

  /**
   * Reads the 12 bytes "RFB xxx.yyy\n".
   *
   * @return false when they aren't that.
   */
  public boolean readVersion(InStream is) {
    byte[] verStr = new byte[12];
    is.readBytes(verStr, 0, 12);
    String s = new String(verStr, StandardCharsets.ISO_8859_1);
    // A banner that fails the pattern leaves both numbers unchanged. "RFB 003.008\n" gives 3 and
    // 8.
    if (!s.matches("RFB [0-9]{3}\\.[0-9]{3}\n")) return false;
    majorVersion = Integer.parseInt(s.substring(4, 7));
    minorVersion = Integer.parseInt(s.substring(8, 11));
    return true;
  }

  public void writeVersion(OutStream os) {
    byte[] verStr = String.format("RFB %03d.%03d\n", majorVersion, minorVersion)
        .getBytes(StandardCharsets.ISO_8859_1);
    os.writeBytes(verStr, 0, 12);
    os.flush();
  }

  public void setVersion(int major, int minor) {
    majorVersion = major;
    minorVersion = minor;
  }

  public boolean beforeVersion(int major, int minor) {
    // Strictly before: at 3.8, beforeVersion(3, 8) is false and beforeVersion(4, 0) is true.
    return majorVersion < major || (majorVersion == major && minorVersion < minor);
  }

  public boolean afterVersion(int major, int minor) {
    return majorVersion > major || (majorVersion == major && minorVersion > minor);
  }

  public int majorVersion;
  public int minorVersion;

  public int width;
  public int height;
  public String name;
}
