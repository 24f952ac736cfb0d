package unnamed;

/**
 * open and close bracket connection use. openChannel joins one named channel.
 */
public interface ChannelController {
	/**
	 * Opens any available or persistent connections
	 */
	void open();

	void openChannel(String channel);

	/**
	 * Tears down any open connections
	 */
	void close();
}
