package unnamed;

/**
 * Factory class responsible for creating transport stack
 * stack and it's configuration settings.
 */
public class TransportStackFactory implements StackFactory {
  /**
   * Constructs <code>TransportFactory</code>
   * @param enabled flag passed on to the created settings
   * @param retransmit set <code>true</code> if retransmit is enabled
   * and <code>false</code> otherwise
   */
  public TransportStackFactory(boolean enabled, boolean retransmit) {
    this.enabled = enabled;

    // Without retransmit the config stays null, and TransportStack then builds no retransmit
    // layer.
    if(retransmit) {
      // These are the same values as RetransmitConfig's defaults: send window 256, receive window
      // 128, burst 10.
      this.retransmitConfig = new RetransmitConfig(256, 128, 10);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Stack2 createStack(Connection transport, ScheduleSet context)  {
    return new TransportStack(transport, this.retransmitConfig, context);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Settings2 createSettings() {
    DefaultSettings settings = new DefaultSettings();
    settings.setEnabled(enabled);

    return settings;
  }

  /**
   * Flag passed on to the created settings.
   */
  private boolean enabled;

  /**
   * Configuration settings for the retransmit mechanism
   */
  private RetransmitConfig retransmitConfig = null;
}
