package unnamed;

/**
 * Publishes this participant's state to the session's shared settings.
 */
public interface StatePublisher {
	void publishVideoSettings();

	void publishCanViewAttendees();

	void publishCanChat();

	void publishCapabilities(Capabilities capabilities);

	void publishRaisedHand(boolean raised);
}
