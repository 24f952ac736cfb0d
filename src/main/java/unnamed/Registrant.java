/*
 * Describes a webinar registrant as paired getters and setters for its key, attendee id, first and
 * last name, status, email and join URL, leaving storage to implementations.
 */
package unnamed;

/**
 * A webinar registrant: status is APPROVED, WAITING or DENIED.
 */
public interface Registrant {
    String getRegistrantKey();
    void setRegistrantKey(String registrantKey);
    String getAttendeeId();
    void setAttendeeId(String attendeeId);
    String getFirstName();
    void setFirstName(String firstName);
    String getLastName();
    void setLastName(String lastName);
    String getStatus();
    void setStatus(String status);
    String getEmail();
    void setEmail(String email);
    String getJoinUrl();
    void setJoinUrl(String joinUrl);
}
