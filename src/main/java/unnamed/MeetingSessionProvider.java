/*
 * Guice provider that lazily builds one MyMeetingsModel, injects its members with the injected
 * Injector, and hands that same object to every caller.
 */
package unnamed;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

/**
 * {@link Provider} for {@link MyMeetingsModel}
 */
public class MeetingSessionProvider implements Provider<MeetingSession> {

	private static MeetingSession instance;

	@Inject
	private Injector injector;

	/**
	 * Returns the shared instance.
	 */
	@Override
	public MeetingSession get() {
		return getInstance();
	}

	public synchronized MeetingSession getInstance() {
		// The static field is shared by every provider object, so the class lock keeps creation
		// and injection to one run.
		synchronized (MeetingSessionProvider.class) {
			if (instance == null) {
				instance = new MyMeetingsModel();
				injector.injectMembers(instance);
			}

			return instance;
		}
	}

}
