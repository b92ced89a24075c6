/*
 * CConn implements this with a blocking dialog; callers pass only the buffers they want filled.
 */
package rfb;

public interface UserPasswdGetter {

  /**
   * Fills in the user name and the password; a null buffer means that item isn't wanted.
   *
   * @return false when they are not given.
   */
  boolean getUserPasswd(StringBuffer user, StringBuffer password);
}
