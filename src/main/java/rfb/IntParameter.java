/*
 * A whole-number option. Text that Integer.parseInt refuses returns false and keeps the old value.
 * getDefaultStr shows the built-in value.
 */
package rfb;

public class IntParameter extends VoidParameter {

  public IntParameter(String name_, String desc_, int v) {
    super(name_, desc_);
    value = defValue = v;
  }

  public boolean setParam(String v) {
    try {
      value = Integer.parseInt(v);
    } catch (NumberFormatException e) {
      return false;
    }
    return true;
  }

  public String getDefaultStr() { return Integer.toString(defValue); }

  public int getValue() { return value; }

  private int value;
  private int defValue;
}
