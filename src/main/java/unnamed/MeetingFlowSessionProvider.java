/*
 * Hands out one JoinMeetingFlowSession for the whole process. The first getSession call creates it
 * in a static field and injects its members, and get and every later call return that same object.
 */
package unnamed;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

/**
 * Provides the shared meeting flow session.
 */
public class MeetingFlowSessionProvider implements Provider<JoinMeetingFlow> {

	private static JoinMeetingFlow session;
	@Inject private Injector injector;

	@Override
	public JoinMeetingFlow get() {
		return getSession();
	}
	
	public synchronized JoinMeetingFlow getSession() {
		if (session == null) {
			session = new JoinMeetingFlowSession();
			injector.injectMembers(session);
		}
		return session;
	}

}
