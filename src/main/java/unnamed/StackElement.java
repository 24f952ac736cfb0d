package unnamed;

/**
 * A layer of a transport stack: packets are pushed up from the transport and pulled down from
 * the channels.
 */
public interface StackElement {
  void setUpper(StackElement upper);

  void setLower(StackElement lower);

  StackElement getLower();

  /**
   * Takes the packets that arrived from below.
   */
  void push(PacketQueue queue);

  /**
   * Adds the packets that are ready to go below.
   */
  void pull(PacketQueue queue);

  /**
   * Stack events: 1 retransmit, 2 quit, 3 data to send, 4-7 teardown.
   */
  void handleEvent(int eventCode);
}
