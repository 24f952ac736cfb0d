package unnamed;

/**
 * The transport under a stack: it carries whole frames and hears the stack's teardown events
 * (4-7).
 */
public interface Connection {
  void handleStackEvent(int eventCode);

  /**
   * The next frame that has arrived, or null.
   */
  byte[] receive();

  void write(byte[] frame);
}
