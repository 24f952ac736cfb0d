package unnamed;

/**
 * What a participant's machine supports, as published in its "MachineSupports" setting
 * ("MachineSupportsOrganizer", "MachineSupportsPresenter", "MachineSupportsChat",
 * "MachineSupportsViewAL"). A flag that was never published counts as supported.
 */
public class Capabilities {

	private DataContainer settings = new DataContainer(new JsonDocument());

	/**
	 * The flags to publish, or the last ones received.
	 */
	public DataContainer getSettings() {
		return settings;
	}

	public void update(DataContainer container) {
		settings = container;
	}

	public boolean supportsOrganizer() {
		return supports("MachineSupportsOrganizer");
	}

	public boolean supportsPresenter() {
		return supports("MachineSupportsPresenter");
	}

	public boolean supportsChat() {
		return supports("MachineSupportsChat");
	}

	public boolean supportsViewAL() {
		return supports("MachineSupportsViewAL");
	}

	private boolean supports(String key) {
		return !settings.containsKey(key) || settings.getBoolean(key);
	}
}
