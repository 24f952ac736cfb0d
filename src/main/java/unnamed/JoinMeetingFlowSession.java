/*
 * Drives one meeting join: startJoin fills the registration with device, build and network details
 * and sends a join request. Each request gets a fresh JoinResponseHandler, and only the newest one
 * can act because older ones are switched to ignoring. Pause, resume and cancel toggle that flag
 * and the service's retries. Status 6 sets the user's role and starts services, while any other
 * status goes to the registered MeetingListeners and then to the controller.
 */
package unnamed;

import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.android.revuu.IG2MController;
import com.google.inject.Inject;

/**
 * 
 * Starts joining the meeting. A join is requested again on retryJoin.
 * 
 */
final class JoinMeetingFlowSession implements JoinMeetingFlow {
	
	@Inject private JoinService joinService; 
	@Inject private MeetingSession authTokenProvider;
	@Inject WebinarRegistration sessionInfo;
	
	private JoinResponseHandler activeListener;
	private final Object lock = new Object();
	
	@Override
	public void startJoin() {
		IG2MController g2mController = G2MApplication.getController();
		G2MApplication.launcherActivity.doOperation(3);
		g2mController.startMeeting();
		
		// next connect
		Logger2.debug("******************* JoinMeetingFlowSession ************************** \n" + "  Meeting ID : " + sessionInfo.getMeetingId()
							 + "\nWebinarKey : " + sessionInfo.getWebinarKey()
							 + "\nEmail : " 	  + sessionInfo.getEmail()
							 + "\nFirst Name : " + sessionInfo.getFirstName()
							 + "\nLast Name : "  + sessionInfo.getLastName()
							 + "\n********************************************************************\n");
		// These three values are written before joinMeeting so that the request carries them.
		sessionInfo.setMachineId(DeviceIdentifier.getDeviceId());
		sessionInfo.setPhoneInfo(VersionCheck.getInstance().getBuildInfo());
		sessionInfo.setSourceIp(NetworkStatus.getInstance().getIpAddress());
		
		joinMeeting();
	}

	/** The user joins their own meeting as its first organizer, under the organizer's name. */
	static void joinAsFirstOrganizer() {
		UserRoleController inSessionModel = UserRoleManager.getInstance();
		inSessionModel.setRole(UserRoleController.UserRole.ORGANIZER);
		inSessionModel.setFirstOrganizer(true);

		SessionSettings meetingInfo = MeetingModelImpl.getInstance().getMeetingInfo();
		String userName = meetingInfo.getOrganizerName();
		MeetingModelImpl.getInstance().setUserName(userName);

		UserInfo db = UserInfo.getInstance();
		db.setName(userName);
	}

	@Override
	public void retryJoin() {
		// try to join again
		joinMeeting();
	}

	private void joinMeeting() {
		// With a token the session is requested for that user; without one, join is
		// used.
		OrganizerToken authToken = authTokenProvider.getAuthToken();
		
		synchronized (lock) 
		{
			// Any handler from an earlier request is silenced so that its late responses cannot
			// act alongside the new one's.
			if (activeListener != null) 
			{
				activeListener.ignoreResponses();
			}
			
			activeListener = new JoinResponseHandler();
			
			if(authToken != null) 
			{
				joinService.joinForUser(authToken, sessionInfo, activeListener);	
			} else 
			{
				joinService.join(sessionInfo, activeListener);
			}
		}
	}
	
	@Override
	public void resumeJoin() {
		// Unlike joinMeeting, pause and resume do not take the lock and keep the current handler;
		// they only flip its ignoring flag and the service's retries.
		if (activeListener != null) {
			activeListener.acceptResponses();
		}
		joinService.resumeRetries();
	}

	@Override
	public void pauseJoin() {
		if (activeListener != null) {
			activeListener.ignoreResponses();
		}
		joinService.stopRetries();
	}

	@Override
	public void cancelJoin() {
		synchronized (lock) 
		{
			// A null handler means no join is active or it was already cancelled, so a second
			// cancel does nothing.
			if (activeListener != null) {
				activeListener.ignoreResponses();
				activeListener = null;
				G2MApplication.launcherActivity.doOperation(1);
				sessionInfo.reset();
				MeetingModelImpl.getInstance().clearCredentials();
				if (MCSConnector.getInstance().hasSession()) {
					Logger2.debug("leaving..............");
					MCSConnector.getInstance().leave();
				}
			}
		}
	}
	
	@Override
	public void addJoinListener(MeetingListener listener) {
		listeners.add(listener);
	}
	
	@Override
	public WebinarRegistration getRegistration() {
		return sessionInfo;
	}
	
	
	class JoinResponseHandler implements ServiceResponseListener {
		private boolean ignoring = false;

		private JoinResponseHandler() {
		}

		@Override
		public void onResponse(final int status,
				final Object responseObject) {
			// Responses are dropped while this handler is silenced or once the app is in the
			// waiting room or post-meeting stage.
			if (ignoring 
					|| G2MApplication.launcherActivity.getAppState() == G2MApplication.MeetingStage.WaitingRoom
					|| G2MApplication.launcherActivity.getAppState() == G2MApplication.MeetingStage.PostMeeting) {
				
				return;
			}
			
			// Both statuses refresh audio info. Only status 6 sets the role and starts the
			// services; status 7 then goes to the listeners like any other status.
			if (status == 7
					|| status == 6) {
				AudioInfo2.getInstance().refresh();
				
				// Status 6 returns here without notifying listeners; the meeting's organizer key
				// decides between first organizer and attendee.
				if (status == 6) {
					UserRoleController inSessionModel = UserRoleManager.getInstance();
					
					if (StartEndMeetingUtil.isOrganizedMeeting(MeetingModelImpl.getInstance().getMeetingInfo().getOrganizerKey().toString())) {
						joinAsFirstOrganizer();
					} else {
						inSessionModel.setRole(UserRoleController.UserRole.ATTENDEE);
					}
					
					G2MApplication.getController().startServices();
					return;
				}
			}
			// Reached for status 7 and for every status other than 6; the same status goes to the
			// listeners first and then to the controller.
			Logger2.debug("G2MController: Error when joining session. Status: " + status);
			notifyListeners(status);
			G2MApplication.getController().handleEvent(status, null);
		}

		public void ignoreResponses() {
			ignoring = true;
		}

		public void acceptResponses() {
			ignoring = false;
		}
	};
	
	private ListenerCollection<MeetingListener> listeners = new ListenerCollection<MeetingListener>();

	public void notifyListeners(Integer msg) {
		// Iterates while holding the collection's monitor, so each listener's onMessage runs with
		// that lock held.
		synchronized (listeners) {
			for (final MeetingListener listener : listeners) {
				listener.onMessage(msg);
			}
		}
	}
}
