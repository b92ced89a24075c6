/*
 * Keeps the handler and stream for a subclass that parses one protocol version's messages.
 */
package rfb;

import rdr.InStream;

/**
 * Reads the server's messages and hands them on to the handler.
 */
public abstract class CMsgReader {

  protected CMsgReader(CMsgHandler handler_, InStream is_) {
    handler = handler_;
    is = is_;
  }

  public abstract void readServerInit();

  /**
   * Reads one server message.
   */
  public abstract void readMsg();

  protected CMsgHandler handler;
  protected InStream is;
}
