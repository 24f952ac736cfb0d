package unnamed;

import java.io.DataOutput;

/**
 * Retransmit layer configuration options.
 */
public class RetransmitConfig {
  /**
   * Constructs default configuration options
   */
  public RetransmitConfig() {
  }

  /**
   * Constructs configuration options with the
   * specified values
   * @param sendWindowSize send window size
   * @param receiveWindowSize receive window size
   * @param maxRetransmitBurst max retransmit burst size
   */
  public RetransmitConfig(int sendWindowSize, int receiveWindowSize, int maxRetransmitBurst)  {
    // Field initializers run before this body, so the values given here replace the defaults of
    // 256, 128 and 10.
    this.sendWindowSize = sendWindowSize;
    this.receiveWindowSize = receiveWindowSize;
    this.maxRetransmitBurst = maxRetransmitBurst;
  }

  /**
   * Serializes config settings to a stream.
   * @param stream stream that the settings are written to
   */
  public void writeTo(DataOutput stream) throws Exception {
    // Each value is written as a 16-bit short, so only its low 16 bits survive. The defaults 256,
    // 128 and 10 all fit.
    stream.writeShort(sendWindowSize);
    stream.writeShort(receiveWindowSize);
    stream.writeShort(maxRetransmitBurst);
  }

  /**
   * Sending window size.
   */
  public int sendWindowSize = 256;

  /**
   * Receiving window size (defaults to half the sending window size).
   */
  public int receiveWindowSize = sendWindowSize / 2;

  /**
   * With selective retransmit, maximum number of packets will be sent
   * in a burst.
   */
  public int maxRetransmitBurst = 10;
}
