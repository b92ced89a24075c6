/*
 * Keeps parameters in a singly linked list from head through each VoidParameter's next field,
 * matched by name ignoring case. setParam accepts "name=value", "-name=value", "--name=value" or a
 * bare "-name"; readAppletParams copies applet parameters whose names match.
 */
package rfb;

import java.applet.Applet;

public class Configuration {

  public static boolean setParam(String name, String value) {
    VoidParameter p = getParam(name);
    if (p == null) return false;
    return p.setParam(value);
  }

  static public boolean setParam(String config) {

    boolean hyphen = false;

    // Example: "--debug=3" becomes "debug=3", giving name "debug" and value "3"; a plain "name"
    // without '=' or hyphen returns false.
    if (config.charAt(0) == '-') {
      hyphen = true;
      if (config.charAt(1) == '-')
      config = config.substring(2);
      else
	config = config.substring(1);
    }

    int equal = config.indexOf('=');
    if (equal != -1) {
      return setParam(config.substring(0, equal),
		      config.substring(equal+1));
    }

    if (hyphen) {

      // a bare -name sets the parameter without a value

      VoidParameter p = getParam(config);
      if (p == null) return false;
      return p.setParam();

    }

    return false;
  }

  public static VoidParameter getParam(String name) {
    VoidParameter current = head;
    while (current != null) {
      // The first match in the list wins.
      if (name.equalsIgnoreCase(current.getName())) return current;
      current = current.next;
    }
    return null;
  }

  // list all parameters with their descriptions and defaults
  static public String listParams() {
    StringBuffer s = new StringBuffer();
    VoidParameter current = head;
    while (current != null) {
      String def_str = current.getDefaultStr();
      String desc = current.getDescription();
      s.append("  " + current.getName() + " - " + desc +
	       " (default=" + def_str + ")\n");
      current = current.next;
    }
    return s.toString();
  }

  public static void readAppletParams(Applet applet) {
    VoidParameter current = head;
    while (current != null) {
      String str = applet.getParameter(current.getName());
      if (str != null) current.setParam(str);
      current = current.next;
    }
  }

  public static VoidParameter head;
}
