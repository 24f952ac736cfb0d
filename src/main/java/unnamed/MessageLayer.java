package unnamed;

import java.io.DataOutput;
import java.util.Enumeration;

/**
 * The top of a transport stack: it carries the packets of every registered channel, each
 * behind a header with the channel's id.
 */
public class MessageLayer extends StackLayer {
  private ObjectMap channels = new ObjectMap();

  public MessageLayer(StackElement system) {
    super(4, system);
  }

  /**
   * Puts the channel under id; a null channel frees the id.
   */
  public void setChannel(StackElement channel, int id) {
    if (channel == null) {
      channels.remove(id);
    } else {
      channels.put(id, channel);
    }
  }

  /**
   * Hands each packet to the channel named in its header.
   */
  @Override
  public void push(PacketQueue queue) {
    while (!queue.isEmpty()) {
      Packet2 packet = queue.removeFirst();
      try {
        StackElement channel = (StackElement) channels.get(packet.body.readInt());
        if (channel != null) {
          PacketQueue one = new PacketQueue();
          one.add(packet);
          channel.push(one);
        }
      } catch (Exception e) {
        Logger.error("MessageLayer.push(): " + e);
        failConnection();
        return;
      }
    }
  }

  /**
   * Takes what each channel has to send and heads it with the channel's id.
   */
  @Override
  public void pull(PacketQueue queue) {
    for (Enumeration ids = channels.keys(); ids.hasMoreElements(); ) {
      IntHolder id = (IntHolder) ids.nextElement();
      PacketQueue sent = new PacketQueue();
      ((StackElement) channels.get(id)).pull(sent);
      while (!sent.isEmpty()) {
        Packet2 packet = sent.removeFirst();
        setHeader(packet, new Integer(id.value));
        queue.add(packet);
      }
    }
  }

  @Override
  protected void writeHeader(DataOutput stream, Object header) {
    try {
      stream.writeInt(((Integer) header).intValue());
    } catch (Exception e) {
      throw new SourcedException(this, "Exception Serializing Header", e);
    }
  }
}
