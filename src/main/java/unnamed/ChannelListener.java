package unnamed;

/**
 * Hears a channel's epochs, once all of an epoch's packets have arrived.
 */
public interface ChannelListener {
  void onChannelReady(Channel channel);

  void handleEpoch(Channel channel, Epoch epoch);
}
