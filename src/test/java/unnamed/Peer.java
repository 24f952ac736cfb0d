package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * Another participant of a meeting on the stand-in meeting server: a bare session with its store,
 * settings and cards, and the events and statuses it heard. An organizer publishes the session's
 * salt; an attendee given the session key takes the salt from the organizer who announces it.
 */
public class Peer extends TypedListener implements SecurityCallback {
  final DefaultItemRegistry schedules = new DefaultItemRegistry();
  public final PollingLoop loop = new PollingLoop(schedules);
  public final E2ESession session = new E2ESession(schedules);
  final E2ESaltHandler salt = new E2ESaltHandler();
  final SettingsStoreImpl store = new SettingsStoreImpl(session, 10, 11, true, new JsonDocument(), new JsonDocument());
  final SharedSettings settings = new SharedSettingsManagerImpl(session, store, new JsonDocument(), false);
  final BusinessCardManager cards = new DefaultBusinessCardManager(session, store, "BusinessCardGroup", new BusinessCard());
  volatile ObjectMap statuses;
  final Vector<String> events = new Vector<String>();
  private final byte[] key;
  private volatile boolean publishing;

  /** Joins the session in the given role; with a key, takes the salt once it is announced. */
  public Peer(int port, long sessionId, int role, byte[] key) throws Exception {
    this.key = key;
    for (String name : new String[] {"joined", "groupMembers", "participantStatus", "dismissed"}) {
      session.addEventListener(name, this);
    }
    salt.setListener(this);
    loop.start();
    SessionParams params = new SessionParams();
    ServerGroup group = new ServerGroup(0, 0);
    group.servers = new ServerAddress[] {new ServerAddress(1, "127.0.0.1", port)};
    params.serverGroups = new ServerGroup[] {group};
    params.sessionId = sessionId;
    params.useE2e = true;
    params.transport = new TransportType(0);
    params.participantRole = role;
    session.joinSession(params);
    await("peer connected", new Callable<Boolean>() {
      public Boolean call() {
        return "JOINED".equals(session.getState());
      }
    });
  }

  /** As organizer: publishes the session's salt under the password (null for none), then opens the store. */
  public Peer publishSalt(String password) {
    publishing = true;
    salt.submitPassword(password);
    salt.publishSalt(session, key, 5);
    store.initialize();
    return this;
  }

  /** Publishes this participant's business card under the name, as the app publishes its own. */
  public int publishCard(String name) throws Exception {
    BusinessCard card = (BusinessCard) cards.getLocalCard();
    card.setParticipantId(session.getParticipantId());
    card.setName(name);
    card.setJoinTime(session.getServerTime());
    cards.publishLocalCard();
    return session.getParticipantId();
  }

  @Override
  public void handle(Event event) {
    if (event instanceof GroupMembersEvent && ((GroupMembersEvent) event).groupType == 6) {
      if (!publishing) {
        salt.subscribeSalt(session, key, 5, ((GroupMembersEvent) event).members.first());
      }
    } else if (event instanceof GroupMembersEvent) {
      events.add("group" + ((GroupMembersEvent) event).groupType + ":" + ((GroupMembersEvent) event).members.first());
    } else if (event instanceof ParticipantStatusEvent) {
      statuses = ((ParticipantStatusEvent) event).statuses;
    }
    events.add(event.getName());
  }

  @Override
  public void e2eSecuritySucceeded() {
    events.add("e2eJoined");
  }

  @Override
  public void e2eSecurityFailed(int reason) {
    events.add("failed" + reason);
  }

  public final Callable<Boolean> joined = new Callable<Boolean>() {
    public Boolean call() {
      return events.contains("e2eJoined");
    }
  };

  /** Calls the condition until it holds, and not once more: a condition that sends sends once. */
  public static void await(String what, Callable<Boolean> condition) throws Exception {
    boolean met = condition.call();
    for (int i = 0; i < 400 && !met; i++) {
      Thread.sleep(50);
      met = condition.call();
    }
    assertTrue(what, met);
  }
}
