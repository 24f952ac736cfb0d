/*
 * Joins the app to session 42 on a local MeetingServer over TLS as first organizer and connects a
 * Peer as a second participant. The tests check chat, attendee-list visibility and organizer
 * actions across the two connections. The static join and leave pair sets up and tears down the
 * singletons: the socket factory, context, session info, MCSConnector, the participant and chat
 * models, and the settings and card stores. setUp waits for the app's onJoined before it
 * initializes the settings store and connects the peer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Peer.await;

import android.app.Application;
import android.util.Base64;

import com.seltaren.android.gotomeeting.NativeLibraryLoader;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.AudioInfo;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.MeetingServer;

/**
 * The app joins a meeting on the stand-in server through MCSConnector as its first organizer, with
 * the models started as the controller starts them; another participant is a second connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InSessionMeetingTest {
  /**
   * Encoded as the session secret in join and given raw to the Peer, so both sides use the same
   * key.
   */
  static final byte[] KEY = "session-secret".getBytes();
  private MeetingServer server;
  private Peer attendee;

  @Before
  public void setUp() throws Exception {
    // The port is read back with getPort for both the app and the peer, not fixed here.
    server = new MeetingServer(0);
    // Set before join so the app connects as first organizer.
    UserRoleManager.getInstance().setFirstOrganizer(true);
    // A synchronized Vector, since the listener and the polling await may run on different
    // threads.
    final Vector<String> heard = new Vector<String>();
    join(server, 2, new ConnectorAdapter() {
      @Override
      public void onJoined() {
        heard.add("joined");
      }
    });
    await("app joined", new Callable<Boolean>() {
      public Boolean call() {
        return heard.contains("joined");
      }
    });
    SettingsStoreHolder.getSettingsStore().initialize();
    // The peer joins the same server port with participant 42, role 272 and the same key; awaiting
    // joined blocks until it is in the session.
    attendee = new Peer(server.getPort(), 42, 272, KEY);
    await("attendee joined", attendee.joined);
    attendee.store.initialize();
  }

  @After
  public void tearDown() throws Exception {
    // Stops the peer's loop before leave closes the server.
    attendee.loop.stop();
    leave(server);
  }

  /**
   * Trusts the stand-in and joins session 42 on it in the given role through MCSConnector, with
   * the roster and the chat models started as the controller starts them.
   */
  static void join(MeetingServer server, int role, ConnectorListener listener) throws Exception {
    NativeLibraryLoader.load();
    // Trust managers built from the PKCS12 file's certificates, with no key managers, let client
    // sockets accept the local server's certificate.
    KeyStore keys = KeyStore.getInstance("PKCS12");
    keys.load(new FileInputStream("stubs/certs/meeting-server.p12"), "revuu-local".toCharArray());
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(keys);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(null, tmf.getTrustManagers(), null);
    SslSocketFactoryHolder.setFactoryOnce(context.getSocketFactory());
    // The app's singletons take their context from the Robolectric application, a plain
    // Application per @Config.
    Application app = RuntimeEnvironment.getApplication();
    ((AppContext) AppContext.getInstance()).setContext(app);

    // Points the session at the local server: loopback address, the port as a string, participant
    // and presenter 0, and the key Base64-encoded without line breaks.
    SessionInfoImpl session = new SessionInfoImpl();
    session.setServerIP("127.0.0.1");
    session.setServerPort(String.valueOf(server.getPort()));
    session.setSessionId("42");
    session.setRole(role);
    session.setParticipantId(0);
    session.setPresenterId(0);
    session.setSessionSecret(Base64.encodeToString(KEY, Base64.NO_WRAP));
    MeetingModelImpl.getInstance().setSessionInfo(session);
    MeetingModelImpl.getInstance().setMeetingInfo(new MeetingInfoImpl());

    // The listener and session come first, the models start next, and connect is last, so the
    // models are already running when the connection comes up.
    MCSConnector connector = MCSConnector.getInstance();
    connector.addListener(listener);
    connector.createSession();
    ParticipantModel.getInstance().start();
    ChatManager2.getInstance().start();
    ChatManager.getInstance().start();
    connector.connect();
  }

  /** Stops what join() started and the stand-in. */
  static void leave(MeetingServer server) throws Exception {
    // Undoes what join set up, so the next test gets a fresh connector, models and stores.
    ChatManager2.getInstance().stop();
    ParticipantModel.getInstance().dispose();
    BusinessCardStore.reset();
    SharedSettingsHolder.reset();
    SettingsStoreHolder.reset();
    MCSConnector.destroy();
    server.close();
  }

  @Test
  public void chatToEveryoneAndToOnePersonReachesThem() throws Exception {
    // The peer listens on two paths: a public channel subscription for chat to everyone and the
    // Chat port of a MessageRouter2 for private chat.
    final Vector<String> heard = new Vector<String>();
    new RetryingSubscription(attendee.session, 20, 500, new ChannelManager.ChannelListener() {
      public void onPublicAnswer(int senderId, int channel, DataContainer message) {
        heard.add("everyone:" + message.getString("CHAT_MESSAGE"));
      }
    }, new JsonDocument());
    MessageRouter router = new MessageRouter2(attendee.session, new JsonDocument());
    router.open();
    router.registerListener("Chat", new MessageRouter.PortListener() {
      public void onPortMessage(int senderId, String port, DataContainer message) {
        heard.add("private:" + message.getString("CHAT_MESSAGE"));
      }
    });
    send(ChatMessage.ChatRecipientGroup.Everyone, 0, "hello all");
    // Private chat is addressed to the peer's own participant id, read from its session.
    send(ChatMessage.ChatRecipientGroup.Private, attendee.session.getParticipantId(), "hello you");
    await("chat", new Callable<Boolean>() {
      public Boolean call() {
        return heard.contains("everyone:hello all") && heard.contains("private:hello you");
      }
    });
    // After both messages arrive, a half-second wait lets any duplicate land, so a count of 2
    // shows each came once.
    Thread.sleep(500);
    assertEquals("each once", 2, heard.size());
  }

  @Test
  public void attendeeListShowsOnlyWhileTheOrganizerAllowsIt() throws Exception {
    final MeetingStateProvider list = AttendeeListModel.getInstance();
    list.start();
    final Vector<Boolean> visible = new Vector<Boolean>();
    list.addViewStateListener(new MeetingStateProvider.ViewStateListener() {
      public void onVisibilityChanged(boolean canView) {
        visible.add(canView);
      }

      public void onOrganizerChanged(boolean organizer) {
      }
    });
    // One container is reused: its Value is flipped and set again, so each set carries the current
    // value.
    DataContainer canView = new DataContainer(new JsonDocument());
    canView.put("Value", false);
    attendee.settings.set("CanViewAttendees", canView);
    await("hidden", new Callable<Boolean>() {
      public Boolean call() {
        return visible.contains(false) && !list.canView();
      }
    });
    canView.put("Value", true);
    attendee.settings.set("CanViewAttendees", canView);
    await("shown", new Callable<Boolean>() {
      public Boolean call() {
        // lastElement is the latest notification, so the earlier false does not count against the
        // shown state.
        return list.canView() && visible.lastElement();
      }
    });
    list.stop();
  }

  @Test
  public void organizerActionsOnTheListReachTheAttendee() throws Exception {
    final int id = attendee.publishCard("Bob");
    // The organizer token and a Private initial audio mode are put on the app's model before the
    // list starts.
    MeetingModelImpl.getInstance().getSessionInfo().setOrganizerToken("org-token");
    AudioInfo audio = new AudioInfo();
    audio.setInitialMode("Private");
    MeetingModelImpl.getInstance().setAudioInfo(audio);
    final MeetingStateProvider list = AttendeeListModel.getInstance();
    list.start();
    final Vector<String> tokens = new Vector<String>();
    MessageRouter router = new MessageRouter2(attendee.session, new JsonDocument());
    router.open();
    router.registerListener("RMP", new MessageRouter.PortListener() {
      public void onPortMessage(int senderId, String port, DataContainer message) {
        // Records the DT field of each RMP message's value container; the check below expects the
        // organizer token there.
        tokens.add(message.getContainer("value").getString("DT"));
      }
    });
    // makeOrganizer is retried inside await until the participant is known and the call returns
    // true.
    await("made organizer", new Callable<Boolean>() {
      public Boolean call() {
        return ParticipantModel.getInstance().getParticipant(id) != null && list.makeOrganizer(id);
      }
    });
    list.makePresenter(id);
    // Checked on the peer: the token came on RMP, its own status shows role 273, and its events
    // include group5 with its id.
    await("organizer and presenter", new Callable<Boolean>() {
      public Boolean call() {
        ParticipantStatus status = attendee.statuses == null ? null : (ParticipantStatus) attendee.statuses.get(id);
        return tokens.contains("org-token") && status != null && status.role == 273 && attendee.events.contains("group5:" + id);
      }
    });
    list.removeParticipant(id);
    await("dismissed", new Callable<Boolean>() {
      public Boolean call() {
        return attendee.events.contains("dismissed");
      }
    });
    list.stop();
  }

  /** Sends once the chat's channels have opened after the join. */
  private static void send(ChatMessage.ChatRecipientGroup group, int to, String text) throws Exception {
    // Any RuntimeException is taken as not yet open and await tries again; the message is built
    // once and reused for each try.
    final ChatMessage message = new ChatMessage();
    message.setGroup(group);
    message.setRecipientId(to);
    message.setText(text);
    await("sent", new Callable<Boolean>() {
      public Boolean call() {
        try {
          ChatManager2.getInstance().sendChatMessage(message);
          return true;
        } catch (RuntimeException notOpenYet) {
          return false;
        }
      }
    });
  }
}
