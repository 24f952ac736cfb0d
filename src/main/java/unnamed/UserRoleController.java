package unnamed;

/**
 * Local user's session id, role, organizer token and status flags.
 */
public interface UserRoleController {

	interface UserRoleListener {
		/**
		 * ChatManager and others are told only when the role actually differs; setting the same
		 * role again sends nothing.
		 */
		void onRoleChanged();
	}

	/**
	 * In UserRoleManager the role is null after reset, so a role outside these three values is
	 * also possible.
	 */
	enum UserRole {
		ATTENDEE,
		PANELIST,
		ORGANIZER
	}

	/**
	 * Reset the session state
	 * @post the state is cleared
	 */
	void reset();

	/**
	 * Adds a listener that is notified when the session role changes.
	 * @param l 
	 */
	void addListener( UserRoleController.UserRoleListener l );

	/**
	 * Set's my user id.
	 * @param userId
	 */
	void setUserId( String userId );

	/**
	 * Set's my role.
	 * @param role 
	 */
	void setRole( UserRoleController.UserRole role );

	/**
	 * Get's my current role
	 * @return Returns my current role
	 */
	UserRoleController.UserRole getRole();

	/**
	 * Remove's the listener that is notified when the session role changes.
	 * @param l 
	 */
	void removeListener( UserRoleController.UserRoleListener l );

	/**
	 * Set's the organizer authentication token
	 * @param authToken 
	 */
	void setAuthToken( OrganizerToken authToken );

	/**
	 * Get's the organizer authentication token
	 * @return Returns the organizer authentication token
	 */
	OrganizerToken getAuthToken();

	/**
	 * @return Returns true when I am the first organizer
	 */
	boolean isFirstOrganizer();

	/**
	 * Set's that I am the first organizer or not to login
	 * @param isFirstOrganizer true when I am the first organizer to login
	 * @post Sets the organizer first flag 
	 */
	void setFirstOrganizer( boolean isFirstOrganizer );
	
	/**
	 * Set while the meeting was joined through the legacy broker.
	 */
	void setLegacy(boolean legacy);

	boolean isLegacy();

	/**
	 * Set while a webinar join is under way.
	 */
	void setJoining(boolean joining);

	/**
	 * @return true when my role is organizer
	 */
	boolean isOrganizer();

	/**
	 * Checks value of the allowed flag
	 * @return Returns the last value set for this flag.
	 */
	boolean isAllowed();

	/**
	 * Sets the flag to allowed/disallowed.
	 * @param value
	 */
	void setAllowed( boolean value );

	/**
	 * Checks if the UserRole is in waiting state. 
	 * @return true if the user is in Hallway or Waiting room
	 */
	boolean isInWaitingState();

	/**
	 * True while a meeting's organizer token is held: that meeting, not the account, then decides
	 * the join URL of an invitation.
	 */
	boolean hasJoinUrlOverride();

	/**
	 * Global (non-legacy) meetings use the primary join URL.
	 */
	boolean usePrimaryJoinUrl();
}
