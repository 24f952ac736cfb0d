package unnamed;

import com.seltaren.foundation.utils.DataBuffer;

import java.util.Vector;

/**
 * A session channel: a number anchored at one participant. Each sender on it publishes epochs,
 * each naming the set of its packets that currently stand.
 */
public interface Channel {
  void setListener(ChannelListener listener);

  void close();

  Packet getPacket(int source, int packetId);

  String getName();

  int getNumber();

  Epoch newEpoch();

  Packet createPacket(Epoch epoch, DataBuffer data);

  void sendEpoch(Epoch epoch);

  void sendPacket(Packet packet);

  /**
   * Sends the buffers as the packets of a new epoch.
   */
  void send(Vector payload);
}
