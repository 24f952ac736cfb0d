/*
 * Manages organizer sign-in and the organizer's meeting list. login sends credentials to the
 * injected UserAuthApi with a LoginCallback. A successful reply saves the password and the token
 * through CloudConfig, tells AuthListeners and calls loadMyMeetings, which requests organizer
 * settings and the meeting list from MeetingServiceImpl. OrganizerSettingsCallback and
 * MyMeetingsCallback handle those replies and update the cached settings and list; an
 * authorization failure on the list triggers one re-login with the saved password before giving up
 * and logging out. Six listener collections receive login progress, login failures, auth changes,
 * list loads, start/end errors and meeting changes.
 */
package unnamed;

import com.seltaren.android.revuu.G2MApplication;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * The model for My Meetings and Organizer Authorization Token
 */
public class MyMeetingsModel implements MeetingSession {
    /**
     * Null until the first successful list fetch; logout replaces it with an empty list without
     * notifying the list listeners.
     */
    private List<MeetingListItem> myMeetings;
    private OrganizerSettings organizerSettings;
    /**
     * Callback of the most recent login call; cancelLogin marks it cancelled so that its reply is
     * ignored.
     */
    private LoginCallback pendingLogin;
    private boolean loggingIn = false;
    /**
     * Set when a list fetch hit an authorization failure and a re-login was started, so a second
     * failure gives up. It is reset by a successful fetch or by giving up.
     */
    private boolean meetingsReloginTried = false;

    /**
     * Injected by Guice; login, logout and reloginWithSavedCredentials all depend on it being set.
     */
    @Inject
    private UserAuthApi authService;

    private final ListenerCollection<AuthListener> authListeners = new ListenerCollection<AuthListener>();
    private final ListenerCollection<LoginFailureListener> sessionListeners = new ListenerCollection<LoginFailureListener>();
    private final ListenerCollection<MyMeetingsLoadListener> myMeetingsListeners = new ListenerCollection<MyMeetingsLoadListener>();
    /**
     * Receives both start errors (onError) and end failures (onFailure).
     */
    private final ListenerCollection<StartEndListener> errorListeners = new ListenerCollection<StartEndListener>();
    private final ListenerCollection<LoginProgressListener> organizerListeners = new ListenerCollection<LoginProgressListener>();
    private final ListenerCollection<MeetingsListener> meetingListeners = new ListenerCollection<MeetingsListener>();

    /*-----------------------------------------------------------------------------
    ** Accessors
    *-----------------------------------------------------------------------------*/
    @Override
    public OrganizerToken getAuthToken() {

        OrganizerToken token = null;

        // In the Hallway and WaitingRoom stages, the in-memory token from UserRoleManager is
        // preferred. In any other stage, or when that token is null, the token is rebuilt from the
        // string stored in CloudConfig.
        if ((G2MApplication.launcherActivity.getAppState() == G2MApplication.MeetingStage.Hallway) ||
                (G2MApplication.launcherActivity.getAppState() == G2MApplication.MeetingStage.WaitingRoom)) {
            token = UserRoleManager.getInstance().getAuthToken();
        }

        if (token == null) {
            // Try and unserialize from shared preferences.
            token = new BasicAuthToken();
            try {
                String tokenString = CloudConfig.getOrganizerAuthToken();
                token.restoreFromStoredForm(tokenString);
            } catch (Exception ex) {
                // Any failure while reading or restoring yields null, which isLoggedIn treats as
                // logged out.
                token = null;
                Logger2.debug("Failed to unserialize AuthToken from G2MSharedPreferences");
            }
        }
        return token;
    }

    @Override
    public List<MeetingListItem> getMyMeetings() {
        return myMeetings;
    }

    @Override
    public OrganizerSettings getOrganizerSettings() {
        return organizerSettings;
    }

    @Override
    public void loadMyMeetings() {
        // Without a usable token, no fetch is made, and the failure is reported from a new thread
        // instead of inside the caller's call.
        if (!isLoggedIn()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    notifyMyMeetingsFailed();
                }
            }).start();
        } else {
            // Settings and list are requested separately, each with its own getAuthToken result
            // and its own callback.
            MeetingServiceImpl.getInstance().fetchMeetingSettings(getAuthToken(), new OrganizerSettingsCallback());
            MeetingServiceImpl.getInstance().fetchMeetingList(getAuthToken(), new MyMeetingsCallback());
        }
    }

    @Override
    public MeetingListItem getActiveMeeting() {
        MeetingListItem meeting = null;
        if (myMeetings == null) {
            return null;
        }
        // Returns the first item whose meeting info reports it is in session, or null when the
        // list is null, empty or has no such item.
        for (MeetingListItem item : myMeetings)
            if (item.getMeetingInfo().getInSession()) {
                meeting = item;
                break;
            }
        return meeting;
    }

    private void updateMyMeetings(List<MeetingListItem> meetings) {
        // The list is stored as received, then each non-null load listener gets onMeetingsChanged.
        myMeetings = meetings;

        synchronized (myMeetingsListeners) {
            for (MyMeetingsLoadListener handler : myMeetingsListeners) {
                if (handler != null) {
                    handler.onMeetingsChanged();
                }
            }
        }
    }

    @Override
    public void reportStartResponse(int reason){
        // Start failures go to StartEndListener.onError, while reportEndResponse calls onFailure
        // on the same listeners.
        notifyError(reason);
    }

    private void notifyError(int reason) {
        synchronized (errorListeners) {
            for (StartEndListener handler : errorListeners) {
                if (handler != null) {
                    handler.onError(reason);
                }
            }
        }
    }

    @Override
    public void reportEndResponse(int reason){
        synchronized (errorListeners) {
            for (StartEndListener handler : errorListeners) {
                if (handler != null) {
                    handler.onFailure(reason);
                }
            }
        }
    }

    @Override
    public String getAuthEmail() {
        return CloudConfig.getOrganizerEmailName();
    }

    @Override
    public boolean isLoggedIn() {
        OrganizerToken token = getAuthToken();
        String value = null;
        if (token != null) {
            value = token.getToken();
        }
        // True only when a token exists and its string is non-null and non-empty.
        return ((value != null) && (!value.equals("")));
    }

    private void storeAuthToken(OrganizerToken value) {
        // A null token is persisted as the empty string and reported as logged out; otherwise its
        // stored form is saved and listeners get onLoggedIn.
        CloudConfig.setOrganizerAuthToken(value == null ? "" : value.toStoredForm());

        synchronized (authListeners) {
            for (AuthListener handler : authListeners) {
                if (handler != null) {
                    if (value != null) {
                        handler.onLoggedIn();
                    } else {
                        handler.onLoggedOut();
                    }
                }
            }
        }
    }

    /**
     * Notifies that a login attempt has started.
     */
    public void notifyLoginStarted() {
        // The flag is set before listeners run, so isLoggingIn already reports true inside their
        // callbacks.
        loggingIn = true;

        for (LoginProgressListener handler : organizerListeners) {
            if (handler != null) {
                handler.onLoginStarted();
            }
        }
    }

    /**
     * Notifies that a login attempt has completed.
     */
    public void notifyLoginEnded() {
        // Cleared before notifying, so listeners see isLoggingIn as false during onLoginEnded.
        loggingIn = false;

        for (LoginProgressListener handler : organizerListeners) {
            if (handler != null) {
                handler.onLoginEnded();
            }
        }
    }

    /**
     * Tells whether a login attempt is in progress.
     */
    @Override
    public boolean isLoggingIn() {
        return loggingIn;
    }

    public void notifyLoginFailed() {
        for (LoginFailureListener handler : sessionListeners) {
            if (handler != null) {
                handler.onLoginFailed();
            }
        }
    }

    public void notifyLoginUnrecoverable() {
        for (LoginFailureListener handler : sessionListeners) {
            if (handler != null) {
                handler.onLoginUnrecoverable();
            }
        }
    }

    public void notifyLoginRoleMissing() {
        for (LoginFailureListener handler : sessionListeners) {
            if (handler != null) {
                handler.onLoginRoleMissing();
            }
        }
    }

    public void notifyAccountLocked() {
        for (LoginFailureListener handler : sessionListeners) {
            if (handler != null) {
                handler.onAccountLocked();
            }
        }
    }

    /**
     * Nothing in this class calls these three notifiers; they only forward to each non-null
     * MeetingsListener.
     */
    @Override
    public void notifyMeetingsChanged() {
        for (MeetingsListener handler : meetingListeners) {
            if (handler != null) {
                handler.onMeetingsChanged();
            }
        }
    }

    @Override
    public void notifyActiveMeetingChanged(MeetingListItem meeting) {
        for (MeetingsListener handler : meetingListeners) {
            if (handler != null) {
                handler.onMeetingItemChanged(meeting);
            }
        }
    }

    @Override
    public void notifyMeetingsEnded() {
        for (MeetingsListener handler : meetingListeners) {
            if (handler != null) {
                handler.onMeetingsEnded();
            }
        }
    }

    /*-----------------------------------------------------------------------------
    ** Behaviors
    *-----------------------------------------------------------------------------*/
    @Override
    public synchronized void logout() {
        // Settings are dropped even when there is no token; all other clearing runs only when a
        // token is present.
        organizerSettings = null;
        if (getAuthToken() != null) {
            // The service reply is ignored, and local state is cleared right after the request
            // without waiting for it.
            authService.verifyAuthToken(getAuthToken(), new ServiceResponseListener() {
                @Override
                public void onResponse(int responseCode, Object responseObject) {
                }
            });
            // Clears the saved password, so neither reloginWithSavedCredentials nor the automatic
            // re-login has one. The token is then cleared in memory and persisted as empty, which
            // fires onLoggedOut.
            CloudConfig.setAudioPadding(null);
            myMeetings = new ArrayList<MeetingListItem>();
            UserRoleManager.getInstance().setAuthToken(null);

            storeAuthToken(null);
        }
    }

    @Override
    public synchronized void login(String email, String password) {
        // Replaces any earlier pending callback; that older callback is not cancelled and still
        // handles its own reply.
        pendingLogin = new LoginCallback(password);

        // The email is stored before authenticating so that a later relogin can reuse it, and
        // listeners hear onLoginStarted before the request goes out.
        CloudConfig.setOrganizerEmailName(email);
        notifyLoginStarted();
        authService.authenticate(email, password, pendingLogin);
    }

    @Override
    public void reloginWithSavedCredentials() {
        // Uses the email stored by login and the password stored through setAudioPadding after the
        // last successful login.
        login(CloudConfig.getOrganizerEmailName(), CloudConfig.getAudioPadding());
    }

    @Override
    public synchronized boolean cancelLogin() {
        boolean cancelled = false;
        // Returns true and reports the login as ended only if a pending callback exists; that
        // callback then ignores its reply.
        if (pendingLogin != null) {
            pendingLogin.cancel();
            pendingLogin = null;
            notifyLoginEnded();
            cancelled = true;
        }
        return cancelled;
    }

    private void notifyMyMeetingsFailed() {
        synchronized (myMeetingsListeners) {
            for (MyMeetingsLoadListener handler : myMeetingsListeners) {
                if (handler != null) {
                    handler.onMeetingsFailed();
                }
            }
        }
    }

    /*-----------------------------------------------------------------------------
    ** Listeners
    *-----------------------------------------------------------------------------*/
    @Override
    public void addAuthListener(AuthListener value) {
        authListeners.add(value);
    }

    @Override
    public void removeAuthListener(AuthListener value) {
        authListeners.remove(value);
    }

    @Override
    public void addSessionListener(LoginFailureListener value) {
        sessionListeners.add(value);
    }

    @Override
    public void removeSessionListener(LoginFailureListener value) {
        sessionListeners.remove(value);
    }

    @Override
    public void addMyMeetingsListener(MyMeetingsLoadListener value) {
        myMeetingsListeners.add(value);
    }

    @Override
    public void removeMyMeetingsListener(MyMeetingsLoadListener value) {
        myMeetingsListeners.remove(value);
    }

    @Override
    public void addErrorListener(StartEndListener value) {
        errorListeners.add(value);
    }

    @Override
    public void removeErrorListener(StartEndListener value) {
        errorListeners.remove(value);
    }

    @Override
    public void addOrganizerListener(LoginProgressListener value) {
        organizerListeners.add(value);
    }

    @Override
    public void removeOrganizerListener(LoginProgressListener value) {
        organizerListeners.remove(value);
    }

    @Override
    public void addMeetingListener(MeetingsListener value) {
        meetingListeners.add(value);
    }

    /*-----------------------------------------------------------------------------
     * ** Callbacks
     *-----------------------------------------------------------------------------*/
    class OrganizerSettingsCallback implements ServiceResponseListener {
        private OrganizerSettingsCallback() {
        }

        @Override
        public void onResponse(int responseCode, Object responseObject) {
            // Code 1 with a non-null body stores the settings and passes their
            // getNativeEPVersion() value to BuildMappingFetcher; code 1 with a null body falls
            // through to the default branch. Other codes leave organizerSettings unchanged and log
            // with a new Exception so the log carries a stack trace.
            switch (responseCode) {
                case 1:
                    if (responseObject != null) {
                        OrganizerSettings settings = (OrganizerSettings) responseObject;
                        organizerSettings = settings;
                        BuildMappingFetcher.getInstance().updateBuildMapping(organizerSettings.getNativeEPVersion());
                        break;
                    }
                default:
                    Logger2.error("GetOrganizerSettings call failed with code: " + responseCode, new Exception());
                    break;
            }
        }
    }

    class MyMeetingsCallback implements ServiceResponseListener {
        private MyMeetingsCallback() {
        }

        @Override
        public void onResponse(int responseCode, Object responseObject) {
            switch (responseCode) {
                case 1:
                    if (responseObject != null) {
                        // Unchecked cast: any List passes here because of erasure, so wrong
                        // element types would fail only later, when items are used.
                        List<MeetingListItem> meetings = (List<MeetingListItem>) responseObject;
                        meetingsReloginTried = false;
                        updateMyMeetings(meetings);
                    } else {
                        Logger2.debug("View My Meetings: Unexpected Response Object");
                    }
                    break;
                case 0:
                    Logger2.debug("View My Meetings: AUTHORIZATION_FAILED");
                    // With no saved password, or after one re-login has already been tried,
                    // listeners get onMeetingsFailed and the user is logged out. Otherwise the
                    // flag is set and login repeats; its success calls loadMyMeetings. Example:
                    // password saved, flag false, so re-login; the next fetch returns 0 with the
                    // flag true, so the flag is reset, failure is reported and logout runs.
                    if (CloudConfig.getAudioPadding().equals("") || meetingsReloginTried) {
                        meetingsReloginTried = false;
                        notifyMyMeetingsFailed();
                        logout();
                    } else {
                        meetingsReloginTried = true;
                        login(CloudConfig.getOrganizerEmailName(), CloudConfig.getAudioPadding());
                    }
                    break;
                case 2:
                    notifyMyMeetingsFailed();
                    Logger2.debug("View My Meetings: UNRECOVERABLE_ERROR");
                    break;
                default:
                    notifyMyMeetingsFailed();
                    Logger2.debug("View My Meetings: Unexpected Response Code");
                    break;
            }
        }
    }

    class LoginCallback implements ServiceResponseListener {
        /**
         * Set by cancel; once true, any reply is dropped without notifying anyone.
         */
        private boolean cancelled = false;
        /**
         * Kept only until a successful login saves it through CloudConfig.setAudioPadding, then
         * released.
         */
        private String password = null;

        public LoginCallback(String value) {
            password = value;
        }

        @Override
        public void onResponse(int responseCode, Object responseBody) {
            // Only process if cancel was not called
            if (!cancelled) {

                // Login progress ends before the outcome is examined, so onLoginEnded precedes any
                // success or failure notification.
                notifyLoginEnded();

                final OrganizerToken token = (OrganizerToken) responseBody;
                if (responseCode == 1 && token != null) {
                    // A getExpiresIn() value of 0 counts as success: the password is saved, the
                    // token stored (firing onLoggedIn) and meetings loaded. A value of 1 reports a
                    // locked account; any other value does nothing beyond ending login progress.
                    switch (token.getExpiresIn()) {
                        case 0:
                            CloudConfig.setAudioPadding(password);
                            password = null;

                            storeAuthToken(token);
                            loadMyMeetings();
                            break;
                        case 1:
                            Logger2.debug("Login as Organizer: ACCOUNT_LOCKED");
                            notifyAccountLocked();
                            break;
                        default:
                            break;
                    }
                } else {
                    // Code 1 with a null token also lands here and, matching no case, is reported
                    // as unrecoverable.
                    switch (responseCode) {
                        case 0:
                            Logger2.debug("Login as Organizer: AUTHORIZATION_FAILED");
                            notifyLoginFailed();
                            break;
                        case 23:
                            Logger2.debug("Login as Organizer: Account is valid but missing the ROLE_G2M_ORGANIZER authority");
                            notifyLoginRoleMissing();
                            break;
                        case 2:
                            Logger2.debug("Login as Organizer: UNRECOVERABLE_ERROR");
                            notifyLoginUnrecoverable();
                            break;
                        case 37:
                        case 38:
                            // Codes 37 and 38 are handed to the application controller with
                            // UpgradeSource.LOGIN instead of going to a failure listener.
                            G2MApplication.getController().handleEvent(responseCode, MeetingDialogs.UpgradeSource.LOGIN);
                            break;
                        default:
                            Logger2.debug("Login Organizer: Unexpected response code");
                            notifyLoginUnrecoverable();
                            break;
                    }

                    // A failed attempt while a token is still stored, such as one from an earlier
                    // login, logs that session out as well.
                    if (isLoggedIn()) {
                        logout();
                    }
                }
            }
        }

        public void cancel() {
            cancelled = true;
        }
    }

}
