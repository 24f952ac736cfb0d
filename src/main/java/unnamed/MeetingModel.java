package unnamed;

/**
 * Session identity and settings for the current meeting.
 */
public interface MeetingModel {

	/**
	 * Listeners are told about changes to the meeting and presenter subjects, the user's name and
	 * email, and the meeting id.
	 */
	interface SessionSettingsListener {
		void onSubjectChanged(String subject);
		void onPresenterChanged(String presenterSubject);
		void onUserNameChanged(String name);
		void onUserEmailChanged(String email);
		void onMeetingIdChanged(String meetingId);
	}

	void addListener(SessionSettingsListener l);

	void removeListener(SessionSettingsListener l);

	void setJoinUrl(String value);
	String getJoinUrl();

	void setMeetingId(String value);
	String getMeetingId();

	void setWebinarKey(String value);
	String getWebinarKey();

	void setUserId(String value);
	String getUserId();

	void setSessionTrackingId(String value);
	String getSessionTrackingId();

	void setAudioEnabled(boolean value);
	boolean isAudioEnabled();

	void setVideoEnabled(boolean value);
	boolean isVideoEnabled();

	void setUserName(String value);
	String getUserName();

	void setUserEmail(String value);
	String getUserEmail();

	String getPresenterSubject();

	/**
	 * Clears the join url and webinar key.
	 */
	void clearCredentials();

	/**
	 * Lifecycle calls: initialize registers for the session's events, dispose drops them and the
	 * session data.
	 */
	void initialize();
	void dispose();

	void setMeetingInfo(SessionSettings value);
	SessionSettings getMeetingInfo();

	void setAudioInfo(AudioSettings value);
	AudioSettings getAudioInfo();

	void setSessionInfo(SessionInfo value);
	SessionInfo getSessionInfo();

	void setVideoSession(AuthorizedSession value);
	AuthorizedSession getVideoSession();

	void markStart();
	void markStop();
	void resetTimes();
}
