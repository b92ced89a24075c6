/*
 * Parses ServerInit into cp before telling the handler. It then reads one message per readMsg
 * call, knowing only Bell and ServerCutText; any other type throws.
 */
package rfb;

import rdr.InStream;

public class CMsgReaderV3 extends CMsgReader {

  public CMsgReaderV3(CMsgHandler handler_, InStream is_) {
    super(handler_, is_);
  }

  public void readServerInit() {
    handler.cp.width = is.readU16();
    handler.cp.height = is.readU16();
    // This client sets no pixel format of its own, so the server's is not needed.
    is.readBytes(new byte[16], 0, 16);
    handler.cp.name = is.readString();
    handler.serverInit();
  }

  public void readMsg() {
    int msgType = is.readU8();
    switch (msgType) {
    case msgTypeBell:
      handler.bell();
      break;
    case msgTypeServerCutText:
      // Three padding bytes come before the text's u32 length.
      is.readBytes(new byte[3], 0, 3);
      handler.serverCutText(is.readString());
      break;
    default:
      throw new Exception("unknown message type " + msgType);
    }
  }

  static final int msgTypeBell = 2;
  static final int msgTypeServerCutText = 3;
}
