/*
 * Turns the command line into parameters and a host, connects, and feeds every server message to a
 * CConn until the input ends or an error is thrown. It then exits with 0 or 1.
 */
package pelbemex;

import java.io.IOException;
import java.net.Socket;

import rdr.EndOfStream;

import rfb.Configuration;
import rfb.SecurityRA2;

/**
 * The client program: pelbemex.Viewer [options] host[:port]
 */
public class Viewer {

  public static void main(String[] argv) {
    // Touching a parameter of each class that declares some loads it, so its options are found.
    CConn.shared.getValue();
    SecurityRA2.keyLength.getValue();

    String host = null;
    for (String arg : argv) {
      // Any argument with a leading dash or an equals sign is an option. The first other argument
      // is the host, and a second one is an error.
      if (arg.startsWith("-") || arg.indexOf('=') != -1) {
        if (!Configuration.setParam(arg)) {
          System.err.println("Unrecognised option: " + arg);
          usage();
        }
      } else if (host == null) {
        host = arg;
      } else {
        usage();
      }
    }
    if (host == null)
      usage();

    int port = 5900;
    int colon = host.indexOf(':');
    if (colon != -1) {
      try {
        // "box:5901" gives host "box" and port 5901. usage exits, so a bad port never reaches the
        // next line.
        port = Integer.parseInt(host.substring(colon + 1));
      } catch (NumberFormatException e) {
        usage();
      }
      host = host.substring(0, colon);
    }

    // AWT threads stay alive after a dialog, so the program ends through System.exit.
    try (Socket sock = new Socket(host, port)) {
      CConn cc = new CConn(sock, host);
      while (true)
        cc.processMsg();
    } catch (EndOfStream e) {
      System.out.println("Connection closed");
      System.exit(0);
    } catch (IOException | rdr.Exception e) {
      System.err.println(e.getMessage());
      System.exit(1);
    }
  }

  static void usage() {
    System.err.println("usage: pelbemex.Viewer [options] host[:port]");
    System.err.println("Options are -name=value, --name=value, name=value, or -name for a boolean:");
    System.err.print(Configuration.listParams());
    System.exit(1);
  }
}
