package unnamed;

/**
 * open and close bracket connection use. sendQuestion sends one question.
 */
public interface ChannelController {
	/**
	 * Opens any available or persistent connections
	 */
	void open();

	void sendQuestion(String questionText);

	/**
	 * Tears down any open connections
	 */
	void close();
}
