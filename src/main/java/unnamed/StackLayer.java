package unnamed;

import java.io.DataOutput;

/**
 * A stack element that puts a header of headerSize bytes in front of the headers of the layers
 * above it; by default packets pass through both ways.
 */
public abstract class StackLayer implements StackElement {
  private int headerSize;
  private StackElement system;
  private StackElement upper;
  private StackElement lower;

  /**
   * @param system the stack this layer belongs to, told of the layer's events
   */
  public StackLayer(int headerSize, StackElement system) {
    this.headerSize = headerSize;
    this.system = system;
  }

  public StackElement getUpper() {
    return upper;
  }

  @Override
  public void setUpper(StackElement upper) {
    this.upper = upper;
  }

  @Override
  public StackElement getLower() {
    return lower;
  }

  @Override
  public void setLower(StackElement lower) {
    this.lower = lower;
  }

  @Override
  public void push(PacketQueue queue) {
    if (upper != null) {
      upper.push(queue);
    }
  }

  @Override
  public void pull(PacketQueue queue) {
    if (upper != null) {
      upper.pull(queue);
    }
  }

  @Override
  public void handleEvent(int eventCode) {
  }

  /**
   * Tells the stack that this layer has packets to send (event 3).
   */
  protected void requestPull() {
    raise(3);
  }

  /**
   * Tells the stack that the connection must end (event 5).
   */
  protected void failConnection() {
    raise(5);
  }

  private void raise(int eventCode) {
    if (system instanceof Stack2) {
      ((Stack2) system).handleOutBoundEvent(eventCode);
    } else if (system != null) {
      system.handleEvent(eventCode);
    }
  }

  /**
   * Writes this layer's header just in front of the packet's current header position and leaves
   * the position at its start.
   */
  protected void setHeader(Packet2 packet, Object header) {
    int start = packet.header.getPosition() - headerSize;
    packet.header.setPosition(start);
    writeHeader(packet.header, header);
    packet.header.setPosition(start);
  }

  protected abstract void writeHeader(DataOutput stream, Object header);
}
