package unnamed;

/**
 * A peer that port messages are exchanged with.
 */
public interface MessagePeer {
  void sendMessage(String port, DataContainer message);

  void open(int channelNum, ParticipantListener listener);

  interface ParticipantListener {
    void dispatchToListener(int participant, String port, DataContainer message);
  }
}
