/*
 * Keeps a session-wide channel subscription alive and delivers its messages. The constructor calls
 * start at once. If openChannel throws, a timer is armed, and its onTimeout clears the timer and
 * calls start again, so attempts repeat until the channel opens or stop is called. sendMessage
 * frames each message as a length-prefixed byte block in a single-element payload. handleEpoch
 * filters each sender's packets through the received map, so a packet id reaches the listener at
 * most once until stop clears the map, and it decodes them from the same framing.
 */
package unnamed;

import com.seltaren.foundation.utils.DataBuffer;

import java.util.Vector;

/**
 * A public channel of the session (anchored at no one, open to all). start() opens it, and while
 * it is not open yet a timer retries every retryMs; each sender's new packets reach the listener
 * as containers.
 */
public class RetryingSubscription implements ChannelManager, ChannelListener, TimerCallback {
  private Session session;
  private int channelNumber;
  private ChannelManager.ChannelListener listener;
  private JsonCodec factory;
  private Channel channel;
  private TimerTask2 retryTimer;
  private int retryMs;
  /**
   * Maps each sender id to the IntSet of packet ids already handed on; stop clears it.
   */
  private ObjectMap received = new ObjectMap();

  public RetryingSubscription(Session session, int channelNumber, int retryMs,
                              ChannelManager.ChannelListener listener, JsonCodec factory) {
    this.session = session;
    this.channelNumber = channelNumber;
    this.listener = listener;
    this.factory = factory;
    this.retryMs = retryMs;
    start();
  }

  @Override
  public synchronized void start() {
    if (channel == null) {
      try {
        channel = session.openChannel(0, channelNumber, 0);
        channel.setListener(this);
      } catch (RuntimeException e) {
        Logger.warn("RetryingSubscription: channel " + channelNumber + " not open yet: " + e);
        // Only one retry timer exists at a time, so repeated failures while one is pending do not
        // stack timers.
        if (retryTimer == null) {
          retryTimer = new TimerTask2(this, retryMs, session.getSchedules());
          retryTimer.setTimeout(retryMs, true);
          retryTimer.start();
        }
      }
    }
  }

  @Override
  public void onTimeout() {
    // The timer reference is cleared under the lock before start runs, so a start that fails again
    // can arm a fresh timer.
    synchronized (this) {
      retryTimer = null;
    }
    start();
  }

  @Override
  public synchronized void stop() {
    if (retryTimer != null) {
      retryTimer.cancel2();
      retryTimer = null;
    }
    if (channel != null) {
      channel.close();
      channel = null;
    }
    received.clear();
  }

  @Override
  public void close() {
    stop();
  }

  @Override
  public synchronized void sendMessage(DataContainer message) {
    try {
      DataBuffer data = new DataBuffer();
      byte[] bytes = message.toBytes();
      // The length prefix lets handleEpoch read back exactly this many bytes.
      data.writeInt(bytes.length);
      data.write(bytes);
      Vector payload = new Vector();
      payload.addElement(data);
      // Any failure here, including sending while no channel is open, surfaces as a
      // SourcedException naming this subscription.
      channel.send(payload);
    } catch (Exception e) {
      throw new SourcedException(this, "sendMessage() channel " + channelNumber, e);
    }
  }

  @Override
  public void onChannelReady(Channel channel) {
  }

  /**
   * Hands on each packet of the epoch that this subscription has not handed on before.
   */
  @Override
  public void handleEpoch(Channel channel, Epoch epoch) {
    IntSet seen = (IntSet) received.get(epoch.getSource());
    if (seen == null) {
      seen = new IntSet();
      received.put(epoch.getSource(), seen);
    }
    // New ids are recorded as seen before any is decoded, so a packet that fails to decode is not
    // offered again by a later epoch.
    IntSet added = epoch.packets.minus(seen);
    for (IntSet.IntSetIterator it = added.iterator(); it.hasNext(); ) {
      seen.add(it.next());
    }
    for (IntSet.IntSetIterator it = added.iterator(); it.hasNext(); ) {
      try {
        DataBuffer data = channel.getPacket(epoch.getSource(), it.next()).data;
        // Reads the length prefix written by sendMessage, then exactly that many bytes.
        byte[] bytes = new byte[data.readInt()];
        data.readFully(bytes, 0, bytes.length);
        DataContainer message = new DataContainer(factory);
        message.load(bytes);
        listener.onPublicAnswer(epoch.getSource(), channelNumber, message);
      } catch (Exception e) {
        // A bad packet is logged and skipped, and the rest of the epoch still reaches the
        // listener.
        Logger.error("RetryingSubscription.handleEpoch() channel " + channelNumber + ": " + e);
      }
    }
  }
}
