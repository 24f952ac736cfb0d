/*
 * Keeps one business card per participant id, built from shared data arriving through shared-space
 * or shared-settings callbacks, and merges in each participant's state and role from session
 * status events. Each incoming value creates a fresh card through the factory, replaces the map
 * entry, takes any state already recorded for that id, and is announced as a
 * BusinessCardChangeEvent on the topic. Status events record the new state and re-announce an
 * existing card only when state or role changed. The local card is published once both the session
 * and the card report joined.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

/**
 * DefaultbusinessCardManager keeps track of all business cards of the active meeting
 */

public class DefaultBusinessCardManager extends TopicRegistry implements BusinessCardManager, EventListener,
        SharedSettingsListener {
  /**
   * Key under which the local card is published and under which the shared-space listener is
   * registered and removed.
   */
  private String sharedObjName;
  private Session session;
  private BusinessCard2 localCard;
  /**
   * Set by the first publish attempt that finds both the session and the local card joined; after
   * that, sharedSpaceEnabled and onReset no longer republish.
   */
  private boolean joined;
  /**
   * Nulled by dispose; publishLocalCard then falls back to sharedSettings.
   */
  private SharedSpace sharedSpace = null;
  private SharedSettings sharedSettings = null;

  /**
   * Participant id to current card; every read and write here is synchronized on this map itself.
   */
  private ObjectMap cards = new ObjectMap();

  private BusinessCardFactory cardFactory;

  public DefaultBusinessCardManager(Session session, SharedSpace sharedSpace, String sharedObjName,
                                    BusinessCardFactory cardFactory) {
    // The shared-space listener is registered only after init, so cardFactory is already set
    // before any callback can reach updateCard.
    requireNonNull(sharedSpace, "sharedSpace");
    this.sharedSpace = sharedSpace;
    init(session, sharedObjName, cardFactory);
    this.sharedSpace.addListener(sharedObjName, this);
  }

  private void init(Session session, String sharedObjName, BusinessCardFactory cardFactory) {
    requireNonNull(session, "session");
    requireNonNull(sharedObjName, "sharedObjName");
    requireNonNull(cardFactory, "businessCardFactory");

    this.session = session;
    this.sharedObjName = sharedObjName;
    this.cardFactory = cardFactory;
    // Created once and kept for the manager's lifetime; getLocalCard returns this same instance.
    // statusListener is already built here, because field initializers run before the constructor
    // body even though that field is declared further down.
    this.localCard = cardFactory.createCard();

    // listen to participant status
    session.addEventListener("participantStatus", statusListener);
  }

  @Override
  public void dispose() {
    // Only the shared-space listener is removed. Nulling the reference makes a second dispose do
    // nothing, and any failure is logged rather than thrown.
    try {
      if(this.sharedSpace != null) {
        this.sharedSpace.removeListener(sharedObjName, this);
        this.sharedSpace = null;
      }
    } catch(Exception e) {
      Logger2.error("BusinessCardMgr.dispose()", e);
    }
  }

  @Override
  public BusinessCard2 getLocalCard() {
    return localCard;
  }

  @Override
  public BusinessCard2 getCard(int participantId) {
    // Returns null while no card has arrived for that id.
    synchronized(cards) {
      return (BusinessCard2) cards.get(participantId);
    }
  }

  @Override
  public BusinessCard2[] getCards() {
    BusinessCard2[] result;

    // Sizing and filling happen under one lock, so the count cannot change between size() and the
    // enumeration; array order follows the map's enumeration.
    synchronized(cards) {
      result = new BusinessCard2[cards.size()];
      int i = 0;

      Enumeration enum_ = cards.elements();

      while(enum_.hasMoreElements()) {
        result[i++] = (BusinessCard2) enum_.nextElement();
      }
    }

    return result;
  }

  private void updateCard(String name, int id, DataContainer v) {
    // Every update builds a new card instead of changing the old one, so anyone holding the
    // previous card keeps the previous value.
    BusinessCard2 newCard = cardFactory.createCard();
    newCard.setParticipantId(id);
    newCard.setValue(v);
    synchronized(cards) {
      cards.put(id, newCard);
    }
    // The state comes from an earlier status event for this id, if one was recorded. Without it,
    // the card keeps whatever state the factory gave it, but listeners are notified in both
    // branches.
    BusinessCardState bcState = (BusinessCardState) cardStates.get(id);

    if(bcState != null) {
      applyState(newCard, bcState);
      notifyTopic(new BusinessCardChangeEvent(BusinessCardChangeEvent.TYPE, id, newCard));
    } else {
      Logger.warn("Update business card is invoked for a participant that we do not know about her status");

      // notify the topic anyway
      notifyTopic(new BusinessCardChangeEvent(BusinessCardChangeEvent.TYPE, id, newCard));
    }
  }

  @Override
  public void publishLocalCard() throws IOException {
    final String JOINED_STATUS = "JOINED";
    // Publishing needs the session state to equal JOINED, ignoring case, and the local card to
    // report joined. Otherwise nothing is sent and joined stays false, so a later
    // sharedSpaceEnabled or onReset tries again.
    if(session.getState().equalsIgnoreCase(JOINED_STATUS) &&
            localCard.isJoined()) {
      joined = true;
      // The shared space takes priority; shared settings are used only when the space is null, and
      // there the value is keyed by the local participant id.
      if(this.sharedSpace != null) {
        sharedSpace.publish(sharedObjName, localCard.getValue());
      } else if(this.sharedSettings != null) {
        sharedSettings.publish(sharedObjName, this.session.getParticipantId(), localCard.getValue());
      }
    }
  }

  // ----------------------------------------------------------------------

  private void requireNonNull(Object o, String msg) {
    if(o == null) {
      throw new IllegalArgumentException(msg + " cannnot be null");
    }
  }

  /**
   * Copies only state and role; the card's id and value are left untouched.
   */
  private static void applyState(BusinessCard2 card, BusinessCardState state) {
    card.setState(state.state);
    card.setRole(state.role);
  }

  private static ParticipantState stateFromStatus(ParticipantStatus status) {
    // Absence is checked before activity, so a participant who is not present is GONE whatever its
    // active flag says. For example, present=true and active=false gives IDLE.
    return !status.present ? ParticipantState.GONE : status.active ? ParticipantState.ACTIVE
            : ParticipantState.IDLE;
  }

  private static String roleFromStatus(ParticipantStatus status) {
    // Only three role codes are accepted. Any other code throws, which aborts the
    // BusinessCardState being built and, through the listener's catch, the rest of that status
    // event.
    switch(status.role) {
      case 272: return "ATTENDEE";
      case 273: return "ORGANIZER";
      case 274: return "PANELIST";
      default:
        throw new IllegalArgumentException("_roleFromStatus(): Invalid role " + status.role);
    }
  }

  private void onParticipantStatus(ParticipantStatusEvent event) {
    // Status events are ignored until the session is JOINED, so states seen before joining are
    // never recorded.
    if(session.getState().equalsIgnoreCase("JOINED")) {
      for(Enumeration enum_ = event.statuses.keys(); enum_.hasMoreElements();) {
        IntHolder ptId = (IntHolder) enum_.nextElement();
        ParticipantStatus newStatus = (ParticipantStatus) event.statuses.get(ptId);
        BusinessCardState newCardState = new BusinessCardState(newStatus);
        BusinessCardState oldCardState = (BusinessCardState) cardStates.get(ptId);
        // A first status, or a change in state or role, is recorded even when no card exists yet,
        // so updateCard can apply it when the card arrives. A repeated, unchanged status causes no
        // notification.
        if(oldCardState == null || !oldCardState.matches(newCardState)) {
          cardStates.put(ptId, newCardState);
          BusinessCard2 card;
          synchronized(cards) {
            card = (BusinessCard2) cards.get(ptId);
          }
          if(card != null) {
            applyState(card, newCardState);
            notifyTopic(new BusinessCardChangeEvent(BusinessCardChangeEvent.TYPE, ptId.value,
                    card));
          }
        }
      }
    }
  }

  // EventListener

  @Override
  public void changeSharedObjectEvent(String name, int context, DataContainer data) {
    // Failures while building or storing the card are logged together with a dump of the data
    // instead of propagating back to the caller.
    try {
      updateCard(name, context, data);
    } catch(Exception e) {
      Logger2.error("BusinessCardMgr.changeSharedObjectEvent() name: " + name + " id " + context + "\n"
              + data.toDebugString(), e);
    }
  }

  @Override
  public void createSharedObjectEvent(String name, int context, DataContainer data) {
    try {
      updateCard(name, context, data);
    } catch(Exception e) {
      Logger2.error("BusinessCardMgr.createSharedObjectEvent() name: " + name + " id "
              + context + "\n" + data.toDebugString(), e);
    }
  }

  @Override
  public void deleteSharedObjectEvent(String name, int context) {
    // Only the card is dropped; the recorded state stays in cardStates, so a card recreated for
    // this id gets it back.
    synchronized(cards) {
      cards.remove(context);
    }
  }

  @Override
  public void sharedSpaceEnabled() {
    // Republish only if no earlier publish found both the session and the local card joined.
    if(!joined) {
      try {
        this.publishLocalCard();
      } catch(Exception e) {
        Logger2.error("BusinesCardMgr.sharedSpaceEnabled()" + this.getLocalCard(), e);
      }
    }
  }

  // SharedSettingsListener
  @Override
  public void onReset() {
    if(!joined) {
      try {
        this.publishLocalCard();
      } catch(Exception e) {
        Logger2.error("BusinesCardMgr.sharedSettingsEnabled()" + this.getLocalCard(), e);
      }
    }
  }

  /**
   * Ignored; cards are updated through {@link #onParticipantSettingChanged(String, int, DataContainer)}.
   */
  @Override
  public void onGlobalSettingChanged(String name, DataContainer data) {
  }

  /**
   * Updates the business card of the participant with the given id.
   */
  @Override
  public void onParticipantSettingChanged(String name, int id, DataContainer data) {
    try {
      updateCard(name, id, data);
    } catch(Exception e) {
      Logger2.error("BusinessCardMgr.newSettingEvent() name: " + name + " id " + id + "\n" + data.toDebugString(), e);
    }
  }

  // Handlers
  class ParticipantStatusListener extends TypedListener {
    /**
     * Every delivered event is cast to ParticipantStatusEvent; a failed cast or any failure during
     * the update is logged, not thrown.
     */
    @Override
    public void handle(Event event) {
      try {
        onParticipantStatus((ParticipantStatusEvent) event);
      } catch(Exception e) {
        Logger2.error("BusinessCardMgr.HandleParticipantStatus() " + event, e);
      }
    }
  }

  private ParticipantStatusListener statusListener = new ParticipantStatusListener();

  /**
   * Participant id to last seen state and role. It is kept apart from cards so the state survives
   * card replacement and deletion.
   */
  private ObjectMap cardStates = new ObjectMap();

  public class BusinessCardState {
    public String role;
    public ParticipantState state;

    /**
     * Both values are derived at construction; an unknown role code makes this constructor throw.
     */
    public BusinessCardState(ParticipantStatus pstate) {
      this.state = DefaultBusinessCardManager.stateFromStatus(pstate);
      this.role = DefaultBusinessCardManager.roleFromStatus(pstate);
    }

    /**
     * Compare itself to the other state
     */

    public boolean matches(BusinessCardState other) {
      // Used to suppress notifications when a status event repeats the previous state and role.
      // State is compared by reference, and stateFromStatus only returns the shared constants.
      return (this.state == other.state && this.role == other.role);
    }

    @Override
    public String toString() {
      return "BusinessCardStateAndRole: " + "state: " + state + " role: " + role;
    }
  }
}
