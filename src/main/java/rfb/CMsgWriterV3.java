/*
 * ClientInit is one byte, 1 to share the desktop, flushed so it leaves at once.
 */
package rfb;

import rdr.OutStream;

public class CMsgWriterV3 extends CMsgWriter {

  public CMsgWriterV3(ConnParams cp_, OutStream os_) {
    super(cp_, os_);
  }

  public void writeClientInit(boolean shared) {
    os.writeU8(shared ? 1 : 0);
    os.flush();
  }
}
