/*
 * Debug, info and error lines look the same and none are filtered; the name tags each line.
 */
package rfb;

/**
 * Writes one line "name: text" on System.err for each message.
 */
public class LogWriter {

  public LogWriter(String name_) { name = name_; }

  public void debug(String s) { write(s); }
  public void info(String s) { write(s); }
  public void error(String s) { write(s); }

  private void write(String s) { System.err.println(name + ": " + s); }

  private String name;
}
