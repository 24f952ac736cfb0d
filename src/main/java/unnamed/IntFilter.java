package unnamed;

/**
 * Predicate over participant ids; returns true to keep the participant.
 */
public interface IntFilter {
	boolean accept(int participantId);
}
