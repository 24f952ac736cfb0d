package unnamed;

import java.util.List;

/**
 * The organizer's session: sign-in state, the organizer's meetings and settings, and the start,
 * end, schedule and edit actions, each with its own listener type.
 */
public interface MeetingSession {
    
    /** Start and end meeting responses, with their status codes */
    interface StartEndListener {
        void onError(int reason);
        void onFailure(int reason);
    }

    /** Schedule, edit and show-my-meetings requests */
    interface MeetingsListener {
        void onMeetingsChanged();
        void onMeetingItemChanged(MeetingListItem meeting);
        void onMeetingsEnded();
    }
    
    /** The list of the organizer's meetings was loaded, or failed to load */
    interface MyMeetingsLoadListener {
        void onMeetingsChanged();
        void onMeetingsFailed();
    }
    
    /** A login attempt started or ended */
    interface LoginProgressListener {
        void onLoginStarted();
        void onLoginEnded();
    }
    
    /** The organizer logged in or out */
    interface AuthListener {
        void onLoggedIn();
        void onLoggedOut();
    }
    
    /** A login attempt failed */
    interface LoginFailureListener {
        void onLoginFailed();
        void onLoginUnrecoverable();
        void onLoginRoleMissing();
        void onAccountLocked();
    }

    OrganizerToken getAuthToken();

    List<MeetingListItem> getMyMeetings();

    OrganizerSettings getOrganizerSettings();

    void loadMyMeetings();

    MeetingListItem getActiveMeeting();

    void reportStartResponse(int reason);

    void reportEndResponse(int reason);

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

    void addAuthListener(AuthListener l);
    void removeAuthListener(AuthListener l);
    void addSessionListener(LoginFailureListener l);
    void removeSessionListener(LoginFailureListener l);
    void addMyMeetingsListener(MyMeetingsLoadListener l);
    void removeMyMeetingsListener(MyMeetingsLoadListener l);
    void addErrorListener(StartEndListener l);
    void removeErrorListener(StartEndListener l);
    void addOrganizerListener(LoginProgressListener l);
    void removeOrganizerListener(LoginProgressListener l);
    void addMeetingListener(MeetingsListener l);
}
