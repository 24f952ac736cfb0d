package unnamed;

/**
 * "anchorChanged": the participant anchoring a channel changed.
 */
public class AnchorChangedEvent extends Event {
  public int channel;
  public int anchor;

  public AnchorChangedEvent(int channel, int anchor) {
    super("anchorChanged");
    this.channel = channel;
    this.anchor = anchor;
  }
}
