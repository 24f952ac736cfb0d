package unnamed;

import java.io.DataOutput;

/**
 * The bottom of a transport stack. Event 3 (data to send) pulls what the layers above hold.
 */
public class ProtocolStack extends StackLayer {
  private ProtocolConfig config;
  private TransportStack stack;
  private Object initialData;
  private PacketQueue outbound = new PacketQueue();

  public ProtocolStack(ProtocolConfig config, ScheduleSet context) {
    super(0, null);
    this.config = config;
  }

  public void setTransportStack(TransportStack stack) {
    this.stack = stack;
  }

  public void setInitialData(Object initialData) {
    this.initialData = initialData;
  }

  public void initialize() {
    outbound = new PacketQueue();
  }

  /**
   * Ends the connection: the stack tears down with event 4.
   */
  public void handleQuit() {
    stack.handleOutBoundEvent(4);
  }

  @Override
  public void handleEvent(int eventCode) {
    if (eventCode == 3 && getUpper() != null) {
      getUpper().pull(outbound);
    }
  }

  @Override
  protected void writeHeader(DataOutput stream, Object header) {
  }
}
