package unnamed;

import com.seltaren.foundation.utils.DataBuffer;

import java.io.DataOutput;

/**
 * Joins a stack to its transport: once started, a push task on the stack's schedules hands each
 * frame that arrived up the stack, and each packet pulled down through it goes out as one frame,
 * its headers then its body.
 */
public class ProtocolLink extends StackLayer implements PushDriver {
  private Connection transport;
  private ScheduleSet context;
  private ConnectionOptions options;
  private boolean started;

  public ProtocolLink(StackElement system, Connection transport, ScheduleSet context) {
    super(0, system);
    this.transport = transport;
    this.context = context;
  }

  public void start(ConnectionOptions options) {
    this.options = options;
    started = true;
    context.offer(new PushTask(this));
  }

  @Override
  public boolean ready() {
    return started;
  }

  @Override
  public void push() {
    byte[] frame;
    while (started && (frame = transport.receive()) != null) {
      DataBuffer body = new DataBuffer();
      body.assign(frame, 0, frame.length);
      PacketQueue queue = new PacketQueue();
      queue.add(new Packet2(body));
      push(queue);
    }
  }

  @Override
  public void pull(PacketQueue queue) {
    super.pull(queue);
    while (!queue.isEmpty()) {
      Packet2 packet = queue.removeFirst();
      byte[] header = packet.header.toByteArray();
      int start = packet.header.getPosition();
      byte[] body = packet.body == null ? new byte[0] : packet.body.toByteArray();
      byte[] frame = new byte[header.length - start + body.length];
      System.arraycopy(header, start, frame, 0, header.length - start);
      System.arraycopy(body, 0, frame, header.length - start, body.length);
      transport.write(frame);
    }
  }

  /**
   * Teardown (4) stops the link.
   */
  @Override
  public void handleEvent(int eventCode) {
    if (eventCode == 4) {
      started = false;
    }
  }

  @Override
  protected void writeHeader(DataOutput stream, Object header) {
  }
}
