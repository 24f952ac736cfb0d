package unnamed;

/**
 * Carries private messages to named ports of other participants.
 */
public interface MessageRouter {
  void open();

  void close();

  void registerListener(String port, PortListener listener);

  void deliverMessage(int participant, String port, DataContainer message);

  interface PortListener {
    void onPortMessage(int senderId, String port, DataContainer message);
  }
}
