package unnamed;

import java.util.List;

/**
 * The organizer's session: sign-in state, the organizer's meetings and settings, and the start,
 * end, schedule and edit actions, each with its own listener type.
 */
public interface MeetingSession {
    
    /** Start and end meeting responses, with their status codes */
    interface VolumeListener {
        void onError(int reason);
        void onFailure(int reason);
    }

    /** Schedule, edit and show-my-meetings requests */
    interface ParticipantStateListener {
        void onMeetingsChanged();
        void onMeetingItemChanged(MeetingListItem meeting);
        void onMeetingsEnded();
    }
    
    /** The list of the organizer's meetings was loaded, or failed to load */
    interface ToggleListener {
        void onMeetingsChanged();
        void onMeetingsFailed();
    }
    
    /** A login attempt started or ended */
    interface ViewListener {
        void onLoginStarted();
        void onLoginEnded();
    }
    
    /** The organizer logged in or out */
    interface MediaListener {
        void onLoggedIn();
        void onLoggedOut();
    }
    
    /** A login attempt failed */
    interface LayoutListener {
        void onLoginFailed();
        void onLoginUnrecoverable();
        void onLoginRoleMissing();
        void onAccountLocked();
    }

    OrganizerToken getAuthToken();

    List<MeetingListItem> getMyMeetings();

    AudioSettings2 getOrganizerSettings();

    void loadMyMeetings();

    MeetingListItem getActiveMeeting();

    void reportError(int reason);

    void reportFailure(int reason);

    String getAuthEmail();

    boolean isLoggedIn();

    boolean isLoggingIn();

    void notifyMeetingsChanged();

    void notifyActiveMeetingChanged(MeetingListItem meeting);

    void notifyMeetingsEnded();

    void logout();

    void login(String email, String password);

    void reloginWithSavedCredentials();

    boolean cancelLogin();

    void addAuthListener(MediaListener l);
    void removeAuthListener(MediaListener l);
    void addSessionListener(LayoutListener l);
    void removeSessionListener(LayoutListener l);
    void addMyMeetingsListener(ToggleListener l);
    void removeMyMeetingsListener(ToggleListener l);
    void addErrorListener(VolumeListener l);
    void removeErrorListener(VolumeListener l);
    void addOrganizerListener(ViewListener l);
    void removeOrganizerListener(ViewListener l);
    void addMeetingListener(ParticipantStateListener l);
}
