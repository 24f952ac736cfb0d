package unnamed;

/**
 * "participantStatus": participant id (IntHolder) to ParticipantStatus, for every participant of
 * the session.
 */
public class ParticipantStatusEvent extends Event {
  public String detail;
  public ObjectMap statuses;
  public String sessionState;

  public ParticipantStatusEvent(String detail, ObjectMap statuses, String sessionState) {
    super("participantStatus");
    this.detail = detail;
    this.statuses = statuses;
    this.sessionState = sessionState;
  }
}
