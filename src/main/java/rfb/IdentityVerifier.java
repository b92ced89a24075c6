/*
 * Judges a server's key hash; CSecurityRA2 continues only on IdMatch.
 */
package rfb;

public interface IdentityVerifier {

	static final int IdMatch = 0;
	static final int IdMismatch = 1;
	static final int IdMissing = 2;

	int verifyId(String serverName, String publicKeyHash);

}
