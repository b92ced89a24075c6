/*
 * Keeps the connection parameters and output stream for a subclass that encodes the client's
 * messages.
 */
package rfb;

import rdr.OutStream;

/**
 * Writes the client's messages.
 */
public abstract class CMsgWriter {

  protected CMsgWriter(ConnParams cp_, OutStream os_) {
    cp = cp_;
    os = os_;
  }

  public abstract void writeClientInit(boolean shared);

  protected ConnParams cp;
  protected OutStream os;
}
