package unnamed;

/**
 * One sender's current set of packet ids on a channel.
 */
public class Epoch {
  public IntSet packets;
  private int source;

  public Epoch(int source, IntSet packets) {
    this.source = source;
    this.packets = packets;
  }

  public int getSource() {
    return source;
  }
}
