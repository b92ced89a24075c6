/*
 * Unchecked, so Viewer's catch of rdr.Exception also takes these.
 */
package rfb;

/**
 * An error of the RFB protocol; unchecked, like the stream errors it extends.
 */
public class Exception extends rdr.Exception {

  public Exception(String s) { super(s); }
}
