package unnamed;

/**
 * How the protocol layer runs: enabled or passing packets through untouched.
 */
public class ProtocolConfig {
  public boolean enabled;

  public ProtocolConfig(boolean enabled) {
    this.enabled = enabled;
  }
}
