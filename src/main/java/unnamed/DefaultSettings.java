/*
 * getProtocolConfig builds a new ProtocolConfig from enabled as it is at that call; enabled is
 * false until setEnabled.
 */
package unnamed;

public class DefaultSettings implements Settings2 {
  private boolean enabled;

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public ProtocolConfig getProtocolConfig() {
    return new ProtocolConfig(enabled);
  }
}
