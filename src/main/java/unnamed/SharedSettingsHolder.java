package unnamed;

/**
 * Maintains a singleton-like access for the shared settings object.
 *
 * We use this class to ensure we only have one instance of the shared settings class in the app
 * and therefore ensure thread safety around it.
 */
public class SharedSettingsHolder {
	private static SharedSettings instance;

	/**
	 * Gets the one instance of the shared settings class for the whole app.
	 * If there isn't an instance yet, creates one and returns it.
	 * @return The one instance of the shared settings class for the whole app.
	 */
	public static synchronized SharedSettings getSharedSettings() { 
		// The first call captures the current session and settings store. Later calls return that
		// same object until reset().
		if (instance == null) {
			// Create a service manager instance
			instance = new SharedSettingsManagerImpl(
					MCSConnector.getInstance().getSession(),
					SettingsStoreHolder.getSettingsStore(),
					new JsonDocument(),
					false);
		}
		return instance;
	}

	/**
	 * Forcibly resets the shared settings instance.
	 */
	public static synchronized void reset() {
		// The next getSharedSettings call builds a new instance with the session current at that
		// time.
		instance = null;
	}

}
