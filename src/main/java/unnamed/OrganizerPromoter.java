package unnamed;

/**
 * Makes a participant an organizer; returns true when the request went out.
 */
public interface OrganizerPromoter {
	boolean promoteToOrganizer(int participantId);
}
