/*
 * Runs the client side of security types 5 and 6: the inherited handshake goes first, the server's
 * key hash is optionally checked, then the connection's streams are swapped to ais and aos and a
 * username and password exchange runs over them. sectype tracks progress, dropping to 2 after the
 * swap so later calls go straight to the password step. With type 6 the original streams return
 * once that step ends.
 */
package rfb;

import crypto.RSAException;

import rdr.HexOutStream;
import rdr.InStream;
import rdr.OutStream;

import pelbemex.CConn;

public class CSecurityRA2 extends SecurityRA2 {
  public CSecurityRA2(CConn cc, int secType)
      throws RSAException {
    super(cc);
    sectype = secType;
    // Only type 5 keeps ais and aos after authentication.
    encryptData = (secType == 5);
  }
  public String description() { return encryptData ? "128-bit AES Encryption" : "No Encryption"; }

  /**
   * Example: bytes 0x0A and 0xFF from start give "0a:ff".
   */
  String binToHex(byte[] array, int start, int length) {
	  String digits = "0123456789abcdef";
	  String answer = "";
		  
	  for (int i = 0; i < length; i++) {
		  int b = array[i+start] & 0xff;
		  if (i > 0)
			  answer += ":";
		  answer += digits.charAt(b / 16);
		  answer += digits.charAt(b % 16);
	  }
		  
	  return answer;  
  }
  
  public int processMsg(CConnection cc) {  	    	
    switch (sectype) {
      case 5:
      case 6:
        int result = super.processMsg(cc);
        // AUTH_INCOMPLETE means call again; sectype is still 5 or 6, so the handshake resumes.
        if (result != AUTH_OK) return result;

				// verify the server's key with the identity verifier
				IdentityVerifier idVerifier = cc.getIdentityVerifier();
				String serverName = cc.getServerName();
				if (idVerifier != null) {
					// The hash text is the hex of mosRemote's buffer up to its length, without
					// hyphens.
					String publicKeyHash = HexOutStream.binToHexStr(mosRemote.getbuf(), mosRemote.length());
					if (idVerifier.verifyId(serverName, publicKeyHash) != IdentityVerifier.IdMatch) {
						return AUTH_FAIL;
					}
				}

        oldis = cc.getInStream();
        oldos = cc.getOutStream();
        cc.setStreams(ais, aos);
        sectype = 2;
        break;
      case 2:
        break;
      default:
        vlog.info("Entered undefined state.");
        return AUTH_FAIL;
    }

    if (passwd == null) {
      // Created once and kept across calls that return AUTH_INCOMPLETE. cc must implement
      // UserPasswdGetter.
      vlog.info("Beginning UserPasswd authentication.");
      UserPasswdGetter upg = (UserPasswdGetter) cc;
      passwd = new CSecurityUserPasswd(upg);
    }
    int result = passwd.processMsg(cc);
    // For type 6 the saved streams come back on success or failure, but not while the step is
    // incomplete.
    if (result != AUTH_INCOMPLETE && !encryptData)
      cc.setStreams(oldis, oldos);
    return result;
  }

  static LogWriter vlog = new LogWriter("CSecurityRA2");

  private int sectype;
  private CSecurityUserPasswd passwd;
  boolean encryptData;
  InStream oldis;
  OutStream oldos;
}
