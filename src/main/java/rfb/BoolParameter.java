/*
 * A yes-or-no option. Its words are compared without case; 1 and 0 are compared exactly. An
 * unknown word returns false and keeps the value. getDefaultStr shows the built-in value as 1 or
 * 0, even after a change.
 */
package rfb;

public class BoolParameter extends VoidParameter {

  public BoolParameter(String name_, String desc_, boolean v) {
    super(name_, desc_);
    value = defValue = v;
  }

  /**
   * Takes 1/0, true/false, yes/no and on/off.
   */
  public boolean setParam(String v) {
    if (v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on"))
      value = true;
    else if (v.equals("0") || v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equalsIgnoreCase("off"))
      value = false;
    else
      return false;
    return true;
  }

  /**
   * A bare "-name" sets it.
   */
  public boolean setParam() {
    value = true;
    return true;
  }

  public String getDefaultStr() { return defValue ? "1" : "0"; }

  public boolean getValue() { return value; }

  private boolean value;
  private boolean defValue;
}
