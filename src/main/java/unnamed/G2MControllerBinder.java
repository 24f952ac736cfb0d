package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.android.revuu.G2MService;
import com.seltaren.android.revuu.IG2MController;
import com.seltaren.gotomeeting.models.IVoiceModel;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.concurrent.Semaphore;

/**
 * The G2MController binds to a GoToMeeting service.
 */
public class G2MControllerBinder
        extends Binder
        implements IG2MController, IVoiceModel.VoiceModelListener {

    @Inject
    private Context context;

    /** Possible states */
    enum State {
        /** The service is not connected */
        NOT_BOUND,
        /** The service is bound */
        BOUND;
    }

    private G2MService service = null;

    /** When set, a session-not-found error shuts the session down instead of being reported */
    private boolean joinPending = false;

    /** Current GoToMeeting model */
    @Inject
    private MeetingSession userModel;

    private Handler handler;

    private Semaphore semaphore = new Semaphore(1);
    private final Object bindLock = new Object();
    private State voipState = State.NOT_BOUND;
    private State pstnState = State.NOT_BOUND;

    /** Reconnection listener */
    private ReconnectListener reconnectListener;

    /** Audio listener */
    private AudioListener audioListener;

    /** Current GoToMeeting session listener */
    private SessionListener meetingListener;

    @Inject
    private JoinMeetingFlow sessionManager;

    @Inject
    private VideoSessionController videoSessionController;

    private Boolean disposed = false;
    private final Object disposedLock = new Object();

    private MeetingStateProvider stateProvider = AttendeeListModel.getInstance();
    private ParticipantRoster roster = ParticipantModel.getInstance();
    private ObservableImageSource imageSource = ScreenSharingModel.getInstance();
    private PollController pollController = PollSession.getInstance();
    private RaiseHandController raiseHandController = RaiseHandManager.getInstance();

    /** The voice model */
    private IVoiceModel voiceModel = VoiceModel.getInstance();

    /**
     * Creates a new G2MController
     */
    public G2MControllerBinder() {
        // Registered in the constructor so that voice callbacks such as onServiceBound reach this binder
        // from the start.
        this.voiceModel.addListener(this);
    }

    @Override
    public void onServiceBound() {
        try {
            // Set before handleBind, so that if the VoIP side is already bound, the session starts
            // on this call.
            synchronized (bindLock) {
                this.pstnState = State.BOUND;
                CallStateManager.getInstance().register();
                handleBind();
            }
        } catch (Exception e) {
            // Failures in register or handleBind are logged here and are not passed back to the
            // voice model.
            Logger2.error("_voipServiceConnection.onServiceConnected() failed", e);
        }
    }

    @Override
    public void onConnectionChanged() {
        // A connection change republishes the local business card through publishMyBusinessCard,
        // using the voice model's current connection ids.
        publishMyBusinessCard();
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onOrganizerMuteChanged() {
    }

    @Override
    public void onMuteChanged(boolean selfMute, boolean isFirstVoiceConnection) {
    }

    /**
     * If all bindings are ready, initialize the model and register.
     */
    private void handleBind() throws Exception {
        // The session starts only when both flags are BOUND. Whichever of onServiceBound or the
        // background task arrives second starts it.
        if (voipState == State.BOUND && pstnState == State.BOUND) {
            Logger2.debug("InSessionService and VoiceService bound!");

            // This is only logged; startSession overwrites the field.
            if (meetingListener != null)
                Logger2.error("Unexpected: G2MController.handleBind() "
                        + "_sessionListener should be null");

            startSession();
        } else if (voipState == State.BOUND) {
            Logger2.debug("InSessionService bound, waiting for VoiceService...");
        } else if (pstnState == State.BOUND) {
            Logger2.debug("VoiceService bound, waiting for InSessionService...;");
        } else {
            Logger2.error("Neither InSessionService or VoiceService was bound,"
                    + " but handleBind was called.");
        }
    }

    /**
     * Adds a listener, and initiates the Session connection
     */
    private void startSession() throws Exception {
        MCSConnector connector = MCSConnector.getInstance();

        // The listener is added before connect or reconnect so that join results and errors from
        // this attempt reach it.
        meetingListener = new SessionListener();
        connector.addListener(meetingListener);

        // A disconnected connector reconnects its existing session. Otherwise a new session is
        // created, the session services are started, and only then does it connect.
        if (connector.isDisconnected()) {
            connector.reconnect();
        } else {
            connector.createSession();
            setupSession();
            connector.connect();
        }
    }

    /**
     * Prepares one or more other services to be used concurrent with a session.
     */
    private void setupSession() {
        // The session status is reset before any session service starts.
        MeetingModelImpl.getInstance().getMeetingInfo().setStatus(0);

        roster.start();

        stateProvider.start();
        imageSource.start();
        pollController.register();

        // Webinars start Q&A, webinar polls and raise-hand; other meetings start chat instead.
        // teardownSession mirrors this split.
        if (MeetingModelImpl.getInstance().getMeetingInfo().isWebinar()) {
            QAndAServiceImpl.getInstance().open();
            WebinarPollService.getInstance().register();
            raiseHandController.start();
        } else {
            ChatManager2.getInstance().start();
            ChatManager.getInstance().start();
        }

        MeetingModelImpl.getInstance().initialize();
        AudioInfo2.getInstance().register();
    }

    /**
     * Stops one or more services related to a session.
     */
    private void teardownSession() {
        // Nothing is torn down without a session. MCSConnector.destroy runs last, after every
        // service that uses the session has stopped.
        if (MCSConnector.getInstance().hasSession()) {
            stateProvider.stop();
            roster.dispose();

            // Null meeting info falls through to the chat branch.
            if (MeetingModelImpl.getInstance().getMeetingInfo() != null && MeetingModelImpl.getInstance().getMeetingInfo().isWebinar()) {
                QAndAServiceImpl.getInstance().close();
                QAndAModel.getInstance().reset();
                WebinarPollService.getInstance().unregister();
                PollSession.getInstance().stop();
                RaiseHandManager.getInstance().stop();
            } else {
                ChatManager2.getInstance().stop();
                ChatManager.getInstance().dispose();
                PollSession.getInstance().stop();
            }

            MeetingModelImpl.getInstance().dispose();
            UserRoleManager.getInstance().reset();
            BusinessCardStore.getBusinessCardGroup().dispose();
            BusinessCardStore.reset();
            SharedSettingsHolder.getSharedSettings().clear();
            SharedSettingsHolder.reset();
            SettingsStoreHolder.getSettingsStore().clear();
            SettingsStoreHolder.reset();
            MCSConnector.destroy();
        }
    }

    /**
     * Prepares for a new meeting.  Waits for a previous session to be disposed
     * and restarts the process if a session still exists.
     */
    @Override
    public synchronized void startMeeting() {
        // Reset dispose flag in case a previous session
        // has been disposed.
        this.disposed = false;

        // Make sure that any previous dispose was
        // completed.
        waitOnDispose();

        // waitOnDispose has waited at most about five seconds. If a session still exists, the
        // process is killed instead of joining twice.
        MCSConnector connector = MCSConnector.getInstance();

        if (connector.hasSession()) {
            Logger2.error("Already joined, restart the app again",
                    new RuntimeException("G2MController.join() - Called while "
                            + "session already exists."));

            // The locale config is reapplied before the process is killed.
            LocaleManager.reapplyConfig();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Clears the reconnection listener.
     */
    private void clearReconnect() {
        reconnectListener = null;
    }

    /**
     * Sends the given message, with an optional object, to the hooked up handler.
     *
     * @param message message type
     * @param obj     a message object
     */
    @Override
    public void handleEvent(int message, Object obj) {
        // Without a hooked handler, events are dropped silently. Message.obtain sets the handler
        // as target and the code as what; sendToTarget posts it to the handler's thread.
        if (handler != null) {
            Message msg = Message.obtain(handler, message);
            if (obj != null)
                msg.obj = obj;

            msg.sendToTarget();
        }
    }

    /**
     * Hooks up a handler
     */
    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Unhooks the handler
     */
    @Override
    public void clearHandler() {
        // Only the handler is unhooked; events raised later are dropped.
        this.handler = null;
    }

    @Override
    public void setService(G2MService service) {
        this.service = service;
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread. A null result
     * means success and sends no event; 3 means the voice model was not muted; 2 means handleBind
     * threw, and 2 overwrites 3.
     */
    class StartServicesTask extends AsyncTask {

        private StartServicesTask() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return startInBackground(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            Integer result = (Integer) o;
            handleResult(result);
        }

        /**
         * Starts the voice service and binds the session in the background.
         */
        protected Integer startInBackground(Object... objects) {
            Integer result = null;

            // Even in this case the task still mutes music and binds; only the reported code
            // changes.
            if (!voiceModel.bindVoiceService()) {
                Logger2.error("Unable to start VoiceService.\n");
                result = 3;
            }

            AudioHelper.muteMusic();

            try {
                synchronized (bindLock) {
                    voipState = State.BOUND;
                    handleBind();
                }
            } catch (Exception ex) {
                result = 2;
            }

            return result;
        }

        /**
         * Process the results of the background task.
         */
        protected void handleResult(Integer result) {
            if(result != null) {
                handleEvent(result.intValue(), null);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Leaves the current meeting and releases the bound services.
     */
    @Override
    public void leaveMeeting(boolean organizerEndsMeeting) {
        // Order matters: the service and session manager are told first, then listeners and
        // reconnection are stopped, then the session is disposed or left, then the bind flags are
        // reset.
        Logger2.debug("G2MController.leaveMeeting()");

        service.sessionEnded();

        // Notify the session manager that we have left the meeting.
        sessionManager.getRegistration().reset();

        Logger2.debug("G2MController: call to disconnectVoIP ");

        this.voiceModel.disconnect();

        // Clean up various listeners.
        if (audioListener != null) {
            AudioInfo2.getInstance().removeListener(audioListener);
            audioListener = null;
        }

        // Terminate any reconnection that we had going on.
        if (reconnectListener != null) {
            // stop also clears reconnectListener through clearReconnect.
            reconnectListener.stop();
        }

        // The panel is closed only when the roster holds a single participant.
        if (videoSessionController.getVideoSession() != null && roster.getParticipants().size() == 1) {
            videoSessionController.stopVideoSession();
        }

        // If the organizer ends the meeting, or no session exists, disposal happens now. Otherwise
        // leave is sent, and disposal follows from the leftSession callback.
        if (organizerEndsMeeting || !MCSConnector.getInstance().hasSession()) {
            disposeSession();
        } else {
            MCSConnector.getInstance().leave();
        }

        // Both flags are reset, so a later start needs both bindings again before handleBind
        // starts a session.
        if (voipState == State.BOUND) {
            voipState = State.NOT_BOUND;
        }

        if (pstnState == State.BOUND) {
            this.voiceModel.unbindVoiceService();
            pstnState = State.NOT_BOUND;
        }

        imageSource.stop();
        CallStateManager.getInstance().unregister();
        AudioInfo2.getInstance().unregister();
    }

    /**
     * Removes any installed listener, and kills the Session instance
     */
    private void disposeSession() {
        // Shares the class monitor with waitOnDispose. notifyAll at the end wakes a startMeeting
        // caller waiting for this disposal.
        synchronized (G2MControllerBinder.class) {
            // Un-bind the session listener, if we have one.
            if (meetingListener != null) {
                MCSConnector.getInstance().removeListener(meetingListener);
                meetingListener = null;
            }

            SessionInfo sessionInfo = MeetingModelImpl.getInstance().getSessionInfo();
            // Without session info the session id stays "N/A". An empty or null amid falls back to
            // the meeting id.
            String amid = "";
            String sessionId = "N/A";

            if (sessionInfo != null) {
                amid = sessionInfo.getAmid();
                sessionId = sessionInfo.getSessionId();
            }

            if (amid == null || amid.equals("")) {
                amid = MeetingModelImpl.getInstance().getMeetingId();
            }

            Participant owner = ParticipantModel.getInstance().getMe();

            String role = "Attendee";
            if (owner != null && owner.isOrganizer())
                role = "Organizer";

            MeetingSessionState.getInstance().setAmid(amid);
            MeetingSessionState.getInstance().setSessionId(sessionId);
            MeetingSessionState.getInstance().setMeetingId(MeetingModelImpl.getInstance().getMeetingId());
            MeetingSessionState.getInstance().setSessionTrackingId(MeetingModelImpl.getInstance().getSessionTrackingId());
            MeetingSessionState.getInstance().setRole(role);
            MeetingSessionState.getInstance().setAudioMode(VoiceModel.getInstance().getAudioType().name());

            SessionLogger.SessionLogParams logBuilder = new SessionLogger.SessionLogParams();
            logBuilder.source("G2MController");
            logBuilder.message("Left session");
            logBuilder.leaveReason(MeetingSessionState.getInstance().getLeaveReason().name());
            SessionLogger.getInstance().postLog(logBuilder.build(), null);

            // Teardown runs after the session state is captured, because it disposes the meeting
            // model those values are read from.
            teardownSession();

            Logger2.debug("G2MController.dispose() notifying it is done");
            // The woken waiter rechecks hasSession rather than trusting the notification.
            G2MControllerBinder.class.notifyAll();
        }
    }

    /**
     * Publishes my business card to the session.
     */
    @Override
    public void publishMyBusinessCard() {
        try {
            Session session = MCSConnector.getInstance().getSession();
            UserInfo userInfo = UserInfo.getInstance();
            BusinessCardManager businessCardMgr = BusinessCardStore.getBusinessCardGroup();
            BusinessCard businessCard = (BusinessCard) businessCardMgr.getLocalCard();

            businessCard.setName(userInfo.getName() + FileUtils.getRecorderTitleSuffix());
            businessCard.setEmail(userInfo.getEmail());
            businessCard.setVoipConnectionId(session.getConnectionId());
            businessCard.setParticipantId(session.getParticipantId());
            businessCard.setJoinTime(session.getServerTime());

            String userID = MeetingModelImpl.getInstance().getUserId();
            // A null or empty user id becomes 0. Integer.parseInt throws on a non-numeric id; only
            // IOException is caught below.
            businessCard.setUserId(TextUtils.isEmpty(userID) ? 0L : Integer.parseInt(userID));

            IVoiceModel model = VoiceModel.getInstance();
            Logger2.debug("G2MController publishing my businesscard with values: voip: " +
                    model.getVoipConnectionId() + " pstn: " + model.getPstnConnectionId() + " type: " + model.getConnectionStage());

            businessCard.setVoipConnectionId(model.getVoipConnectionId());
            businessCard.setPstnConnectionId(model.getPstnConnectionId());
            businessCard.setConnectionType(model.getConnectionStage());

            businessCard.setAudioKey(MeetingModelImpl.getInstance().getAudioInfo().getAudioPin());
            businessCardMgr.publishLocalCard();
        } catch (IOException exception) {
            // I/O failures while publishing become unchecked exceptions for the caller.
            throw new RuntimeException("G2MModel.publishMyBusinessCard()", exception);
        }
    }

    /**
     * Wait until dispose happens.
     */
    private void waitOnDispose() {
        synchronized (G2MControllerBinder.class) {
            Logger2.debug("G2MController waiting for dispose...");

            int _totalTime = 0;
            try {
                // Waits in one-second slices, at most five times. wait releases the class monitor
                // so disposeSession can enter. A notifyAll ends a slice early, and that slice
                // still counts, so the limit is five wakeups.
                while (_totalTime < 5 && MCSConnector.getInstance().hasSession()) {
                    G2MControllerBinder.class.wait(1000);
                    _totalTime++;
                }

                // Warns only when all five waits were used and a session still exists.
                if (_totalTime == 5 && MCSConnector.getInstance().hasSession()) {
                    Logger2.warn("G2MController.waitOnDispose() waited for "
                            + _totalTime
                            + " seconds and was never notified by dispose().");
                }
            } catch (Exception exception) {
                Logger2.error("G2MController waitOnDispose(): ", exception);
            }
        }
    }

    /**
     * Starts the services in the background.
     */
    @Override
    public void startServices() {
        // A new AsyncTask is created on each call because an AsyncTask instance can execute only
        // once.
        StartServicesTask startServices = new StartServicesTask();

        startServices.execute();
    }

    class SessionListener extends ConnectorAdapter {

        private SessionListener() {
        }

        /**
         * Raised once the session has been joined: registers the attendee,
         * publishes our state and starts listening for audio changes.
         */
        @Override
        public void onJoined() {
            try {
                if (audioListener != null)
                    Logger2.error("Unexpected: _audioInfoListener should be null");

                UserInfo userInfo = UserInfo.getInstance();
                MeetingModel meeting = MeetingModelImpl.getInstance();
                // These values are read before meeting.markStart() below.
                Long sessionKey = meeting.getSessionInfo().getSessionKey();
                String webinarKey = meeting.getWebinarKey();
                String meetingId = meeting.getMeetingInfo().getMeetingId().toString();
                String email = userInfo.getEmail();
                meeting.markStart();

                // Registering as organizer if we are starting Meeting
                if (StartEndMeetingUtil.isOrganizedMeeting(meetingId))
                    email = userModel.getAuthEmail();

                // The response is only logged; the join continues whatever the result is.
                SessionService.getInstance().addAttendeeInfo(meetingId, sessionKey,
                        DeviceIdentifier.getDeviceId(), userInfo.getId(),
                        userInfo.getName(), email,
                        meeting.getMeetingInfo().isWebinar(), webinarKey,
                        NetworkStatus.getInstance().getIpAddress(), new ServiceResponseListener() {
                            @Override
                            public void onResponse(int responseCode, Object responseObject) {
                                Logger2.debug("addAttendeeInfo result: " + responseCode);
                            }
                        }
                );

                // Any exception from here on is logged at the end, which skips the remaining
                // steps, including sessionStarted and event 4.
                publishCapabilities();

                // Publish my business card
                publishMyBusinessCard();

                // The attendee panel is opened only on the first join, so later joins do not
                // reopen it.
                if (UserRoleManager.getInstance().isFirstOrganizer()) {
                    if (userModel.isLoggedIn()) {
                        // I am the organizer.
                        videoSessionController.startVideoSession();
                    } else {
                        // I am not the organizer.
                        videoSessionController.startVideoSession();
                    }
                }

                // Bind our audio listener.
                audioListener = new G2MControllerBinder.AudioListener();
                // leaveMeeting removes this listener again when leaving.
                AudioInfo2.getInstance().addListener(audioListener);
                G2MControllerBinder.this.voiceModel.joinAudio();

                MeetingNotificationManager manager =
                        MeetingNotificationManager.getInstance(context.getApplicationContext());
                manager.setState(MeetingNotificationManager.NotificationState.INSESSION);

                service.sessionStarted();
                handleEvent(4, null);
            } catch (Exception e) {
                Logger2.error("G2MController.joinSucceeded()", e);
            }
        }

        private void publishCapabilities() {
            // Make sure the store is initialized before we
            // try to publish information.
            StatePublisher publisher;
            SettingsStoreHolder.getSettingsStore().initialize();
            publisher = VideoSettingsPublisher.getInstance();

            // Publish only if this is the first time around.
            if (UserRoleManager.getInstance().isFirstOrganizer()) {
                publisher.publishCanViewAttendees();
                publisher.publishCanChat();
            }

            Capabilities support = new Capabilities();
            // Both capability flags are true only for meetings that are not webinars.
            support.getSettings().put("MachineSupportsOrganizer", !MeetingModelImpl
                    .getInstance().getMeetingInfo().isWebinar());

            support.getSettings().put("MachineSupportsChat", !MeetingModelImpl.getInstance()
                    .getMeetingInfo().isWebinar());

            publisher.publishCapabilities(support);
        }

        /**
         * Raised by the MCSConnector layer when a generic session error is encountered.
         * The basic error types are currently directly raised by the G2MController to
         * handle the user notification.
         *
         * @param error the type of error that was encountered
         */
        @Override
        public void onJoinFailed(int error) {
            //  notify our various listeners by mapping the operation to the
            //  message seen by the higher-level layers.
            switch (error) {
                // The mapped event is sent in addition to the raw error code, which is always
                // forwarded after the switch. For 6016, exit is called before that forward.
                case 0:
                    handleEvent(9009, null);
                    break;

                case 2006:
                    if (joinPending) {
                        joinPending = false;
                        onSessionShutdown();
                    } else {
                        handleEvent(9010, null);
                    }
                    break;

                case 2008:
                    handleEvent(9011, null);
                    break;

                case 2025:
                    handleEvent(9012, null);
                    break;

                case 6009:
                    handleEvent(9006, null);
                    break;

                case 6011:
                    handleEvent(9007, null);
                    break;

                case 6016:
                    MeetingSessionState.getInstance().setLeaveReason(MeetingSessionState.LeaveReason.DISMISSED);

                    G2MApplication.launcherActivity.doOperation(0);
                    break;
            }

            handleEvent(error, null);
        }

        /**
         * Raised by the MCSConnector layer when a password is required by the session.
         */
        @Override
        public void onPasswordRequired(MeetingPasswordHandler passwordHandler) {
            handleEvent(16, passwordHandler);
        }

        /**
         * Raised by the MCSConnector layer when a bad password is encountered.
         */
        @Override
        public void onPasswordInvalid(MeetingPasswordHandler passwordHandler) {
            handleEvent(17, passwordHandler);
        }

        /**
         * Raised by the MCSConnector layer when the presenter has changed.
         */
        @Override
        public void onPresenterChanged(int presenter) {
            handleEvent(11, Integer.valueOf(presenter));
        }

        /**
         * Raised by the MCSConnector layer when the session has shut down.
         */
        @Override
        public void onSessionShutdown() {
            // The leave reason is set before exit so that it is recorded for this exit.
            MeetingSessionState.getInstance().setLeaveReason(MeetingSessionState.LeaveReason.SESSION_SHUTDOWN);

            G2MApplication.launcherActivity.doOperation(0);
        }

        /**
         * Raised by the MCSConnector layer when our current connection goes
         * down; starts watching for the connection to come back.
         */
        @Override
        public synchronized void onConnectionLost() {
            // Synchronized on this listener. A repeat call while reconnectListener is set is only
            // logged; ReconnectListener.stop clears the field.
            if (reconnectListener == null) {
                // Raise the event, and establish a monitor listener.
                handleEvent(22, null);
                reconnectListener = new ReconnectListener();
            } else {
                Logger2.error("G2MController: lostConnection() has been "
                        + "called more than once.");
            }
        }

        /**
         * Raised by the MCSConnector layer when reconnecting has failed.
         */
        @Override
        public void onReconnectFailed() {
            MeetingSessionState.getInstance().setLeaveReason(MeetingSessionState.LeaveReason.RECONNECTION_FAILED);

            G2MApplication.launcherActivity.doOperation(0);
        }

        /**
         * Raised by the MCSConnector layer when a session has started
         * reconnecting.
         */
        public void startedReconnecting() {
            handleEvent(27, null);
        }

        /**
         * Clears the pending join flag.
         */
        @Override
        public void onJoinTimeout() {
            joinPending = false;
        }

        /**
         * Raised by the MCSConnector layer when a session has finished a reconnection
         * attempt.
         */
        @Override
        public void onReconnected() {
            handleEvent(28, null);
        }

        @Override
        public void onLeftSession() {
            Logger2.info("Inside leftSession() of Session listener :session left cleanly");
            // This completes the leave path started by MCSConnector.leave in leaveMeeting.
            disposeSession();
        }

        /**
         * Channel anchor changed.
         */
        @Override
        public void onAnchorChanged() {
            Logger2.info("Inside anchorChanged() of Session Listener ");
        }

        /**
         * Channel advertised by an anchor (host) of a participant group.
         */
        @Override
        public void onChannelAdvertised(int number, int anchor, int channelType, String currentState) {
            Logger2.info("Inside channelAdvertised() of Session Listener ");
        }

        /**
         * Called when the list of participant groups has changed.
         */
        @Override
        public void onGroupMembersChanged() {
            Logger2.info("Inside groupMembers() of Session Listener ");
        }

        /**
         * Raised by the MCSConnector layer when the meeting has ended;
         * marks the controller as disposed and exits.
         */
        @Override
        public void onDismissed() {
            synchronized (disposedLock) {
                // Setting disposed makes a later onConnectionEstablished skip the reconnect.
                disposed = true;
                MeetingSessionState.getInstance().setLeaveReason(MeetingSessionState.LeaveReason.DISMISSED);
                G2MApplication.launcherActivity.doOperation(0);
            }
        }
    }

    /**
     * Specific listener that monitors the connection being established, allowing the
     * interaction with the MCSConnector to occur in the background.
     */
    class ReconnectListener implements ConnectionListener {

        ReconnectListener() {
            // Field initializers run before the constructor body, so detector is already built
            // here.
            detector.start();
        }

        ConnectionDetector detector = new ConnectionDetector(this);

        /**
         * Receive notification of a successfully established connection.
         */
        @Override
        public void onConnectionEstablished() {
            synchronized (disposedLock) {
                try {
                    // No reconnect is attempted after meetingEnded has set disposed.
                    if (!disposed) {
                        MCSConnector.getInstance().reconnect();
                        handleEvent(40, null);
                        Logger2.info("G2MController: connectionEstablished successfully ");
                        // Detection stops after the first successful reconnect. If reconnect
                        // throws, stop is skipped and the detector keeps running.
                        stop();
                    }
                } catch (Exception e) {
                    Logger2.error("G2MController: Failed to reconnect ", e);
                }
            }
        }

        void stop() {
            // The null check makes stop safe to call twice.
            if (detector != null) {
                detector.requestStop();
                detector = null;
            }
            clearReconnect();
        }
    }

    class AudioListener implements AudioInfoSource.AudioInfoListener {

        private AudioListener() {
        }

        /**
         * Reports a change in the model.
         */
        @Override
        public void onAudioInfoChanged() {
            try {
                IVoiceModel.AudioType conn = G2MControllerBinder.this.voiceModel.getAudioType();
                IVoiceModel.ConnectionState state = G2MControllerBinder.this.voiceModel.getConnectionState();

                if (state == IVoiceModel.ConnectionState.CONNECTED ||
                        state == IVoiceModel.ConnectionState.CONNECTING) {

                    // When VoIP becomes unavailable while connected or connecting, the voice model
                    // is disconnected.
                    if (conn == IVoiceModel.AudioType.VOIP && !AudioInfo2.getInstance().isVoipAvailable()) {
                        G2MControllerBinder.this.voiceModel.disconnect();
                    } else if (conn == IVoiceModel.AudioType.PSTN && !AudioInfo2.getInstance().isPstnAvailable()) {
                        // Nothing to do for PSTN here.
                    }
                }

                // The state is read again because the disconnect above may have changed it.
                if(G2MControllerBinder.this.voiceModel.getConnectionState() == IVoiceModel.ConnectionState.DISCONNECTED) {
                    G2MControllerBinder.this.voiceModel.joinAudio();
                }
            } catch (Exception e) {
                Logger2.error("AudioModelListener.changed()", e);
            }
        }
    }
}
