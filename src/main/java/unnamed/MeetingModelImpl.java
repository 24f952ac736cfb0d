/*
 * Holds the state of the current meeting in a single, lazily created instance: join link, keys,
 * user identity, presenter subject, meeting subject and the session objects that callers supply.
 * Meeting id, user name and email are kept in CloudConfig rather than in fields. Their setters,
 * like the presenter and subject updates, notify each non-null SessionSettingsListener while
 * holding the listener collection's lock. initialize registers with MCSConnector, the shared
 * settings and the business card group. Business card and presenter events then refresh the
 * organizer list and the presenter subject, and dispose unregisters and drops the session objects.
 */
package unnamed;

import java.util.ArrayList;

public class MeetingModelImpl implements MeetingModel, EventListener {
    /**
     * Created on the first call to getInstance and never reset in this class.
     */
    private static MeetingModel instance = null;
    private String joinUrl = "";
    private String userId = "";
    private String sessionTrackingId = "";

    private String webinarKey;
    private boolean meetingSubjectOverride;
    private boolean hostEnabled;
    private String presenterSubject;
    private long startTime;
    private long stopTime;

    private BusinessCardListener businessCardListener = new BusinessCardListener();
    private ArrayList<OrganizerInfo> organizers = new ArrayList<OrganizerInfo>();
    private PresenterListener presenterListenerImpl = new PresenterListener();

    /**
     * Subscribers for meeting id, user name, email, presenter and subject changes; each
     * notification loop below locks this collection while it iterates.
     */
    private final ListenerCollection<SessionSettingsListener> listeners = new ListenerCollection<SessionSettingsListener>();

    /**
     * These four session objects are set only through their setters and are nulled by dispose, so
     * their getters return null before setting or after dispose.
     */
    private AuthorizedSession videoSession = null;
    private AudioSettings audioInfo = null;
    private SessionInfo sessionInfo = null;
    private SessionSettings meetingInfo = null;

    /*-----------------------------------------------------------------------------
     * ** Life Cycle
     *-----------------------------------------------------------------------------*/
    /**
     * Synchronized so that the single instance is created only once.
     */
    public static synchronized MeetingModel getInstance() {
        if (instance == null) {
            instance = new MeetingModelImpl();
        }

        return instance;
    }

    private MeetingModelImpl() {

    }

    @Override
    public void setJoinUrl(String value) {
        joinUrl = value;
    }

    @Override
    public String getJoinUrl() {
        return joinUrl;
    }

    @Override
    public void setMeetingId(String value) {
        // The id lives in CloudConfig, so getMeetingId reads back whatever CloudConfig holds;
        // listeners are told only after the value has been stored.
        CloudConfig.setMeetingId(value);

        synchronized (listeners) {
            for (SessionSettingsListener handler : listeners) {
                if (handler != null) {
                    handler.onMeetingIdChanged(value);
                }
            }
        }
    }

    @Override
    public String getMeetingId() {
        return CloudConfig.getMeetingId();
    }

    @Override
    public void setWebinarKey(String value) {
        webinarKey = value;
    }

    @Override
    public String getWebinarKey() {
        return webinarKey;
    }

    @Override
    public void setUserId(String value) {
        userId = value;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setSessionTrackingId(String value) {
        sessionTrackingId = value;
        // Also passes the id to UsageStats.setSessionId, which keeps it in step with this model's
        // copy.
        UsageStats.setSessionId(sessionTrackingId);
    }

    @Override
    public String getSessionTrackingId() {
        return sessionTrackingId;
    }

    @Override
    public void setAudioEnabled(boolean value) {
        // The audio flag is stored in meetingSubjectOverride, which no other member of this class
        // reads or writes.
        meetingSubjectOverride = value;
    }

    @Override
    public boolean isAudioEnabled() {
        return meetingSubjectOverride;
    }

    @Override
    public void setVideoEnabled(boolean value) {
        hostEnabled = value;
    }

    @Override
    public boolean isVideoEnabled() {
        return hostEnabled;
    }

    @Override
    public void setUserName(String value) {
        CloudConfig.setUserName(value);

        synchronized (listeners) {
            for (SessionSettingsListener handler : listeners) {
                if (handler != null) {
                    handler.onUserNameChanged(value);
                }
            }
        }
    }

    @Override
    public String getUserName() {
        return CloudConfig.getUserName();
    }

    @Override
    public void setUserEmail(String value) {
        CloudConfig.setEmailName(value);

        synchronized (listeners) {
            for (SessionSettingsListener handler : listeners) {
                if (handler != null) {
                    handler.onUserEmailChanged(value);
                }
            }
        }
    }

    @Override
    public String getUserEmail() {
        return CloudConfig.getEmailName();
    }

    @Override
    public void addListener(SessionSettingsListener value) {
        listeners.add(value);
    }

    @Override
    public void removeListener(SessionSettingsListener value) {
        listeners.remove(value);
    }


    @Override
    public void clearCredentials() {
        // Both become null rather than the empty strings they start as, so getJoinUrl and
        // getWebinarKey can return null afterwards.
        webinarKey = null;
        joinUrl = null;
    }

    @Override
    public void initialize() {
        // Registers, in order, for presenter changes from MCSConnector, the global
        // MeetingSubjectOverride setting (delivered to onGlobalSettingChanged) and business card
        // changes; dispose undoes these.
        MCSConnector.getInstance().addListener(presenterListenerImpl);

        SharedSettingsHolder.getSharedSettings().addListener("MeetingSubjectOverride", this);
        BusinessCardStore.getBusinessCardGroup().addListener(BusinessCardChangeEvent.TYPE, businessCardListener);
    }

    @Override
    public void dispose() {
        Logger2.debug("MeetingModel.dispose()");

        MCSConnector.getInstance().removeListener(presenterListenerImpl);

        // The shared-settings and business-card listeners are removed only while MCSConnector
        // reports a session, whereas the presenter listener above is removed in every case.
        if (MCSConnector.getInstance().hasSession()) {
            SharedSettingsHolder.getSharedSettings().removeListener("MeetingSubjectOverride");
            BusinessCardStore.getBusinessCardGroup().removeListener(BusinessCardChangeEvent.TYPE, businessCardListener);
        }

        // String fields, flags and times are kept; only the session objects are dropped.
        videoSession = null;
        audioInfo = null;
        sessionInfo = null;
        meetingInfo = null;
    }

    /**
     * Recomputes presenterSubject from the given card and pushes it to listeners; both the
     * business card listener and the presenter listener call it.
     */
    private void updatePresenterSubject(BusinessCard businessCard) {
        // A null or departed business card clears the presenter subject
        presenterSubject = businessCard == null ? "" : businessCard.getState() == ParticipantState.GONE ? "" : businessCard.getName();

        synchronized (listeners) {
            for (SessionSettingsListener handler : listeners) {
                if (handler != null) {
                    handler.onPresenterChanged(presenterSubject);
                }
            }
        }
    }

    @Override
    public String getPresenterSubject() {
        // Null until the first presenter update, since the field has no initial value.
        return presenterSubject;
    }

    @Override
    public void onParticipantSettingChanged(String key, int participantId, DataContainer data) {
        // Participant-scoped changes are only logged and otherwise ignored, because the subject is
        // handled as a global setting.
        Logger2.error("Meeting subject is only a global setting");
    }

    @Override
    public void onGlobalSettingChanged(String key, DataContainer data) {
        // The key argument is not checked; the only key registered in initialize is
        // MeetingSubjectOverride. meetingInfo must already be set through setMeetingInfo before
        // this runs.
        String meetingSubject = data.getString("Subject");
        meetingInfo.setSubject(meetingSubject);

        synchronized (listeners) {
            for (SessionSettingsListener handler : listeners) {
                if (handler != null) {
                    handler.onSubjectChanged(meetingSubject);
                }
            }
        }
    }

    @Override
    public void onReset() {
        // do nothing.
    }

    /**
     * Keeps the organizers list in step with business card changes and refreshes the presenter
     * subject when the changed card belongs to the current presenter.
     */
    class BusinessCardListener extends TypedListener {

        private BusinessCardListener() {
        }

        @Override
        public void handle(Event event) {
            BusinessCardChangeEvent bcEvent = (BusinessCardChangeEvent) event;

            BusinessCard bc = (BusinessCard) bcEvent.businessCard;
            // Role matching ignores case. For an organizer, a GONE state removes the entry with
            // the same id; otherwise an entry with that id is replaced in place, or the card is
            // appended. Example: card 7 joins as Ann and is appended; renamed Anna, its slot is
            // overwritten; when it leaves, it is removed.
            if ("ORGANIZER".equalsIgnoreCase(bc.getRole())) {
                int id = bc.getId();
                OrganizerInfo newBC = new OrganizerInfo(id, bc.getName());
                if (ParticipantState.GONE.equals(bc.getState())) {
                    organizers.remove(newBC);
                } else {
                    int index = organizers.indexOf(newBC);
                    if (index == -1) {
                        organizers.add(newBC);
                    } else {
                        organizers.set(index, newBC);
                    }
                }
            }

            // Runs for every card, organizer or not, so sessionInfo must have been set through
            // setSessionInfo first.
            int currentPresenterId = sessionInfo.getPresenterId();
            if (bc.getId() == currentPresenterId)
                updatePresenterSubject(bc);
        }
    }

    class PresenterListener extends ConnectorAdapter {

        private PresenterListener() {
        }

        @Override
        public void onPresenterChanged(int presenterId) {
            try {
                // Looks the card up by id in the business card group. A null result gives an empty
                // subject, and any exception thrown here, including a failed cast, is logged
                // instead of propagated.
                updatePresenterSubject((BusinessCard) BusinessCardStore.getBusinessCardGroup().getCard(presenterId));
            }
            catch (Exception ex) {
                Logger2.error("WaitingRoomModel.SessionListener.presenterChanged()", ex);
            }
        }
    }

    @Override
    public void setMeetingInfo(SessionSettings value) {
        meetingInfo = value;
    }

    @Override
    public SessionSettings getMeetingInfo() {
        return meetingInfo;
    }

    @Override
    public void setAudioInfo(AudioSettings value) {
        audioInfo = value;
    }

    @Override
    public AudioSettings getAudioInfo() {
        return audioInfo;
    }

    @Override
    public void setSessionInfo(SessionInfo value) {
        sessionInfo = value;
    }

    @Override
    public void setVideoSession(AuthorizedSession value) {
        videoSession = value;
    }

    @Override
    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    @Override
    public AuthorizedSession getVideoSession() {
        return videoSession;
    }

    @Override
    public void markStart() {
        // Wall-clock milliseconds; resetTimes sets both marks back to 0.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void markStop() {
        stopTime = System.currentTimeMillis();
    }

    @Override
    public void resetTimes() {
        startTime = 0;
        stopTime = 0;
    }

    /**
     * Organizer entry whose equality uses only the id, so indexOf and remove match a card by id
     * and set can swap in a new name.
     */
    final class OrganizerInfo {
        private int id;
        private String name;

        public OrganizerInfo(int _id, String _name) {
            this.id = _id;
            this.name = _name;
        }

        @Override
        public boolean equals(Object newBC) {
            if (newBC == null)
                return false;
            return this.id == ((OrganizerInfo) newBC).id;
        }
    }

    public static String formatMeetingId(String meetingId) {
        // meetingId must be non-null. Dashes are stripped, then at most the first 9 characters are
        // kept, with a dash after the 3rd and 6th; the i < 8 check stops a dash after the 9th.
        // Examples: "123-456-789" and "1234567890" both give "123-456-789", "12345" gives
        // "123-45", and "123" gives "123-".
        String newMeetingId = meetingId.replaceAll("-", "");
        String formattedId = "";

        for (int i = 0; (i < newMeetingId.length()) && (i < 9); i++) {
            formattedId += newMeetingId.charAt(i);
            if (i % 3 == 2 && i < 8)
                formattedId += "-";
        }

        return formattedId;
    }
}
