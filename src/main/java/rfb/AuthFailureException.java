/*
 * It extends rfb.Exception here, so it is unchecked like every protocol error.
 */
package rfb;

/**
 * Authentication failed; the message is the reason.
 */
public class AuthFailureException extends Exception {

  public AuthFailureException(String reason) { super(reason); }
}
