/*
 * Interface that records why the local user left and which meeting it was: the leave reason, plus
 * the webinar flag, ids, role and audio mode stored with it. Every value has a setter and a
 * getter, except the meeting id, which has only a setter.
 */
package unnamed;

public interface LeaveReasonProvider {

	/**
	 * The reason the local user left the meeting.
	 */
	static public enum LeaveReason {
		SESSION_SHUTDOWN,
		LOST_CONNECTION,
		DISMISSED,
		LEFT,
		ENDED_FOR_ALL,
        RECONNECTION_FAILED,
        DIALED_CDMA
	}

	/**
	 * A SESSION_SHUTDOWN that follows ENDED_FOR_ALL keeps ENDED_FOR_ALL.
	 */
	void setLeaveReason(LeaveReason reason);

	LeaveReason getLeaveReason();

	void setWebinar(boolean isWebinar);

	boolean isWebinar();

	void setAmid(String amid);

	String getAmid();

	void setSessionId(String sessionId);

	String getSessionId();

	void setMeetingId(String meetingId);

	void setSessionTrackingId(String sessionTrackingId);

	String getSessionTrackingId();

	void setRole(String role);

	String getRole();

	void setAudioMode(String audioMode);

	String getAudioMode();
}
