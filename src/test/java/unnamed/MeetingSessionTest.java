package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.seltaren.android.gotomeeting.NativeLibraryLoader;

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
import org.robolectric.annotation.Config;

import stubs.MeetingServer;

/** Two participants of one session on the stand-in meeting server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetingSessionTest {
  private static final byte[] KEY = "session-secret".getBytes();
  private MeetingServer server;
  private Peer organizer;
  private Peer attendee;

  @Before
  public void setUp() throws Exception {
    NativeLibraryLoader.load();
    server = new MeetingServer(0);
    KeyStore keys = KeyStore.getInstance("PKCS12");
    keys.load(new FileInputStream("stubs/certs/meeting-server.p12"), "revuu-local".toCharArray());
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(keys);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(null, tmf.getTrustManagers(), null);
    SslSocketFactoryHolder.setFactoryOnce(context.getSocketFactory());
    organizer = new Peer(273, 42);
    organizer.salt.publishSalt(organizer.session, KEY, 5);
    attendee = new Peer(272, 42);
  }

  @After
  public void tearDown() throws Exception {
    organizer.loop.stop();
    attendee.loop.stop();
    server.close();
  }

  @Test
  public void attendeeJoinsAndSeesOrganizer() throws Exception {
    attendee.await("joined", attendee.joined);
    final int organizerId = organizer.session.getParticipantId();
    BusinessCard card = (BusinessCard) organizer.cards.getLocalCard();
    card.setParticipantId(organizerId);
    card.setName("Olga");
    card.setJoinTime(organizer.session.getServerTime());
    organizer.cards.publishLocalCard();
    attendee.await("organizer in roster", new Callable<Boolean>() {
      public Boolean call() {
        BusinessCard seen = (BusinessCard) attendee.cards.getCard(organizerId);
        return seen != null && "Olga".equals(seen.getName()) && seen.getState() == ParticipantState.ACTIVE
                && "ORGANIZER".equals(seen.getRole());
      }
    });
  }

  @Test
  public void meetingPasswordIsChecked() throws Exception {
    Peer guarded = new Peer(273, 43);
    guarded.salt.submitPassword("open sesame");
    guarded.salt.publishSalt(guarded.session, KEY, 5);
    Peer guest = new Peer(272, 43);
    guest.await("password asked", guest.failure(2));
    guest.salt.submitPassword("wrong");
    guest.await("password refused", guest.failure(3));
    assertTrue(!guest.joined.call());
    guest.salt.submitPassword("open sesame");
    guest.await("admitted", guest.joined);
    guarded.loop.stop();
    guest.loop.stop();
  }

  @Test
  public void chatReachesOtherParticipant() throws Exception {
    attendee.await("joined", attendee.joined);
    final Vector<DataContainer> heard = new Vector<DataContainer>();
    new RetryingSubscription(attendee.session, 20, 500, new ChannelManager.ChannelListener() {
      public void onPublicAnswer(int senderId, int channel, DataContainer message) {
        heard.add(message);
      }
    }, new JsonDocument());
    RetryingSubscription everyone = new RetryingSubscription(organizer.session, 20, 500, null, new JsonDocument());
    DataContainer message = new DataContainer(new JsonDocument());
    message.put("CHAT_MESSAGE", "hello");
    everyone.sendMessage(message);
    attendee.await("chat", new Callable<Boolean>() {
      public Boolean call() {
        return heard.size() == 1 && "hello".equals(heard.get(0).getString("CHAT_MESSAGE"));
      }
    });
  }

  @Test
  public void portMessageReachesOtherParticipant() throws Exception {
    attendee.await("joined", attendee.joined);
    final Vector<String> heard = new Vector<String>();
    MessageRouter toOrganizer = new MessageRouter2(organizer.session, new JsonDocument());
    toOrganizer.registerListener("RMP", new MessageRouter.PortListener() {
      public void onPortMessage(int senderId, String port, DataContainer message) {
        heard.add(senderId + " " + message.getString("audio"));
      }
    });
    toOrganizer.open();
    MessageRouter fromAttendee = new MessageRouter2(attendee.session, new JsonDocument());
    fromAttendee.open();
    DataContainer message = new DataContainer(new JsonDocument());
    message.put("audio", "mute");
    fromAttendee.deliverMessage(organizer.session.getParticipantId(), "RMP", message);
    final String expected = attendee.session.getParticipantId() + " mute";
    organizer.await("port message", new Callable<Boolean>() {
      public Boolean call() {
        return heard.size() == 1 && heard.get(0).equals(expected);
      }
    });
  }

  @Test
  public void sharedSettingReachesAttendee() throws Exception {
    attendee.await("joined", attendee.joined);
    final DataContainer[] heard = new DataContainer[1];
    attendee.settings.addListener("CanChat", new EventListener() {
      public void onParticipantSettingChanged(String name, int participantId, DataContainer setting) {
      }

      public void onGlobalSettingChanged(String name, DataContainer setting) {
        heard[0] = setting;
      }

      public void onReset() {
      }
    });
    DataContainer canChat = new DataContainer(new JsonDocument());
    canChat.put("Value", false);
    organizer.settings.set("CanChat", canChat);
    attendee.await("setting", new Callable<Boolean>() {
      public Boolean call() {
        return heard[0] != null && heard[0].containsKey("Value") && !heard[0].getBoolean("Value");
      }
    });
  }

  @Test
  public void leavingEndsSession() throws Exception {
    attendee.await("joined", attendee.joined);
    final int attendeeId = attendee.session.getParticipantId();
    attendee.session.leave();
    attendee.await("left", attendee.event("leftSession"));
    assertEquals("DISCONNECTED", attendee.session.getState());
    organizer.await("attendee gone", new Callable<Boolean>() {
      public Boolean call() {
        ParticipantStatus status = (ParticipantStatus) organizer.statuses.get(attendeeId);
        return status != null && !status.present;
      }
    });
  }

  /** A participant: its schedules, session, salt handler, store and settings, and what it heard. */
  class Peer extends TypedListener implements SecurityCallback {
    final DefaultItemRegistry schedules = new DefaultItemRegistry();
    final PollingLoop loop = new PollingLoop(schedules);
    final E2ESession session = new E2ESession(schedules);
    final E2ESaltHandler salt = new E2ESaltHandler();
    final SettingsStoreImpl store = new SettingsStoreImpl(session, 10, 11, true, new JsonDocument(), new JsonDocument());
    final SharedSettings settings = new SharedSettingsManagerImpl(session, store, new JsonDocument(), false);
    final BusinessCardManager cards = new DefaultBusinessCardManager(session, store, "BusinessCardGroup", new BusinessCard());
    final Vector<String> events = new Vector<String>();
    volatile ObjectMap statuses;
    final int role;

    Peer(int role, long sessionId) throws Exception {
      this.role = role;
      for (String name : new String[] {"joined", "leftSession", "groupMembers", "participantStatus"}) {
        session.addEventListener(name, this);
      }
      salt.setListener(this);
      loop.start();
      SessionParams params = new SessionParams();
      ServerGroup group = new ServerGroup(0, 0);
      group.servers = new ServerAddress[] {new ServerAddress(1, "127.0.0.1", server.getPort())};
      params.serverGroups = new ServerGroup[] {group};
      params.sessionId = sessionId;
      params.useE2e = true;
      params.transport = new TransportType(0);
      params.participantRole = role;
      session.joinSession(params);
      await("connected", event("joined"));
      store.initialize();
    }

    @Override
    public void handle(Event event) {
      if (event instanceof ParticipantStatusEvent) {
        statuses = ((ParticipantStatusEvent) event).statuses;
      } else if (event instanceof GroupMembersEvent && ((GroupMembersEvent) event).groupType == 6 && role != 273) {
        salt.subscribeSalt(session, KEY, 5, ((GroupMembersEvent) event).members.first());
      }
      events.add(event.getName());
    }

    @Override
    public void dispose() {
      events.add("e2eJoined");
    }

    @Override
    public void e2eSecurityFailed(int reason) {
      events.add("failed" + reason);
    }

    final Callable<Boolean> joined = event("e2eJoined");

    Callable<Boolean> failure(int reason) {
      return event("failed" + reason);
    }

    Callable<Boolean> event(final String name) {
      return new Callable<Boolean>() {
        public Boolean call() {
          return events.contains(name);
        }
      };
    }

    void await(String what, Callable<Boolean> condition) throws Exception {
      for (int i = 0; i < 200 && !condition.call(); i++) {
        Thread.sleep(50);
      }
      assertTrue(what, condition.call());
    }
  }
}
