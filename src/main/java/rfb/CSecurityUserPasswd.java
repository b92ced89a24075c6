/*
 * Answers the server's credential request: it reads a one-byte mode, asks the getter for what is
 * needed, and sends username and password as length-prefixed bytes, returning 1 on success or 0 on
 * failure.
 */
package rfb;

import rdr.InStream;
import rdr.OutStream;

public class CSecurityUserPasswd extends CSecurity{
  public CSecurityUserPasswd(UserPasswdGetter upg) { getter = upg; }

  public int processMsg(CConnection cc) {
    InStream is = cc.getInStream();
    OutStream os = cc.getOutStream();

    vlog.debug("ReadAuthRequired");
    int authInfoRequired = is.readU8();

    // Mode 2 needs only a password and 3 only a username; the unused buffer is passed as null.
    if(authInfoRequired == 0) {
      vlog.debug("no password required");
      return 1;
    }

    vlog.debug("password required");
    StringBuffer username = new StringBuffer();
    StringBuffer password = new StringBuffer();

    if(!getter.getUserPasswd(((authInfoRequired==2) ? null : username),
                             ((authInfoRequired==3) ? null : password))) {
      vlog.debug("password unavailable");
      return 0;
    }

    // Each length must fit its single prefix byte, so over 255 fails.
    if(username.length() > 255) {
      return 0;
    }

    os.writeU8(username.length());
    for(int i=0; i<username.length(); i++) {
      // writeU8 sends one byte per char.
      os.writeU8(username.charAt(i));
    }

    if(password.length() > 255) {
      return 0;
    }

    os.writeU8(password.length());
    for(int i=0; i<password.length(); i++) {
      os.writeU8(password.charAt(i));
      password.setCharAt(i,'\0'); // discard password off clientside
    }
    os.flush();

    return 1;
  }

  public int getType() { return 0; }
  public String description() { return "No Encryption"; }

  UserPasswdGetter getter;
  static LogWriter vlog = new LogWriter("CSUserPasswd");
}
