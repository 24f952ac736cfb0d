package unnamed;

/**
 * Represents an entry in a <code>TransportStack</code> that
 * pairs a stack element with a channel.
 */
class StackEntry {
  /**
   * A stack element
   */
  public StackElement stack;

  /**
   * A shared channel
   */
  public SharedChannel channel;

  /**
   * Queue of inbound data packets
   */
  public PacketQueue inQueue;

  /**
   * Queue of outbound data packets
   */
  public PacketQueue outQueue;

  /**
   * Constructs <code>StackEntry</code>
   */
  public StackEntry(StackElement stack, SharedChannel channel) {
    this.channel = null;
    // Each entry gets its own pair of empty queues, so entries never share inbound or outbound
    // packets.
    this.inQueue = new PacketQueue();
    this.outQueue = new PacketQueue();

    this.stack = stack;
    this.channel = channel;
  }
}
