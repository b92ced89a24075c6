/*
 * Each security type steps through its handshake in processMsg, one call at a time.
 */
package rfb;

/**
 * A security type on the client side.
 */
public abstract class CSecurity {

  /**
   * @return 0 on failure, 1 when done, 2 when it must be called again.
   */
  public abstract int processMsg(CConnection cc);
  public abstract int getType();
  public abstract String description();
}
