/*
 * Drives the client side of the RFB handshake as a state machine: each processMsg call dispatches
 * on state_ to read the server version, choose a security type, run the chosen CSecurity and read
 * its result, then hands later messages to the reader built in securityCompleted. Callers set
 * streams with setStreams, register supported types with initSecTypes and addSecType, and call
 * initialiseProtocol before the first processMsg. Every failure path sets state_ to
 * RFBSTATE_INVALID and throws. Subclasses supply getCSecurity and may override getIdentityVerifier
 * and authSuccess.
 */
package rfb;

import rdr.InStream;
import rdr.OutStream;

public abstract class CConnection extends CMsgHandler {

  public CConnection() { secTypes = new int[maxSecTypes]; }

  public void setServerName(String name) { serverName = name; }

  public void setStreams(InStream is_, OutStream os_) {
    is = is_;
    os = os_;
  }

  public void initSecTypes() {
    // Old entries stay in the array but are ignored past nSecTypes.
    nSecTypes = 0;
  }

  public void addSecType(int secType) {
    // At most maxSecTypes (8) entries; their order is the client's preference, which counts when
    // clientSecTypeOrder is set.
    if (nSecTypes == maxSecTypes) throw new Exception("too many security types");
    secTypes[nSecTypes++] = secType;
  }

  public void setShared(boolean s) { shared = s; }

  public void setProtocol3_3(boolean protocol3_3) {useProtocol3_3 = protocol3_3;}
  public abstract CSecurity getCSecurity(int secType);

  public CSecurity getCurrentCSecurity() {
    return security;
  }

  public IdentityVerifier getIdentityVerifier() {
    // Returning null makes CSecurityRA2 skip checking the server's key.
    return null;
  }

  public void setClientSecTypeOrder(boolean clientOrder) {
    clientSecTypeOrder = clientOrder;
  }

  public void authSuccess() {}

  protected void setState(int s) { state_ = s; }


  public void initialiseProtocol() {
    state_ = RFBSTATE_PROTOCOL_VERSION;
  }

  /**
   * One call handles one message, but some handlers chain on directly, e.g. types into security
   * into security result, without returning.
   */
  public void processMsg() {
    switch (state_) {
    case RFBSTATE_PROTOCOL_VERSION:
      processVersionMsg();
      break;
    case RFBSTATE_SECURITY_TYPES:
      processSecurityTypesMsg();
      break;
    case RFBSTATE_SECURITY:
      processSecurityMsg();
      break;
    case RFBSTATE_SECURITY_RESULT:
      processSecurityResultMsg();
      break;
    case RFBSTATE_INITIALISATION:
      processInitMsg();
      break;
    case RFBSTATE_NORMAL:
      reader_.readMsg();
      break;
    case RFBSTATE_UNINITIALISED:
      throw new Exception("CConnection.processMsg: not initialised yet?");
    default:
      // This also catches RFBSTATE_INVALID after a failure.
      throw new Exception("CConnection.processMsg: invalid state");
    }
  }

  public void serverInit() {
    state_ = RFBSTATE_NORMAL;
    vlog.debug("initialisation done");
  }

  public CMsgReader reader() { return reader_; }
  public CMsgWriter writer() { return writer_; }
  public InStream getInStream() { return is; }
  public OutStream getOutStream() { return os; }

  public String getServerName() { return serverName; }

  public int state() { return state_; }

  // processVersionMsg()
  //   Initially, the CConnection reads the server's version, which is
  // its first message, and answers with the version to use (3.3 or 3.8
  // at most).
  //
  void processVersionMsg()
  {
    vlog.debug("reading protocol version");
    if (!cp.readVersion(is)) {
      state_ = RFBSTATE_INVALID;
      throw new Exception("reading version failed: not an RFB server?");
    }

    vlog.info("Server supports RFB protocol version "+cp.majorVersion+
              "."+cp.minorVersion);

    if (cp.beforeVersion(3,3)) {
      String msg = "Server gave unsupported RFB protocol version "+
                                   cp.majorVersion+"."+cp.minorVersion;
      vlog.error(msg);
      state_ = RFBSTATE_INVALID;
      throw new Exception(msg);
    }

    // Servers 3.3 to 3.6, or a forced 3.3, are answered as 3.3; newer than 3.8 is capped, e.g. 3.9
    // becomes 3.8; 3.7 and 3.8 are kept.
    if (useProtocol3_3 || cp.beforeVersion(3,7)) {
      cp.setVersion(3,3);
    } else if (cp.afterVersion(3,8)) {
      cp.setVersion(3,8);
    }

    cp.writeVersion(os);
    state_ = RFBSTATE_SECURITY_TYPES;

    vlog.info("Using RFB protocol version " + cp.majorVersion + "." + cp.minorVersion);
  }


  // processSecurityTypesMsg()
  //   The server has told us what security types are supported (3.7 and
  // later), and we have to choose one of them.

  void processSecurityTypesMsg()
  {
    vlog.debug("processing security types message");

    int secType = 0;

    // A 3.3 server picks the type itself and sends it as 32 bits; 0 means failure with a reason
    // string following.
    if (cp.majorVersion == 3 && cp.minorVersion == 3) {

      // legacy 3.3 server may only offer "vnc authentication" or "none"

      secType = is.readU32();
      if (secType == 0) {
        throwConnFailedException();
      } else if (secType == 1 || secType == 2) {
        int j;
        for (j = 0; j < nSecTypes; j++) {
          if (secTypes[j] == secType) break;
        }
        // A server choice the client did not register becomes 0, which ends in the "No matching"
        // exception below.
        if (j == nSecTypes) secType = 0;
      } else {
        vlog.error("Unknown 3.3 security type " + secType);
        throw new Exception("Unknown 3.3 security type");
      }

    } else {

      int nServerSecTypes = is.readU8();
      if (nServerSecTypes == 0) throwConnFailedException();

      // Read the list of secTypes

      int secTypePos = nSecTypes;
      // secTypePos is the client-list index of the current pick; starting at nSecTypes lets any
      // supported match win. With clientSecTypeOrder, a later offer replaces the pick only if it
      // sits earlier in the client list: client [2,1], server offers 1 then 2, giving 1 then 2.
      // Otherwise the server's first supported offer is kept.
      for (int i=0; i<nServerSecTypes; i++) {
        // Every offer is read even after a pick, so the whole list is consumed from the stream.
        int serverSecType = is.readU8();
        vlog.debug("Server offers security type " + SecTypes.name(serverSecType) + "(" + serverSecType + ")");

        //
        // If we haven't already chosen a secType, try this one
        //

        if (secType == 0 || clientSecTypeOrder) {

          for (int j=0; j<nSecTypes; j++) {

            //
            // but only use it if we actually support it
            //

            if (secTypes[j] == serverSecType) {
              if (j < secTypePos) {
                secType = secTypes[j];
                secTypePos = j;
              }
              break;
            }
          }

        }
      }

      // Inform the server of our decision

      if (secType != 0) {
        os.writeU8(secType);
        os.flush();
        vlog.debug("Choosing security type " + SecTypes.name(secType) + "(" + secType + ")");
      }
    }

    /* Make sure we got something which we are able to support */
    if (secType == 0) {
      state_ = RFBSTATE_INVALID;
      vlog.error("No matching security types");
      throw new Exception("No matching security types");
    }

    state_ = RFBSTATE_SECURITY;

    // The security handshake starts at once in this same call.
    security = getCSecurity(secType);
    processSecurityMsg();
  }

  // processSecurityMsg()
  //   Let the security object do the work.  On success the
  // SecurityResult message is processed next.
  //
  void processSecurityMsg()
  {
    vlog.debug("processing security message");
    int ret = security.processMsg(this);
    // 0 fails, 1 completes, 2 needs more messages and leaves state_ at RFBSTATE_SECURITY so the
    // next processMsg resumes here; case 0 never falls through because the call always throws.
    switch (ret) {
    case 0:
      throwAuthFailureException();
    case 2:
      break;
    case 1:
      state_ = RFBSTATE_SECURITY_RESULT;
      processSecurityResultMsg();
    }
  }

  // processSecurityResultMsg()
  //   The server tells us whether the RFB security handshaking was
  // successful or not.
  //
  void processSecurityResultMsg()
  {
    vlog.debug("processing security result message");
    int result;
    // Before 3.8, type 1 has no SecurityResult message, so success is assumed without reading.
    if (cp.beforeVersion(3,8) && security.getType() == 1) {
      result = 0;
    } else {
      result = is.readU32();
    }

    // 0 is success; 1, 2 and any other value all go through throwAuthFailureException.
    switch (result) {
    case 0:
      securityCompleted();
      break;
    case 1:
      vlog.debug("auth failed");
      throwAuthFailureException(); // Does not return
    case 2:
      vlog.debug("auth failed - too many tries");
      throwAuthFailureException(); // Does not return
    default:
      vlog.error("unknown security result");
      throwAuthFailureException(); // Does not return
    }
  }

  void processInitMsg() {
    vlog.debug("reading server initialisation");
    reader_.readServerInit();
  }

  // throwAuthFailureException() throws an exception which contains the
  // server's authentication failure reason, if we managed to learn it.
  //
  void throwAuthFailureException()
  {
    vlog.debug("state=" + state() + ", ver=" + cp.majorVersion + "." + cp.minorVersion);
    String reason;
    // Only 3.8 and later servers send a reason after a failed result; other states or versions,
    // such as a failure inside processSecurityMsg, use the fixed text.
    if (state() == RFBSTATE_SECURITY_RESULT && !cp.beforeVersion(3,8)) {
      reason = is.readString();
    } else {
      reason = "Authentication failure";
    }
    state_ = RFBSTATE_INVALID;
    vlog.error(reason);
    throw new AuthFailureException(reason);
  }

  void throwConnFailedException()
  {
    state_ = RFBSTATE_INVALID;
    // A reason string follows a zero count or zero type in the security types message.
    String reason = is.readString();
    throw new ConnFailedException(reason);
  }

  void securityCompleted()
  {
    state_ = RFBSTATE_INITIALISATION;
    // Built after security so they use whatever streams the security object installed through
    // setStreams.
    reader_ = new CMsgReaderV3(this, is);
    writer_ = new CMsgWriterV3(cp, os);
    vlog.debug("Authentication success!");
    authSuccess();
    // ClientInit carries the flag given to setShared.
    writer_.writeClientInit(shared);
  }

  InStream is;
  OutStream os;
  CMsgReader reader_;
  CMsgWriter writer_;
  boolean shared;
  CSecurity security;
  public static final int maxSecTypes = 8;
  int nSecTypes;
  int secTypes[];
  /**
   * Holds one of the RFBSTATE constants below.
   */
  int state_;
  String serverName;
  boolean useProtocol3_3;
  boolean clientSecTypeOrder;

  static LogWriter vlog = new LogWriter("CConnection");
  public static final int
      RFBSTATE_UNINITIALISED     = 0,
      RFBSTATE_PROTOCOL_VERSION  = 1,
      RFBSTATE_SECURITY_TYPES    = 2,
      RFBSTATE_SECURITY          = 3,
      RFBSTATE_SECURITY_RESULT   = 4,
      RFBSTATE_INITIALISATION    = 5,
      RFBSTATE_NORMAL            = 6,
      RFBSTATE_INVALID           = 7;
}
