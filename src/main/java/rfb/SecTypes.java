/*
 * Gives security type numbers names for messages; unknown numbers get a placeholder.
 */
package rfb;

public class SecTypes {

  public static String name(int num) {
    switch (num) {
    case 1: return "None";
    case 2: return "VncAuth";
    case 5: return "RA2";
    case 6: return "RA2ne";
    default: return "[unknown secType]";
    }
  }
}
