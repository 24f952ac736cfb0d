/*
 * Singleton that holds the local user's meeting role and related flags: user id, organizer token,
 * first-organizer, allowed, legacy and joining. A role change notifies UserRoleListeners only when
 * the value differs, and reset clears every field but keeps registered listeners. The join-URL
 * checks derive from the organizer token, and the waiting-state check reads the app stage from the
 * launcher activity.
 */
package unnamed;

import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.android.revuu.G2MApplication.MeetingStage;

public class UserRoleManager implements UserRoleController {

	private static UserRoleController instance;

	public static synchronized UserRoleController getInstance() {

		if (instance == null) {
			instance = new UserRoleManager();
		}

		return instance;
	}

	private AuthorizedSession session;

	/**
	 * Created on the first addListener; setRole and removeListener skip it while it is still null.
	 */
	private ListenerCollection<UserRoleController.UserRoleListener> listeners;

	/**
	 *  The id of the user in the session
	 */
	private String userId;

    /**
     * Session role: Attendee, Panelist, Organizer
	 */
	private UserRole role;

	/**
	 * Authentication token for the organizer
	 */
	private OrganizerToken authToken;

	/**
	 * Whether I am the first organizer or not
	 */
	private boolean firstOrganizer;

	/**
	 * Whether allowed or not
	 */
	private boolean allowed;

	/**
	 * Whether the meeting was joined through the legacy broker
	 */
	private boolean legacy;

	/**
	 * Whether a webinar join is under way
	 */
	private boolean joining;

	private UserRoleManager() {}

	/**
	 * Reset the session state.
	 * @post the state is cleared
	 */
	@Override
	public void reset() {
		userId = null;
		// Role becomes null, so isOrganizer is false and the next setRole with any role notifies.
		role = null;
		firstOrganizer = false;
		allowed = false;
		legacy = false;
		joining = false;

		session = null;
		authToken = null;
	}

	/**
	 * @param id
	 */
	@Override
	public void setUserId(String id) {
        userId = id;
	}

	//
	// Role
	//

	@Override
	public void setRole(UserRole userRole) {

		// An equal role, including null set while null, does nothing; ORGANIZER set over ORGANIZER
		// sends no event.
		if (role != userRole) {
			role = userRole;
			if (listeners != null) {
				synchronized (listeners) {
					for (UserRoleController.UserRoleListener userRolelistener : listeners) {
						if (userRolelistener != null) {
							userRolelistener.onRoleChanged();
						}
					}
				}
			}
		}
	}

	@Override
	public UserRole getRole() {
		return role;
	}

	//
	// Auth Token
	//

	@Override
	public void setAuthToken(OrganizerToken authToken) {
		this.authToken = authToken;
	}

	@Override
	public OrganizerToken getAuthToken() {
		return authToken;
	}

	@Override
	public void setLegacy(boolean legacy) {
		this.legacy = legacy;
	}

	@Override
	public boolean isLegacy() {
		return legacy;
	}

	@Override
	public void setJoining(boolean joining) {
		this.joining = joining;
	}

	@Override
	public boolean isOrganizer() {
		return role == UserRole.ORGANIZER;
	}

	@Override
	public boolean isFirstOrganizer() {
		return firstOrganizer;
	}

	@Override
	public void setFirstOrganizer(boolean isFirstOrganizer) {
		firstOrganizer = isFirstOrganizer;
	}

	//
	// Allowed flag
	//

	@Override
	public boolean isAllowed() {
		return allowed;
	}

	@Override
	public void setAllowed(boolean value)  {
		this.allowed = value;
	}

	@Override
	public void addListener(UserRoleController.UserRoleListener l) {
		if (listeners == null ) {
			listeners = new ListenerCollection<UserRoleController.UserRoleListener>();
		}
		listeners.add(l);
	}

	@Override
	public void removeListener(UserRoleController.UserRoleListener l) {
		if (listeners != null ) {
			listeners.remove(l);
		}
	}

	@Override
	public boolean isInWaitingState() {
		// Reads the stage from the launcher activity; true only in Hallway or WaitingRoom.
		MeetingStage stage = G2MApplication.launcherActivity.getAppState();
		return stage.equals(MeetingStage.Hallway) || stage.equals(MeetingStage.WaitingRoom);
	}

	@Override
	public boolean hasJoinUrlOverride() {
		return authToken != null;
	}

	@Override
	public boolean usePrimaryJoinUrl() {
		// Expects an organizer token to be held; true while that token has not expired.
		return !authToken.isExpired();
	}
}
