package unnamed;

/**
 * An event about a channel of the session that sends it.
 */
public class ChannelEvent extends Event {
  public Session source;
  public String state;

  public ChannelEvent(Session source, String name) {
    super(name);
    this.source = source;
  }
}
