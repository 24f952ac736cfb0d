/*
 * Runs one participant's session connection. connect opens a TLS socket, builds a transport stack
 * whose channel 0 is a SessionLink, queues a join op and starts a reader thread that fills inbox.
 * The stack drains inbox through receive, and arriving frames reach SessionLink.push, which parses
 * the JSON and calls dispatch. dispatch updates the join state, routes epoch and packet frames to
 * the SessionChannel under their anchor and channel, or fires a named event. Outgoing ops take the
 * reverse path: send queues a packet in the link's outbox, event 3 makes the stack pull it, and
 * write puts it on the socket.
 */
package unnamed;

import android.util.Base64;

import com.seltaren.foundation.utils.DataBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A participant's connection to one meeting session on a meeting server, over TLS.
 * <p>
 * Each frame, both ways, is a 4-byte big-endian length, the retransmit header, the channel id 0
 * and a UTF-8 JSON object; the client's objects name an "op", the server's an "ev" (see the README
 * for the list). The frames travel through a TransportStack with retransmit. The stack runs on the session's schedules, which the connector's PollingLoop
 * runs; the listeners hear the frames there.
 */
public abstract class Session implements Connection {
  /**
   * Used both to encode outgoing JSON and to decode incoming frames.
   */
  private static final Charset UTF8 = Charset.forName("UTF-8");

  private ScheduleSet schedules;
  /**
   * One listener list per event name; fire copies a list under the monitor before calling anyone
   * on it.
   */
  private Hashtable<String, Vector<TypedListener>> eventListeners = new Hashtable<String, Vector<TypedListener>>();
  /**
   * Replaced on each connect, while each reader thread keeps the Vector it was started with, so
   * frames from an older socket land in a list receive no longer reads.
   */
  private Vector<byte[]> inbox = new Vector<byte[]>();
  /**
   * Keyed by "anchor:number", the same key dispatch builds from epoch and packet frames.
   */
  private Hashtable<String, SessionChannel> channels = new Hashtable<String, SessionChannel>();
  private SessionParams params;
  private Socket socket;
  private DataOutputStream out;
  private String state = "IDLE";
  private int participantId;
  private int connectionId;
  /**
   * Server clock minus local clock, taken when the joined event arrives; getServerTime adds it
   * back.
   */
  private long serverTimeOffset;
  private Stack2 stack;
  private SessionLink link;

  public Session(ScheduleSet schedules) {
    this.schedules = schedules;
  }

  /**
   * Lets RetryingSubscription arm its retry timer on the same schedules the stack runs on.
   */
  ScheduleSet getSchedules() {
    return schedules;
  }

  /**
   * A listener added twice is called twice per event, and removeEventListener removes only one
   * occurrence.
   */
  public synchronized void addEventListener(String name, TypedListener listener) {
    Vector<TypedListener> listeners = eventListeners.get(name);
    if (listeners == null) {
      listeners = new Vector<TypedListener>();
      eventListeners.put(name, listeners);
    }
    listeners.addElement(listener);
  }

  public synchronized void removeEventListener(String name, TypedListener listener) {
    Vector<TypedListener> listeners = eventListeners.get(name);
    if (listeners != null) {
      listeners.removeElement(listener);
    }
  }

  /**
   * "IDLE" before the first join, "CONNECTING", "JOINED", then "DISCONNECTED" once the
   * connection is lost or left.
   */
  public String getState() {
    return state;
  }

  public int getParticipantId() {
    return participantId;
  }

  public int getConnectionId() {
    return connectionId;
  }

  /**
   * The server's clock, in milliseconds.
   */
  public long getServerTime() {
    // If joined reported serverTime 10,500 while the local clock read 10,000, the offset is 500,
    // so a later local reading of 20,000 gives 20,500.
    return System.currentTimeMillis() + serverTimeOffset;
  }

  public long getTime() {
    return getServerTime();
  }

  /**
   * The server's clock, in seconds.
   */
  public double getTimestamp() {
    // For example, 5,250 ms becomes 5.25.
    return getServerTime() / 1000.0;
  }

  public void joinSession(SessionParams params) {
    this.params = params;
    // connect runs on the calling thread and waits for the TLS socket; failures arrive as a
    // joinFailed event rather than an exception.
    connect();
  }

  /**
   * Connects again with the parameters of the last join.
   */
  public void sendTransport(TransportType transport) {
    // The transport is changed in the shared params object, so it also holds for later reconnects.
    params.transport = transport;
    connect();
  }

  public void leave() {
    // Only queues the op; the connection is torn down later, by dispatch or by the reader's end.
    send(op("leave"));
  }

  private void connect() {
    // The previous stack and socket are torn down under the schedules' lock, the same lock that
    // send and the stack setup below use.
    synchronized (schedules.getLock()) {
      closeSocket();
    }
    // Set after the teardown, since closeSocket always leaves the state DISCONNECTED.
    state = "CONNECTING";
    try {
      // Only the first server of the first group is tried.
      ServerAddress server = params.serverGroups[0].servers[0];
      // Opened outside the lock, so a slow handshake does not hold the schedules.
      final Socket s = SslSocketFactoryHolder.getFactory().createSocket(server.host, server.port);
      synchronized (schedules.getLock()) {
        socket = s;
        out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        // A fresh inbox for this connection, captured below by its reader thread.
        inbox = new Vector<byte[]>();
        // The stack gets its settings and wiring before the link is registered and connect is
        // called on it.
        StackFactory factory = new TransportStackFactory(true, true);
        stack = factory.createStack(this, schedules);
        stack.setSettings(factory.createSettings());
        stack.wire();
        link = new SessionLink();
        stack.registerChannel(link);
        stack.connect(new ConnectionOptions());
      }
      JSONObject join = op("join");
      join.put("sessionId", params.sessionId);
      // A participant id kept from an earlier joined event is reused on reconnect; before the
      // first join the group's id is sent.
      join.put("participantId", participantId != 0 ? participantId : params.serverGroups[0].participantId);
      join.put("role", params.participantRole);
      join.put("groupFlags", params.groupFlags);
      join.put("trackingId", params.trackingId);
      join.put("transport", params.transport.type);
      // Any failure up to this point closes the socket and fires joinFailed with reason 0.
      send(join);
      // Captured in a final local because the next connect replaces the inbox field.
      final Vector<byte[]> frames = inbox;
      new Thread("SessionReader") {
        @Override
        public void run() {
          read(s, frames);
        }
      }.start();
    } catch (Exception e) {
      Logger.error("Session.connect(): " + e);
      synchronized (schedules.getLock()) {
        closeSocket();
      }
      // state is DISCONNECTED here, because closeSocket has just run.
      fire(new JoinFailedEvent(state, 0));
    }
  }

  /**
   * Queues each frame that arrives for the stack, then an empty frame for the end.
   */
  private void read(Socket s, Vector<byte[]> frames) {
    // Each frame is read as a length and then that many bytes; any exception, including the socket
    // being closed, ends the loop.
    try {
      DataInputStream in = new DataInputStream(s.getInputStream());
      while (true) {
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        frames.addElement(frame);
      }
    } catch (Exception e) {
      Logger.debug("Session reader ends: " + e);
    }
    // The empty entry is the end marker that receive recognizes by its zero length.
    frames.addElement(new byte[0]);
  }

  /**
   * The next frame that arrived, or null. At the end of the connection the listeners hear of its
   * loss, unless the session left or was closed.
   */
  @Override
  public byte[] receive() {
    // Returns at once with null when nothing is queued, which ends the link's push loop until more
    // frames arrive.
    if (inbox.isEmpty()) {
      return null;
    }
    byte[] frame = inbox.remove(0);
    if (frame.length > 0) {
      return frame;
    }
    // If the socket dropped while the session was still joined, this closes the stack and fires
    // connectionLost once; the marker is consumed, so later calls return null.
    if (!state.equals("DISCONNECTED")) {
      closeSocket();
      fire(new Event("connectionLost"));
    }
    return null;
  }

  @Override
  public synchronized void write(byte[] frame) {
    // Once closeSocket has cleared out, frames the stack still emits are dropped silently.
    if (out == null) {
      return;
    }
    try {
      // The same length-then-bytes format that read expects, flushed after every frame.
      out.writeInt(frame.length);
      out.write(frame);
      out.flush();
    } catch (IOException e) {
      Logger.error("Session.write(): " + e);
    }
  }

  /**
   * A failed stack ends the connection; the reader then reports its loss.
   */
  @Override
  public void handleStackEvent(int eventCode) {
    // Closes only the socket and leaves state and stack alone, whatever the event code.
    try {
      synchronized (this) {
        if (socket != null) {
          socket.close();
        }
      }
    } catch (IOException e) {
      Logger.debug("Session.handleStackEvent(): " + e);
    }
  }

  /**
   * Sends one frame through the stack; an unconnected session throws IllegalStateException.
   */
  protected void send(JSONObject frame) {
    // Queuing and raising the event happen under the schedules' lock, which keeps them apart from
    // the stack setup in connect.
    synchronized (schedules.getLock()) {
      if (out == null) {
        throw new IllegalStateException("Session not connected");
      }
      try {
        DataBuffer body = new DataBuffer();
        body.write(frame.toString().getBytes(UTF8));
        // The packet waits in the link's outbox until event 3, data to send, makes the stack pull
        // it through SessionLink.pull.
        link.outbox.add(new Packet2(body));
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      stack.handleOutBoundEvent(3);
    }
  }

  /**
   * Rethrows the checked JSONException unchecked, so op can be used inside expressions.
   */
  protected static JSONObject op(String name) {
    try {
      return new JSONObject().put("op", name);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Called from SessionLink.push with the frame's ev field as name. A missing required field
   * throws JSONException, which push logs before going on with the next frame.
   */
  protected void dispatch(String name, JSONObject frame) throws JSONException {
    if (name.equals("joined")) {
      participantId = frame.getInt("participantId");
      connectionId = frame.getInt("connectionId");
      // If serverTime is 10,000 and the local clock reads 9,700, the offset is 300.
      serverTimeOffset = frame.getLong("serverTime") - System.currentTimeMillis();
      state = "JOINED";
      fire(new Event(name));
    } else if (name.equals("joinFailed")) {
      // Teardown comes before the event, so joinFailed listeners already see the session
      // DISCONNECTED.
      closeSocket();
      fire(new JoinFailedEvent(state, frame.optInt("reason")));
    } else if (name.equals("leftSession") || name.equals("sessionShutdown") || name.equals("dismissed")) {
      closeSocket();
      fire(new Event(name));
    } else if (name.equals("groupMembers")) {
      fire(new GroupMembersEvent(frame.optString("name"), frame.getInt("groupType"), toIntSet(frame.getJSONArray("members"))));
    } else if (name.equals("participantStatus")) {
      ObjectMap statuses = new ObjectMap();
      JSONArray list = frame.getJSONArray("statuses");
      for (int i = 0; i < list.length(); i++) {
        JSONObject s = list.getJSONObject(i);
        // Statuses are keyed by participant id, and each entry needs present, active and role.
        statuses.put(s.getInt("id"), new ParticipantStatus(s.getBoolean("present"), s.getBoolean("active"), s.getInt("role")));
      }
      fire(new ParticipantStatusEvent(frame.optString("detail"), statuses, state));
    } else if (name.equals("anchorChanged")) {
      fire(new AnchorChangedEvent(frame.getInt("channel"), frame.getInt("anchor")));
    } else if (name.equals("channelAdvertised")) {
      ChannelAdvertisedEvent advertised = new ChannelAdvertisedEvent(this, frame.getInt("anchor"), frame.getInt("channel"), frame.getInt("flags"));
      // The state field is optional; when it is absent, optString yields an empty string.
      advertised.state = frame.optString("state");
      fire(advertised);
    } else if (name.equals("object")) {
      // A missing or non-object value becomes null, which ObjectEvent reads as a removal.
      JSONObject value = frame.optJSONObject("value");
      fire(new ObjectEvent(frame.getInt("space"), frame.getString("name"), frame.getInt("owner"), value));
    } else if (name.equals("objectsReady")) {
      // Shares the sharedObject event name, so listeners tell this marker apart by its null name.
      fire(new ObjectEvent(frame.getInt("space"), null, 0, null));
    } else if (name.equals("epoch") || name.equals("packet")) {
      // Frames for a channel that is not open here, or already closed, are dropped.
      SessionChannel channel = channels.get(frame.getInt("anchor") + ":" + frame.getInt("channel"));
      if (channel != null) {
        channel.receive(name, frame);
      }
    } else {
      // Any other event name is fired bare, so listeners registered under that name receive it.
      fire(new Event(name));
    }
  }

  private void closeSocket() {
    // The state is set even when nothing is open, and a repeated call closes nothing further.
    state = "DISCONNECTED";
    if (stack != null) {
      // With out cleared below, later send calls throw IllegalStateException instead of reaching
      // the closed stack.
      stack.close();
      stack = null;
    }
    synchronized (this) {
      out = null;
      try {
        if (socket != null) {
          socket.close();
        }
      } catch (IOException e) {
        Logger.debug("Session.closeSocket(): " + e);
      }
      socket = null;
    }
  }

  /**
   * Listeners are copied under the monitor and called outside it, so a handler can register,
   * remove or send without this session's monitor held.
   */
  protected void fire(Event event) {
    Object[] listeners;
    synchronized (this) {
      Vector<TypedListener> registered = eventListeners.get(event.getName());
      if (registered == null) {
        return;
      }
      listeners = registered.toArray();
    }
    for (Object listener : listeners) {
      ((TypedListener) listener).handle(event);
    }
  }

  /**
   * A null array gives an empty set.
   */
  static IntSet toIntSet(JSONArray array) throws JSONException {
    IntSet set = new IntSet();
    for (int i = 0; array != null && i < array.length(); i++) {
      set.add(array.getInt(i));
    }
    return set;
  }

  static JSONArray toArray(IntSet set) {
    JSONArray array = new JSONArray();
    for (IntSet.IntSetIterator it = set.iterator(); it.hasNext(); ) {
      array.put(it.next());
    }
    return array;
  }

  /**
   * Every group op carries its target, whether a channel, group or participant, under the key id.
   */
  private JSONObject groupOp(String name, int id) {
    JSONObject frame = op(name);
    try {
      frame.put("id", id);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    return frame;
  }

  /**
   * Sets which groups may use a channel: flags and the receiving groups.
   */
  public void setGroupMembership(int channel, int flags, IntSet receivers) {
    try {
      // Sends flags where the other overload sends a set of senders; both send setGroupMembership.
      send(groupOp("setGroupMembership", channel).put("flags", flags).put("receivers", toArray(receivers)));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Sets which groups may send on a channel and which receive it.
   */
  public void setGroupMembership(int channel, IntSet senders, IntSet receivers) {
    try {
      send(groupOp("setGroupMembership", channel).put("senders", toArray(senders)).put("receivers", toArray(receivers)));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Replaces the members of a group (5: the presenter).
   */
  public void updateGroup(int group, IntSet members) {
    try {
      send(groupOp("updateGroup", group).put("members", toArray(members)));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public void removeParticipant(int participant) {
    send(groupOp("removeParticipant", participant));
  }

  /**
   * Gives a participant a role (273 organizer).
   */
  public void setParticipantFlag(int participant, int role) {
    try {
      send(groupOp("setRole", participant).put("role", role));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Opens the channel that anchor holds under number; anchor 0 is a channel of the whole session.
   */
  public Channel openChannel(int anchor, int number, int flags) {
    return open(anchor, number, flags, null);
  }

  /**
   * Opens this participant's own channel; a non-null acl limits who receives it.
   */
  public Channel openChannel(int number, int flags, IntSet acl) {
    // No acl key is sent when acl is null; the anchor is participantId, which stays 0 until a
    // joined event sets it.
    return open(participantId, number, flags, acl);
  }

  private Channel open(int anchor, int number, int flags, IntSet acl) {
    SessionChannel channel = new SessionChannel(anchor, number);
    try {
      JSONObject frame = op("open").put("anchor", anchor).put("channel", number).put("flags", flags);
      if (acl != null) {
        frame.put("acl", toArray(acl));
      }
      // Registered before the open op goes out, so epoch and packet frames answering it find the
      // channel.
      channels.put(channel.key, channel);
      send(frame);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    return channel;
  }

  /**
   * Publishes an object of the session's store (space), or removes it when value is null.
   */
  void publishObject(int space, String name, int owner, JSONObject value) {
    try {
      // JSONObject.NULL keeps the value key present, which receivers read as a removal.
      send(op("publish").put("space", space).put("name", name).put("owner", owner).put("value", value == null ? JSONObject.NULL : value));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Asks for every object of the space, then for each change to it.
   */
  void subscribeObjects(int space) {
    try {
      send(op("subscribe").put("space", space));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * "sharedObject": an object of the session's store was published (value) or removed (null
   * value); with a null name, the space's current objects have all been sent.
   */
  static class ObjectEvent extends Event {
    int space;
    String objectName;
    int owner;
    JSONObject value;

    ObjectEvent(int space, String objectName, int owner, JSONObject value) {
      super("sharedObject");
      this.space = space;
      this.objectName = objectName;
      this.owner = owner;
      this.value = value;
    }
  }

  /**
   * A channel as this participant sees it: the packets and the latest epoch of each sender. An
   * epoch reaches the listener once all of its packets have arrived.
   */
  class SessionChannel implements Channel {
    /**
     * Serves as the lookup key in channels and as the channel's name.
     */
    final String key;
    private int anchor;
    private int number;
    private ChannelListener listener;
    /**
     * Packet ids start at 1 and keep growing on this channel across all the epochs sent on it.
     */
    private int nextPacketId = 1;
    /**
     * Both maps are keyed by "source:packetId" and keep packets after their epoch is delivered, so
     * getPacket can still serve them.
     */
    private Hashtable<String, byte[]> packets = new Hashtable<String, byte[]>();
    private Hashtable<String, Integer> types = new Hashtable<String, Integer>();
    /**
     * For each sender, the latest announced epoch not yet delivered; a newer epoch frame replaces
     * an older one.
     */
    private ObjectMap pending = new ObjectMap();

    SessionChannel(int anchor, int number) {
      this.anchor = anchor;
      this.number = number;
      this.key = anchor + ":" + number;
    }

    @Override
    public void setListener(ChannelListener listener) {
      this.listener = listener;
      if (listener != null) {
        // The listener hears onChannelReady at once; with a null listener, complete epochs are not
        // handed on.
        listener.onChannelReady(this);
      }
    }

    @Override
    public void close() {
      // Removed locally first, so later frames for this channel are dropped even if the close op
      // cannot be sent.
      channels.remove(key);
      try {
        Session.this.send(op("close").put("anchor", anchor).put("channel", number));
      } catch (Exception e) {
        Logger.debug("SessionChannel.close(): " + e);
      }
    }

    @Override
    public Packet getPacket(int source, int packetId) {
      byte[] bytes = packets.get(source + ":" + packetId);
      if (bytes == null) {
        return null;
      }
      DataBuffer data = new DataBuffer();
      data.assign(bytes, 0, bytes.length);
      Integer type = types.get(source + ":" + packetId);
      return new Packet(packetId, type == null ? 0 : type, data);
    }

    @Override
    public String getName() {
      return key;
    }

    @Override
    public int getNumber() {
      return number;
    }

    @Override
    public Epoch newEpoch() {
      // Each epoch made here carries this participant's id as its source.
      return new Epoch(participantId, new IntSet());
    }

    @Override
    public Packet createPacket(Epoch epoch, DataBuffer data) {
      // Adds the new id to the epoch; the packet itself goes out only when sendPacket is called.
      Packet packet = new Packet(nextPacketId++, 0, data);
      epoch.packets.add(packet.id);
      return packet;
    }

    @Override
    public void sendEpoch(Epoch epoch) {
      try {
        Session.this.send(op("epoch").put("anchor", anchor).put("channel", number).put("packets", toArray(epoch.packets)));
      } catch (JSONException e) {
        throw new IllegalArgumentException(e);
      }
    }

    @Override
    public void sendPacket(Packet packet) {
      try {
        byte[] bytes = packet.data.copyToArray();
        Session.this.send(op("packet").put("anchor", anchor).put("channel", number).put("id", packet.id)
                .put("type", packet.getType()).put("data", Base64.encodeToString(bytes, Base64.NO_WRAP)));
      } catch (JSONException e) {
        throw new IllegalArgumentException(e);
      }
    }

    @Override
    public void send(Vector payload) {
      // The epoch frame goes out before its packets, though receive on the other side also accepts
      // packets that arrive ahead of their epoch.
      Epoch epoch = newEpoch();
      Vector<Packet> created = new Vector<Packet>();
      for (Object data : payload) {
        created.addElement(createPacket(epoch, (DataBuffer) data));
      }
      sendEpoch(epoch);
      for (Packet packet : created) {
        sendPacket(packet);
      }
    }

    /**
     * Example: for epoch {1,2} from source 7, packet 1 stores 7:1 and returns because 7:2 is
     * missing; packet 2 completes the epoch, so it leaves pending and the listener gets it once.
     */
    void receive(String name, JSONObject frame) throws JSONException {
      int source = frame.getInt("source");
      if (name.equals("packet")) {
        String id = source + ":" + frame.getInt("id");
        packets.put(id, Base64.decode(frame.getString("data"), Base64.NO_WRAP));
        types.put(id, frame.optInt("type"));
      } else {
        pending.put(source, new Epoch(source, toIntSet(frame.getJSONArray("packets"))));
      }
      Epoch epoch = (Epoch) pending.get(source);
      // With no listener set yet, a complete epoch stays pending until the next frame from that
      // source.
      if (epoch == null || listener == null) {
        return;
      }
      for (IntSet.IntSetIterator it = epoch.packets.iterator(); it.hasNext(); ) {
        if (!packets.containsKey(source + ":" + it.next())) {
          return;
        }
      }
      pending.remove(source);
      listener.handleEpoch(this, epoch);
    }
  }

  /**
   * The session's frames as channel 0 of its transport stack.
   */
  class SessionLink implements SharedChannel {
    /**
     * Filled by send under the schedules' lock and emptied by pull.
     */
    final PacketQueue outbox = new PacketQueue();
    private StackElement lower;

    @Override
    public int getId() {
      return 0;
    }

    @Override
    public void detach() {
      lower = null;
    }

    @Override
    public void setUpper(StackElement upper) {
    }

    @Override
    public void setLower(StackElement lower) {
      this.lower = lower;
    }

    @Override
    public StackElement getLower() {
      return lower;
    }

    /**
     * Hands each arrived frame to the listeners.
     */
    @Override
    public void push(PacketQueue queue) {
      // A frame that fails to parse or dispatch is logged, and the rest of the queue still goes
      // through.
      while (!queue.isEmpty()) {
        DataBuffer body = queue.removeFirst().body;
        JSONObject frame = null;
        try {
          byte[] bytes = new byte[body.remaining()];
          body.readFully(bytes);
          frame = new JSONObject(new String(bytes, UTF8));
          dispatch(frame.getString("ev"), frame);
        } catch (Exception e) {
          // frame is still null in this log when the bytes were not valid JSON.
          Logger.error("Session: frame " + frame + " failed: " + e);
        }
      }
    }

    @Override
    public void pull(PacketQueue queue) {
      // Moves every queued packet in order and leaves the outbox empty.
      while (!outbox.isEmpty()) {
        queue.add(outbox.removeFirst());
      }
    }

    @Override
    public void handleEvent(int eventCode) {
    }
  }
}
