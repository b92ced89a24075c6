/*
 * Runs one RFB session over a socket and prints what the server sends. The constructor wires the
 * socket's streams, offers security types 5, 6 and 1, copies in the three command-line flags and
 * only then starts the protocol. From there the base class calls back here for a security object,
 * the user's password, a check of the server's key, and each server event.
 */
package pelbemex;

import java.io.IOException;
import java.net.Socket;

import crypto.RSAException;

import rdr.JavaInStream;
import rdr.JavaOutStream;

import rfb.BoolParameter;
import rfb.CConnection;
import rfb.CSecurity;
import rfb.CSecurityNone;
import rfb.CSecurityRA2;
import rfb.IdentityVerifier;
import rfb.UserPasswdGetter;

/**
 * The client's connection to one server: it prints what the server tells.
 */
public class CConn extends CConnection implements UserPasswdGetter {

  /**
   * These are built when the class loads and register themselves with Configuration, so their
   * option names exist only once CConn is loaded.
   */
  public static BoolParameter shared =
      new BoolParameter("Shared", "Ask the server to share the desktop with other clients", false);
  public static BoolParameter protocol3_3 =
      new BoolParameter("Protocol3.3", "Use RFB protocol version 3.3", false);
  public static BoolParameter clientSecTypeOrder =
      new BoolParameter("ClientSecTypeOrder", "Choose the security type by the client's preference", false);

  public CConn(Socket sock, String serverName) throws IOException {
    setServerName(serverName);
    setStreams(new JavaInStream(sock.getInputStream()), new JavaOutStream(sock.getOutputStream()));
    initSecTypes();
    // SecTypes names 5, 6 and 1 RA2, RA2ne and None.
    addSecType(5);
    addSecType(6);
    addSecType(1);
    setShared(shared.getValue());
    setProtocol3_3(protocol3_3.getValue());
    setClientSecTypeOrder(clientSecTypeOrder.getValue());
    initialiseProtocol();
  }

  public CSecurity getCSecurity(int secType) {
    switch (secType) {
    case 1:
      return new CSecurityNone();
    case 5:
    case 6:
      try {
        // Both RA2 types use one class, told apart by secType. An RSAException becomes the
        // unchecked rfb.Exception, which Viewer's catch takes.
        return new CSecurityRA2(this, secType);
      } catch (RSAException e) {
        throw new rfb.Exception(e.getMessage());
      }
    default:
      throw new rfb.Exception("Unsupported security type " + secType);
    }
  }

  /**
   * The user confirms the server's key in ConfirmDialog.
   */
  public IdentityVerifier getIdentityVerifier() {
    // A confirmed ConfirmDialog counts as a match for the server's name and key hash; anything
    // else counts as a mismatch.
    return (serverName, publicKeyHash) -> new ConfirmDialog(true, serverName, publicKeyHash).confirm()
        ? IdentityVerifier.IdMatch : IdentityVerifier.IdMismatch;
  }

  public boolean getUserPasswd(StringBuffer user, StringBuffer password) {
    // The dialog shows only the wanted fields. The buffers are appended to only after Enter in the
    // last field; closing the window returns false and leaves them as they were.
    PasswdDialog dialog = new PasswdDialog(user != null, password != null);
    if (!dialog.showDialog())
      return false;
    if (user != null)
      user.append(dialog.userField.getText());
    if (password != null)
      password.append(dialog.passwdField.getText());
    return true;
  }

  public void authSuccess() {
    System.out.println("Security: " + getCurrentCSecurity().description());
  }

  public void serverInit() {
    super.serverInit();
    System.out.println("Desktop: " + cp.name + ", " + cp.width + "x" + cp.height);
  }

  public void bell() {
    System.out.println("Bell");
  }

  public void serverCutText(String text) {
    System.out.println("Server cut text: " + text);
  }
}
