package crypto;

/**
 * PaddingException is thrown whenever the padding methods in the Padding subclasses cannot successfully
 * pad and/or unpad the byte data.
 * 
 *
 */
public class PaddingException extends Exception {

    /**
     * Constructor.
     */
    public PaddingException(String reason) {
        // This is a checked exception, so callers of pad and unpad must catch or declare it.
        super(reason);
    }
}
