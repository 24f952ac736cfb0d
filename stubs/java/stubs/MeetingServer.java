/*
 * Stand-in for the meeting service: the counterpart of unnamed.Session on 127.0.0.1, over TLS
 * with the stand-in certificate of stubs/certs. It admits participants into sessions and gives each
 * its id, reports participant status and group members, keeps the objects (business cards, shared
 * settings) that participants publish, carries the salt exchange and relays channel epochs and
 * packets between the participants of a session, and shuts a session down when the web services
 * end its meeting. It keeps no meeting logic beyond that. Frames: a
 * 4-byte big-endian length, the retransmit header (u16 acknowledged sequence, u16 sequence; 0xFFFF:
 * an acknowledgement alone), a 4-byte channel id (0) and a UTF-8 JSON object ("op" from the
 * client, "ev" from here). Over TCP nothing is lost: every frame received is acknowledged and none
 * is sent again.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class MeetingServer {
  private static final Charset UTF8 = Charset.forName("UTF-8");

  private SSLServerSocket server;
  private Map<Long, Meeting> meetings = new HashMap<Long, Meeting>();
  private int nextConnectionId = 1;

  /**
   * Listens on 127.0.0.1:port (0: any free port) with the key of stubs/certs/meeting-server.p12.
   */
  public MeetingServer(int port) throws Exception {
    KeyStore keys = KeyStore.getInstance("PKCS12");
    char[] password = "revuu-local".toCharArray();
    InputStream in = new FileInputStream("stubs/certs/meeting-server.p12");
    try {
      keys.load(in, password);
    } finally {
      in.close();
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, password);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    Thread accept = new Thread("MeetingServer") {
      @Override
      public void run() {
        try {
          while (true) {
            final Connection c = new Connection(server.accept());
            new Thread("MeetingServer-" + c.connectionId) {
              @Override
              public void run() {
                c.serve();
              }
            }.start();
          }
        } catch (IOException e) {
          // closed
        }
      }
    };
    accept.setDaemon(true);
    accept.start();
  }

  public int getPort() {
    return server.getLocalPort();
  }

  public void close() throws IOException {
    server.close();
  }

  /** Closes a participant's connection from the server's side, as a failing network would. */
  public synchronized void drop(int participantId) throws IOException {
    for (Meeting meeting : meetings.values()) {
      if (meeting.present.containsKey(participantId)) {
        meeting.present.get(participantId).socket.close();
      }
    }
  }

  /** Shuts a session down: each participant is told (sessionShutdown), as when its meeting is ended. */
  public synchronized void shutDown(long sessionId) {
    Meeting meeting = meetings.remove(sessionId);
    for (Connection c : meeting == null ? new ArrayList<Connection>() : meeting.present.values()) {
      c.send(new JSONObject(Map.of("ev", "sessionShutdown")));
    }
  }

  public static void main(String[] args) throws Exception {
    MeetingServer s = new MeetingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
    System.out.println("meeting server on 127.0.0.1:" + s.getPort());
  }

  /** One session: its participants, stored objects, salts, groups and channels. */
  private static class Meeting {
    Map<Integer, Connection> present = new LinkedHashMap<Integer, Connection>();
    Map<Integer, Integer> roles = new LinkedHashMap<Integer, Integer>();
    Map<String, JSONObject> objects = new LinkedHashMap<String, JSONObject>();
    Map<Integer, List<Connection>> spaceSubscribers = new HashMap<Integer, List<Connection>>();
    Map<Integer, JSONObject> salts = new LinkedHashMap<Integer, JSONObject>();
    Map<Integer, List<Connection>> saltWaiters = new HashMap<Integer, List<Connection>>();
    Map<String, ChannelState> channels = new HashMap<String, ChannelState>();
    int nextId = 1;

    ChannelState channel(JSONObject frame) throws JSONException {
      String key = frame.getInt("anchor") + ":" + frame.getInt("channel");
      ChannelState state = channels.get(key);
      if (state == null) {
        state = new ChannelState(frame.getInt("anchor"));
        channels.put(key, state);
      }
      return state;
    }
  }

  /** A channel: who has it open, who may receive it, and each sender's latest epoch and packets. */
  private static class ChannelState {
    int anchor;
    JSONArray acl;
    List<Connection> open = new ArrayList<Connection>();
    Map<Integer, JSONObject> epochs = new LinkedHashMap<Integer, JSONObject>();
    Map<String, JSONObject> packets = new LinkedHashMap<String, JSONObject>();

    ChannelState(int anchor) {
      this.anchor = anchor;
    }

    boolean mayReceive(Connection c) {
      if (acl == null || c.id == anchor) {
        return true;
      }
      for (int i = 0; i < acl.length(); i++) {
        if (acl.optInt(i) == c.id) {
          return true;
        }
      }
      return false;
    }

    void relay(JSONObject frame, int source) {
      for (Connection c : open) {
        if (c.id != source && mayReceive(c)) {
          c.send(frame);
        }
      }
    }
  }

  private class Connection {
    Socket socket;
    DataOutputStream out;
    int connectionId;
    int id;
    int received;
    int sent;
    Meeting meeting;

    Connection(Socket socket) throws IOException {
      this.socket = socket;
      this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
      synchronized (MeetingServer.this) {
        connectionId = nextConnectionId++;
      }
    }

    void serve() {
      try {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true) {
          byte[] bytes = new byte[in.readInt()];
          in.readFully(bytes);
          int seq = ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
          if (seq == 0xFFFF) {
            continue;
          }
          synchronized (this) {
            received = seq;
          }
          JSONObject frame = new JSONObject(new String(bytes, 8, bytes.length - 8, UTF8));
          synchronized (MeetingServer.this) {
            handle(frame.getString("op"), frame);
          }
          write(null);
        }
      } catch (Exception e) {
        // the participant left or the connection ended
      }
      synchronized (MeetingServer.this) {
        depart();
      }
    }

    void send(JSONObject frame) {
      write(frame.toString().getBytes(UTF8));
    }

    /**
     * Sends the body as the next frame in sequence, or with a null body an acknowledgement alone.
     */
    synchronized void write(byte[] body) {
      try {
        int seq = 0xFFFF;
        if (body != null) {
          sent = sent == Short.MAX_VALUE ? 0 : sent + 1;
          seq = sent;
        }
        out.writeInt(body == null ? 4 : 8 + body.length);
        out.writeShort(received);
        out.writeShort(seq);
        if (body != null) {
          out.writeInt(0);
          out.write(body);
        }
        out.flush();
      } catch (IOException e) {
        // the reader sees the end
      }
    }

    void handle(String op, JSONObject f) throws Exception {
      if (op.equals("join")) {
        join(f);
      } else if (meeting == null) {
        return;
      } else if (op.equals("leave")) {
        send(ev("leftSession"));
        depart();
        socket.close();
      } else if (op.equals("publish")) {
        String key = f.getInt("space") + "/" + f.getString("name") + "/" + f.getInt("owner");
        if (f.isNull("value")) {
          meeting.objects.remove(key);
        } else {
          meeting.objects.put(key, f);
        }
        JSONObject object = ev("object").put("space", f.getInt("space")).put("name", f.getString("name"))
                .put("owner", f.getInt("owner")).put("value", f.get("value"));
        for (Connection c : subscribers(f.getInt("space"))) {
          c.send(object);
        }
      } else if (op.equals("subscribe")) {
        int space = f.getInt("space");
        subscribers(space).add(this);
        for (JSONObject o : meeting.objects.values()) {
          if (o.getInt("space") == space) {
            send(ev("object").put("space", space).put("name", o.getString("name")).put("owner", o.getInt("owner")).put("value", o.get("value")));
          }
        }
        send(ev("objectsReady").put("space", space));
      } else if (op.equals("open")) {
        ChannelState channel = meeting.channel(f);
        if (f.has("acl") && channel.anchor == id) {
          channel.acl = f.getJSONArray("acl");
        }
        channel.open.add(this);
        if (channel.anchor == id) {
          JSONObject advertised = ev("channelAdvertised").put("anchor", id).put("channel", f.getInt("channel"))
                  .put("flags", f.getInt("flags")).put("state", "OPEN");
          for (Connection c : meeting.present.values()) {
            if (c != this) {
              c.send(advertised);
            }
          }
        }
        if (channel.mayReceive(this)) {
          for (JSONObject packet : channel.packets.values()) {
            if (packet.getInt("source") != id) {
              send(packet);
            }
          }
          for (JSONObject epoch : channel.epochs.values()) {
            if (epoch.getInt("source") != id) {
              send(epoch);
            }
          }
        }
      } else if (op.equals("close")) {
        meeting.channel(f).open.remove(this);
      } else if (op.equals("epoch")) {
        ChannelState channel = meeting.channel(f);
        JSONObject epoch = ev("epoch").put("anchor", f.getInt("anchor")).put("channel", f.getInt("channel"))
                .put("source", id).put("packets", f.getJSONArray("packets"));
        channel.epochs.put(id, epoch);
        channel.relay(epoch, id);
      } else if (op.equals("packet")) {
        ChannelState channel = meeting.channel(f);
        JSONObject packet = ev("packet").put("anchor", f.getInt("anchor")).put("channel", f.getInt("channel"))
                .put("source", id).put("id", f.getInt("id")).put("type", f.optInt("type")).put("data", f.getString("data"));
        channel.packets.put(id + ":" + f.getInt("id"), packet);
        channel.relay(packet, id);
      } else if (op.equals("publishSalt")) {
        JSONObject salt = ev("salt").put("anchor", id).put("salt", f.getString("salt")).put("signature", f.getString("signature"));
        meeting.salts.put(id, salt);
        List<Connection> waiting = meeting.saltWaiters.remove(id);
        for (int i = 0; waiting != null && i < waiting.size(); i++) {
          waiting.get(i).send(salt);
        }
        broadcast(groupMembers("saltPublishers", 6, meeting.salts.keySet()));
      } else if (op.equals("subscribeSalt")) {
        JSONObject salt = meeting.salts.get(f.getInt("anchor"));
        if (salt != null) {
          send(salt);
        } else {
          if (!meeting.saltWaiters.containsKey(f.getInt("anchor"))) {
            meeting.saltWaiters.put(f.getInt("anchor"), new ArrayList<Connection>());
          }
          meeting.saltWaiters.get(f.getInt("anchor")).add(this);
        }
      } else if (op.equals("updateGroup")) {
        broadcast(ev("groupMembers").put("name", "group" + f.getInt("id")).put("groupType", f.getInt("id")).put("members", f.getJSONArray("members")));
      } else if (op.equals("removeParticipant")) {
        Connection removed = meeting.present.get(f.getInt("id"));
        if (removed != null) {
          removed.send(ev("dismissed"));
          removed.depart();
          removed.socket.close();
        }
      } else if (op.equals("setRole")) {
        meeting.roles.put(f.getInt("id"), f.getInt("role"));
        broadcastStatus();
      }
      // setGroupMembership is accepted and not enforced.
    }

    /**
     * Admits the participant under the id it asks for when no one present holds it, else under
     * the session's next free id.
     */
    void join(JSONObject f) throws JSONException {
      long sessionId = f.getLong("sessionId");
      meeting = meetings.get(sessionId);
      if (meeting == null) {
        meeting = new Meeting();
        meetings.put(sessionId, meeting);
      }
      int asked = f.optInt("participantId");
      if (asked > 0 && !meeting.present.containsKey(asked)) {
        id = asked;
      } else {
        while (meeting.present.containsKey(meeting.nextId) || meeting.roles.containsKey(meeting.nextId)) {
          meeting.nextId++;
        }
        id = meeting.nextId++;
      }
      meeting.present.put(id, this);
      meeting.roles.put(id, f.getInt("role"));
      send(ev("joined").put("participantId", id).put("connectionId", connectionId).put("serverTime", System.currentTimeMillis()));
      if (!meeting.salts.isEmpty()) {
        send(groupMembers("saltPublishers", 6, meeting.salts.keySet()));
      }
      broadcastStatus();
    }

    void depart() {
      if (meeting == null || meeting.present.get(id) != this) {
        return;
      }
      meeting.present.remove(id);
      for (List<Connection> subscribers : meeting.spaceSubscribers.values()) {
        subscribers.remove(this);
      }
      for (ChannelState channel : meeting.channels.values()) {
        channel.open.remove(this);
      }
      broadcastStatus();
    }

    List<Connection> subscribers(int space) {
      if (!meeting.spaceSubscribers.containsKey(space)) {
        meeting.spaceSubscribers.put(space, new ArrayList<Connection>());
      }
      return meeting.spaceSubscribers.get(space);
    }

    void broadcast(JSONObject frame) {
      for (Connection c : meeting.present.values()) {
        c.send(frame);
      }
    }

    /**
     * Everyone who has joined the session: present or not, and their role.
     */
    void broadcastStatus() {
      try {
        JSONArray statuses = new JSONArray();
        for (Map.Entry<Integer, Integer> role : meeting.roles.entrySet()) {
          boolean here = meeting.present.containsKey(role.getKey());
          statuses.put(new JSONObject().put("id", role.getKey()).put("present", here).put("active", here).put("role", role.getValue()));
        }
        broadcast(ev("participantStatus").put("statuses", statuses));
      } catch (JSONException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  private static JSONObject groupMembers(String name, int type, Iterable<Integer> members) throws JSONException {
    JSONArray list = new JSONArray();
    for (int member : members) {
      list.put(member);
    }
    return ev("groupMembers").put("name", name).put("groupType", type).put("members", list);
  }

  private static JSONObject ev(String name) throws JSONException {
    return new JSONObject().put("ev", name);
  }
}
