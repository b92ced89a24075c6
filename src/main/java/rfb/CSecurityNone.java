/*
 * Security type 1 without any handshake: processMsg reports success at once.
 */
package rfb;

public class CSecurityNone extends CSecurity {
  public CSecurityNone()  {}
  public int processMsg(CConnection cc) { return 1; }
  public int getType() { return 1; }
  public String description() { return "No Encryption"; }
}
