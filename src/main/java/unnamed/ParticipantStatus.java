package unnamed;

/**
 * A participant's presence, activity and role (272 attendee, 273 organizer, 274 panelist).
 */
public class ParticipantStatus {
  public boolean present;
  public boolean active;
  public int role;

  public ParticipantStatus(boolean present, boolean active, int role) {
    this.present = present;
    this.active = active;
    this.role = role;
  }
}
