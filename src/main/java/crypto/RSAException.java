package crypto;

/**
 * RSAException is thrown whenever the RSA keys cannot successfully be implemented.
 * 
 *
 */
public class RSAException extends Exception {

    /**
     * Constructor.
     * @param reason The <code>String</code> explaining the cause of the exception.
     */
    public RSAException(String reason) {
        // This is a checked exception, so key generation callers must catch or declare it.
        super(reason);
    }
}
