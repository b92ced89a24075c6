/*
 * The default handlers do nothing. cp is the record the reader fills in.
 */
package rfb;

/**
 * Receives what the CMsgReader reads from the server.
 */
public class CMsgHandler {

  public void serverInit() {}
  public void bell() {}
  public void serverCutText(String str) {}

  public ConnParams cp = new ConnParams();
}
