package unnamed;

import com.seltaren.foundation.utils.DataBuffer;

/**
 * Data that goes into StackLayer.push()/pull()
 */
public class Packet2 {
  /**
   * Size of the header buffer
   */
  private static final int PROTOCOL_HEADER_RESERVE = 18;

  /**
   * Default constructor
   * @param body packet's body
   */
  public Packet2(DataBuffer body) {
    this.body = body;
    // Each packet gets its own fresh 18-byte header buffer, so no two packets ever share header
    // storage.
    this.header = new DataBuffer(PROTOCOL_HEADER_RESERVE);
    this.header.setPosition(PROTOCOL_HEADER_RESERVE);
  }

  /**
   * packet's header
   */
  public DataBuffer header;

  /**
   * packet's body
   */
  public DataBuffer body;
}
