/*
 * It extends rfb.Exception, so it is unchecked.
 */
package rfb;

/**
 * The server refused the connection; the message is its reason.
 */
public class ConnFailedException extends Exception {

  public ConnFailedException(String reason) { super(reason); }
}
