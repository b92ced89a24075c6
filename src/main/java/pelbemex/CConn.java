package pelbemex;

import crypto.RSAException;

import rfb.CConnection;
import rfb.CSecurity;
import rfb.CSecurityNone;
import rfb.CSecurityRA2;

/**
 * The client's connection to one server.
 */
public class CConn extends CConnection {

  public CSecurity getCSecurity(int secType) {
    switch (secType) {
    case 1:
      return new CSecurityNone();
    case 5:
    case 6:
      try {
        return new CSecurityRA2(this, secType);
      } catch (RSAException e) {
        throw new rfb.Exception(e.getMessage());
      }
    default:
      throw new rfb.Exception("Unsupported security type " + secType);
    }
  }
}
