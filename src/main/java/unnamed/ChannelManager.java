package unnamed;

/**
 * A subscription to a public channel that everyone in the session may send to.
 */
public interface ChannelManager {
  void start();

  void stop();

  void close();

  void sendMessage(DataContainer message);

  interface ChannelListener {
    void onPublicAnswer(int senderId, int channelNumber, DataContainer message);
  }
}
