/*
 * Each parameter is pushed onto the head of one static list at construction, so the list runs
 * newest first. Subclasses parse text in setParam and decide whether a bare name is allowed.
 */
package rfb;

/**
 * A named parameter, linked into Configuration's list when it is made.
 */
public abstract class VoidParameter {

  public VoidParameter(String name_, String desc_) {
    name = name_;
    description = desc_;
    next = Configuration.head;
    Configuration.head = this;
  }

  public String getName() { return name; }
  public String getDescription() { return description; }

  public abstract String getDefaultStr();

  /**
   * @return false when the value is refused.
   */
  public abstract boolean setParam(String value);

  /**
   * A bare "-name"; only a parameter that takes one accepts it.
   */
  public boolean setParam() { return false; }

  VoidParameter next;
  private String name;
  private String description;
}
