package unnamed;

/**
 * Session identity and settings for the current meeting.
 */
public interface SessionSettings2 {

	/**
	 * Listeners are told about changes to the session id, meeting name, host, token and url.
	 */
	interface SessionSettingsListener {
		void onSessionIdChanged(String AnewId);
		void onMeetingNameChanged(String AnewMeetingName);
        void onHostChanged(String Anew);
		void onTokenChanged(String Anew);
		void onUrlChanged(String Anew);
	}

	// Tracks the session settings for this meeting
	void addListener(SessionSettingsListener l);

	void removeListener(SessionSettingsListener l);
	
	void setAuthorizedSession(AuthorizedSession s);
	
	void setAudioSettings(AudioSettings s);
	
	void setSessionInfo(SessionInfo s);
	
	void setSessionId(String meetingKey);

	String getSessionId();

	void setSessionSettings(SessionSettings s);
    
	String getMeetingName();

	void setMeetingName( String Avalue );

	void setHost(String Adomain);
	String getHost();

	String getToken();
	void setToken( String Avalue );

	String getUrl();
	void setUrl( String Avalue );

	void setSubject(String Avalue);
	String getSubject();

	void setPasscode(String Avalue);
	String getPasscode();
	
	void setStarted(boolean value);
	
	void setRecording(boolean value);
	
	boolean isStarted();
	
	boolean isRecording();
	
	SessionSettings getSessionSettings();
	
	AudioSettings getAudioSettings();
	
	SessionInfo getSessionInfo();
	
	AuthorizedSession getAuthorizedSession();

	/**
	 * Clears the session data without changing listener registrations.
	 */
	void clearSession();

	String getRegion();
	
	void refresh();

	/**
	 * Lifecycle calls; pause and resume come between start and stop.
	 */
	void start();
	void stop();
	void pause();
	void resume();
}
