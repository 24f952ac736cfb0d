/*
 * Guice provider that returns one SharedInstance, created when the class loads, for every
 * MeetingService request.
 */
package unnamed;

import com.google.inject.Provider;

/**
 * {@link Provider} for the shared {@link SharedInstance}.
 */
public class SharedInstanceProvider implements Provider<MeetingService> {
	final private static SharedInstance instance = new SharedInstance();

    @Override
    public MeetingService get() {
        return getInstance();
    }

	/**
	 * Returns the concrete SharedInstance type, unlike get.
	 */
	public SharedInstance getInstance() {
		return instance;
	}
}
