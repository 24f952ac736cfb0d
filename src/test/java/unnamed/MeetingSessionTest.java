/*
 * Joins the app to a meeting server as an attendee through the MCSConnector singleton and checks
 * what it sees of a second participant, the organizer Peer. join connects the app and then brings
 * in the organizer, who publishes the salt without a password. joined waits for the joined
 * callback and then publishes the app's business card, since the app only appears in its own
 * roster after that. The class itself receives the port-message and chat-permission callbacks and
 * records them into vectors that the awaits poll.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Peer.await;

import android.app.Application;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.MeetingServer;

/**
 * The app joins a meeting as an attendee through MCSConnector; the organizer, who publishes the
 * salt, is a second connection to the stand-in meeting server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetingSessionTest implements ChatService.ChatPortListener, ChatService.ParticipantListener {
  private MeetingServer server;
  private Peer organizer;
  private final Vector<String> heard = new Vector<String>();
  private final Vector<String> messages = new Vector<String>();
  private final Vector<Boolean> canChat = new Vector<Boolean>();

  @Before
  public void setUp() throws Exception {
    // The organizer connects to whatever port the server reports through getPort.
    server = new MeetingServer(0);
    // The app joins as an organizer-less attendee rather than as the first organizer.
    UserRoleManager.getInstance().setFirstOrganizer(false);
  }

  @After
  public void tearDown() throws Exception {
    // The organizer's polling loop is stopped before the app leaves the server.
    organizer.loop.stop();
    InSessionMeetingTest.leave(server);
  }

  /** The app joins as an attendee; the organizer joins and publishes the salt. */
  private void join() throws Exception {
    InSessionMeetingTest.join(server, 0, new ConnectorAdapter() {
      @Override
      public void onJoined() {
        heard.add("joined");
      }

      @Override
      public void onLeftSession() {
        heard.add("left");
      }
    });
    // Session 42, role 273 and the shared KEY; publishSalt(null) publishes without a password and
    // opens the organizer's store.
    organizer = new Peer(server.getPort(), 42, 273, InSessionMeetingTest.KEY).publishSalt(null);
  }

  /** Once joined, the app publishes its card as the controller does, and is in its own roster. */
  private void joined() throws Exception {
    await("joined", heard("joined"));
    // The settings store is initialized before the card is published, and the card takes its
    // participant id and join time from the live session.
    SettingsStoreHolder.getSettingsStore().initialize();
    Session session = MCSConnector.getInstance().getSession();
    BusinessCard card = (BusinessCard) BusinessCardStore.getBusinessCardGroup().getLocalCard();
    card.setParticipantId(session.getParticipantId());
    card.setName("Ann");
    card.setJoinTime(session.getServerTime());
    BusinessCardStore.getBusinessCardGroup().publishLocalCard();
    await("in roster", new Callable<Boolean>() {
      public Boolean call() {
        return ParticipantModel.getInstance().getMe() != null;
      }
    });
  }

  @Test
  public void attendeeJoinsAndSeesOrganizer() throws Exception {
    join();
    joined();
    final int organizerId = organizer.publishCard("Olga");
    await("organizer in roster", new Callable<Boolean>() {
      public Boolean call() {
        Participant seen = ParticipantModel.getInstance().getParticipant(organizerId);
        // The roster entry must carry both the published name and the organizer role.
        return seen != null && "Olga".equals(seen.getName()) && seen.getRole() == Participant.Role.eOrganizer;
      }
    });
  }

  @Test
  public void portMessageReachesTheAppOnce() throws Exception {
    join();
    joined();
    ChatManager2.getInstance().addChatListener(this);
    MessageRouter router = new MessageRouter2(organizer.session, new JsonDocument());
    router.open();
    DataContainer message = new DataContainer(new JsonDocument());
    message.put("audio", "mute");
    // The message is addressed to the app's own participant id on the RMP port.
    router.deliverMessage(MCSConnector.getInstance().getSession().getParticipantId(), "RMP", message);
    // onPortMessage records sender id, a space and the audio value, so the expected entry names
    // the organizer's id.
    final String expected = organizer.session.getParticipantId() + " mute";
    await("port message", new Callable<Boolean>() {
      public Boolean call() {
        return messages.contains(expected);
      }
    });
    // The extra wait leaves time for any duplicate delivery to arrive before the count is checked.
    Thread.sleep(500);
    assertEquals("once", 1, messages.size());
  }

  @Test
  public void sharedSettingReachesTheApp() throws Exception {
    join();
    joined();
    ChatManager2.getInstance().addParticipantListener(this);
    DataContainer setting = new DataContainer(new JsonDocument());
    setting.put("Value", false);
    // CanChat with Value false reaches the app as onAllChatChanged(false).
    organizer.settings.set("CanChat", setting);
    await("setting", new Callable<Boolean>() {
      public Boolean call() {
        return canChat.contains(false);
      }
    });
  }

  @Test
  public void leavingEndsSession() throws Exception {
    join();
    joined();
    final int appId = MCSConnector.getInstance().getSession().getParticipantId();
    MCSConnector.getInstance().leave();
    await("left", heard("left"));
    assertTrue(MCSConnector.getInstance().isDisconnected());
    await("app gone", new Callable<Boolean>() {
      public Boolean call() {
        // statuses is replaced by each ParticipantStatusEvent the organizer hears; the app counts
        // as gone once its entry says it is not present.
        ParticipantStatus status = (ParticipantStatus) organizer.statuses.get(appId);
        return status != null && !status.present;
      }
    });
  }

  public void onPortMessage(int senderId, String port, DataContainer message) {
    messages.add(senderId + " " + message.getString("audio"));
  }

  public void onParticipantChatChanged(Participant participant, boolean enabled) {
  }

  public void onAllChatChanged(boolean enabled) {
    canChat.add(enabled);
  }

  /**
   * Returns a condition for await that holds once the connector callback has recorded the given
   * word.
   */
  private Callable<Boolean> heard(final String what) {
    return new Callable<Boolean>() {
      public Boolean call() {
        return heard.contains(what);
      }
    };
  }
}
