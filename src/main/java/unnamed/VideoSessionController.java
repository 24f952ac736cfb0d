package unnamed;

/**
 * The meeting's video session: the first organizer registers this device with the video service,
 * and listeners publish the session's settings when it changes.
 */
public interface VideoSessionController {

	public interface VideoSessionListener {
		void publishVideoSettings();
	}

	/**
	 * Registers the device with the video service; only the first organizer does.
	 */
	public void startVideoSession();

	/**
	 * Removes the device from the video service.
	 */
	public void stopVideoSession();

	public AuthorizedSession getVideoSession();

	// Listeners
	public void addListener(VideoSessionListener listener);

	public void notifyListeners();
}
