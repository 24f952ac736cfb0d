package unnamed;

/**
 * "joinFailed": the server refused the join; reason is the server's error code.
 */
public class JoinFailedEvent extends Event {
  public String currentState;
  public int reason;

  public JoinFailedEvent(String currentState, int reason) {
    super("joinFailed");
    this.currentState = currentState;
    this.reason = reason;
  }
}
