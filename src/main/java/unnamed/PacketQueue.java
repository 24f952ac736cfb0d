package unnamed;

import com.seltaren.foundation.utils.DataBuffer;

import java.util.Vector;

/**
 * <code>PacketQueue</code> represents a queue of packets
 */
public class PacketQueue {
  /**
   * Constructs an empty queue
   */
  public PacketQueue() {
    items = new Vector();
  }

  /**
   * Adds packet into a queue
   * @param packet packet to add
   */
  public void add(Packet2 packet) {
    items.addElement(packet);
  }

  /**
   * Retrieves packet from a queue based on the specified position
   * in the queue.
   * @param idx position in the queue
   * @return a packet or <code>null</code>
   */
  public Packet2 get(int idx) {
    // An index at or past the end returns null instead of throwing; a negative index is not caught
    // by this check.
    return (items.size() > idx) ? (Packet2)items.elementAt(idx) : null;
  }

  /**
   * Retrieves the first packet in the queue without
   * removing it from the queue.
   * @return a packet or <code>null</code> if the queue is empty
   */
  public Packet2 first() {
    return items.isEmpty() ? null : (Packet2)items.firstElement();
  }

  /**
   * Removes the first packet from the queue and returns it.
   * @return a removed packet or <code>null</code> if the
   * queue is empty
   */
  public Packet2 removeFirst() {
    Packet2 result = null;

    if(!items.isEmpty()) {
      result = (Packet2)items.firstElement();
      // Removing index 0 shifts every remaining packet down one slot, so each call costs time in
      // proportion to the queue length.
      items.removeElementAt(0);
    }

    return result;
  }

  /**
   * Checks if the queue is empty
   * @return <code>true</code> if the queue is empty
   * and <code>false</code> otherwise
   */
  public boolean isEmpty() {
    return items.isEmpty();
  }

  /**
   * Gets the number of packets in the queue.
   * @return number of packets in the queue.
   */
  public int size() {
    return items.size();
  }

  /**
   * Computes the total length of the queue by adding up
   * the number of bytes in each packet's body.
   * @return total length of the queue.
   */
  public int getTotalLength() {
    int result = 0;

    for(int i = 0; i < items.size(); i++) {
      DataBuffer body = ((Packet2)items.elementAt(i)).body;

      // Packets with a null body, such as the header-only NULL packets built by RetransmitStack,
      // add nothing to the total.
      if(body != null) {
        result += body.getSize();
      }
    }

    return result;
  }

  /**
   * A collection of packets.
   */
  private Vector items;
}
