package unnamed;

/**
 * Maintains a singleton-like access for the settings store object.
 */
public class SettingsStoreHolder {
	private static SharedSpace instance;

	/**
	 * Gets the one instance of the settings store class for the whole app.
	 * If there isn't an instance yet, creates one and returns it.
	 * @return The one instance of the settings store class for the whole app.
	 */
	public static synchronized SharedSpace getSettingsStore() {
		// The first call captures the current session; the instance lives until reset().
		if (instance == null) {
			// Create a service manager instance
			instance = new SettingsStoreImpl(
					MCSConnector.getInstance().getSession(),
					10,
					11,
					true,
					new JsonDocument(),
					new JsonDocument()
					);
		}
		return instance;
	}

	/**
	 * Forcibly resets the settings store instance.
	 */
	public static synchronized void reset() {
		// Clears only the store. SharedSettingsHolder keeps an instance built on the old store
		// until it is reset too.
		instance = null;
	}

}
