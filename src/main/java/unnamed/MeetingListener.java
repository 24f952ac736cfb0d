package unnamed;

/**
 * Told the status of each join attempt that did not join.
 */
public interface MeetingListener {
	void onMessage(int response);
}
