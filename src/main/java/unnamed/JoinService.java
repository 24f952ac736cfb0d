/*
 * Picks a collaboration service configuration for a join request, then hands the join to the
 * webinar service or the meeting service. A JoinCallback turns their result codes into a status
 * for the caller's listener. A non-empty webinar key selects a fixed webinar configuration.
 * Otherwise the meeting id is looked up, unless the caller has an unexpired token for their own
 * meeting, in which case a meeting configuration is built locally. The latest session and callback
 * stay in fields so that rejoin() can repeat the join, either after a delay scheduled on the
 * shared timer or through resumeRetries().
 */
package unnamed;

import unnamed.WebinarRegistration.WebinarJoinError;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Chooses the collaboration service configuration for a join, then joins through the webinar or
 * the meeting service. The last session and callback are kept so that resumeRetries() can repeat the
 * join.
 */
public class JoinService implements SessionRequestApi {
	/**
	 * Used only when there is no webinar key and no unexpired organizer token for the caller's own
	 * meeting.
	 */
	@Inject private SessionLookupApi joinClient;
	/**
	 * Overwritten at the start of every joinForUser call, and read by rejoin(), so a retry always
	 * repeats the most recent session.
	 */
	private WebinarRegistration session;
	/**
	 * Replaced by each joinInternal call and by a failed lookup; rejoin() hands this instance back
	 * to the services.
	 */
	private JoinCallback callback;
	/**
	 * A cancelled Timer cannot schedule again, so resumeRetries() replaces it. A retry scheduled
	 * after stopRetries() throws IllegalStateException, which is caught in JoinCallback.
	 */
	private Timer timer = new Timer();
	
	@Override
	public void join(WebinarRegistration joinSessionModel, ServiceResponseListener responseListener) {
		// With no token the own-meeting branch can never be taken, so a join without a webinar key
		// always goes through the lookup.
		joinForUser(null, joinSessionModel, responseListener);
	}
	
	@Override
	public void joinForUser(OrganizerToken authToken, WebinarRegistration joinSessionModel, ServiceResponseListener responseListener) {
		session = joinSessionModel;
		String webinarKey = joinSessionModel.getWebinarKey();
		
		// An empty key is treated like a missing one and falls through to the meeting branches.
		if (webinarKey != null && !webinarKey.equals("")) {
			Logger2.debug("JoinService: We have a webinar key. User webinar service");
			
			joinSessionModel.setColService(ColServiceFactory.create(SessionResolverResource.MeetingProductType.G2W1));
			joinInternal(authToken, joinSessionModel, responseListener);
		}
		else if (authToken == null || authToken.isExpired() || !joinSessionModel.isMyMeeting()) {
			// The lookup answers asynchronously, and joinInternal runs only inside this listener,
			// so nothing is joined until the lookup returns.
			joinClient.lookupSession(joinSessionModel.getMeetingId(), new ServiceResponseListener() {
				@Override
				public void onResponse(int responseCode, Object responseObject) {
					// On 1 the response object is taken as the service configuration, and the join
					// goes on with the same token and listener.
					if (responseCode == 1) {
						joinSessionModel.setColService((ColServiceConfigApi) responseObject);
						joinInternal(authToken, joinSessionModel, responseListener);
					}
					else {
						// report the lookup failure through the regular join callback
						callback = new JoinCallback(authToken, joinSessionModel, responseListener);

						// 22 is passed on so the callback maps it to 47; any other failure is sent
						// as 2, which the callback does not map, so the listener receives the
						// initial status 1.
						if (responseCode == 22)
							callback.onResponse(22, null);
						else
							callback.onResponse(2, null);
					}
				}
			});
		}
		else {
			// The configuration is built here instead of looked up: a non-legacy, non-webinar
			// service at the global meeting URL.
			ColServiceConfig colService = new ColServiceConfig();
			colService.setBaseUrl(ServiceUrls.getInstance().getGlobalMeetingUrl());
			colService.setLegacy(false);
			colService.setWebinar(false);
			joinSessionModel.setColService(colService);
			joinInternal(authToken, joinSessionModel, responseListener);
		}
	}
	
	@Override
	public void resumeRetries() {
		// Needs a fresh timer so that retries scheduled during this rejoin can run. It relies on
		// an earlier join having set session and callback.
		timer.cancel();
		timer = new Timer();
		rejoin();
	}
	
	@Override
	public void stopRetries() {
		// Stops pending retries. Until the next resumeRetries(), scheduling on this timer throws
		// IllegalStateException.
		timer.cancel();
		timer.purge();
	}
	
	private void joinInternal(OrganizerToken authToken, WebinarRegistration joinSessionModel, ServiceResponseListener responseListener) {
		// A new callback is made for each attempt, so a later rejoin() reuses this attempt's token
		// and listener.
		callback = new JoinCallback(authToken, joinSessionModel, responseListener);
		// Clears the errors added after an earlier status 45, so the next attempt starts from an
		// empty list.
		joinSessionModel.clearJoinErrors();
		
		if (joinSessionModel.isIdentified()) {
			Logger2.debug("JoinService: Attempting to join Webinar");
			WebinarService.getInstance().joinWebinar(joinSessionModel, callback);
		}
		else {
			Logger2.debug("JoinService: Attempting to join Meeting");
			MeetingServiceImpl.getInstance().joinMeetingForUser(authToken, joinSessionModel, callback);
		}
	}
	
	/**
	 * Unlike joinInternal, this takes the meeting path without a token and keeps existing join
	 * errors. It needs session and callback to have been set by an earlier join.
	 */
	private void rejoin() {
		if (session.isIdentified()) {
			WebinarService.getInstance().joinWebinar(session, callback);
		}
		else {
			MeetingServiceImpl.getInstance().joinMeeting(session, callback);
		}
	}
	
	class JoinCallback implements ServiceResponseListener {
		private OrganizerToken authToken;
		private WebinarRegistration joinSession;
		private ServiceResponseListener listener;

		public JoinCallback(OrganizerToken authToken, WebinarRegistration joinSessionModel, ServiceResponseListener responseListener) {
			this.authToken = authToken;
			joinSession = joinSessionModel;
			listener = responseListener;
		}

		@Override
		public void onResponse(int responseCode, Object responseObject) {
			// Starts at 1, which is what the listener gets for any response code other than 1, 3
			// or 22.
			int status = 1;

			if (responseCode == 1) {
				status = computeStatus(joinSession);

				// Both 6 and 7 record the meeting through showMeetingInfo; only 7 also schedules a
				// retry.
				if (status == 7
						|| status == 6) {
					showMeetingInfo();

					switch (status) {
						case 7 :
							// With this flag set, computeStatus no longer returns 37 for a
							// non-forced new version, so the retry gets past the version check.
							AppContext.getInstance().setIgnoreNewEPVersions(true);
	
							try {
								// retry joining after a delay
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										rejoin();
									}
								}, 5000);
							}
							catch (IllegalStateException e) {
								Logger2.debug("Ignore...timer is canceled because of user action");
							}

							break;
					}
				}
				else if (status == 45) {
					// Errors parsed from the meeting info's error message are added to those
					// already on the session.
					joinSession.addJoinErrors(getWebinarErrors());
					joinSession.setWebinar(true);

					MeetingModel model = MeetingModelImpl.getInstance();
					SessionSettings meetingInfo = model.getMeetingInfo();
					// A null value counts as not impromptu.
					Boolean isInPromptu = meetingInfo.isImpromptu();

					if (isInPromptu != null && isInPromptu) {
						joinSession.setImpromptu(true);
					}

					// Rejoins and returns without telling the listener, which hears from the new
					// attempt's callback instead; if the join is blocked, the listener receives
					// 45.
					if (canJoinDespiteErrors(joinSession)) {
						joinInternal(authToken, joinSession, listener);
						return;
					}
				}
			}
			else if (responseCode == 3) {
				status = 8;
			}
			else if (responseCode == 22) {
				status = 47;
			}
				
			// The listener receives the mapped status and the session object, not the service's
			// response object.
			listener.onResponse(status, joinSession);
		}
	}
	
	/**
	 * Saves the meeting to the local database only when it is not an organized meeting and meeting
	 * info exists. The date text is "formatted date, formatted time", or just the date text if
	 * that is empty. A recurring meeting replaces it with "RECURRING".
	 */
	private void showMeetingInfo() {
		MeetingModel model = MeetingModelImpl.getInstance();
		SessionSettings meetingInfo = model.getMeetingInfo();
		String meetingId = model.getMeetingId();

		if (!StartEndMeetingUtil.isOrganizedMeeting(meetingId) && meetingInfo != null) {
			String title = meetingInfo.getSubject();
			meetingId = MeetingModelImpl.formatMeetingId(meetingId);
			Date date = meetingInfo.getStartTime();
			String timeStr = DateFormatUtils.formatDate(date, 0);
			String dateFormat = timeStr;
			if (!TextUtils.isEmpty(timeStr)) {
				dateFormat = dateFormat + ", ";
				timeStr = DateFormatUtils.formatTime(date, 1);
				dateFormat = dateFormat + timeStr;
			}
			if (meetingInfo.isRecurring()) {
				dateFormat = "RECURRING";
			}
			String organizer = meetingInfo.getOrganizerName();
			MeetingDatabase.getInstance().saveMeeting(title, meetingId, dateFormat, organizer);
		}
	}
	
	/**
	 * Checks run in a fixed order: forced upgrade (38), then an optional upgrade not yet ignored
	 * (37), then build incompatibility (35), and only then the server status. For example, a new
	 * non-forced version with the ignore flag unset returns 37, even if the build is incompatible.
	 * Server status 44 becomes 45 only when the webinar flag is true.
	 */
	private int computeStatus(WebinarRegistration joinSessionModel) {
		SessionSettings model = MeetingModelImpl.getInstance().getMeetingInfo();
		Boolean bBuildCompatible = model.getBuildCompatible();
		Boolean bWebinar = model.isWebinar();
		Integer status = model.getStatus();
		
		
		// version for force update/upgrade
		VersionCheck.getInstance().reset();		// recheck for any new version.
		if( VersionCheck.getInstance().isNewVersionAvailable() )
		{
			if( VersionCheck.getInstance().isForceUpgrade() )
			{
				return 38;
			}

			if( AppContext.getInstance().isIgnoreNewEPVersions() == false )
			{
				return 37;
			}
		}

		// build-incompatible app
		if( bBuildCompatible != null && bBuildCompatible == false )
			return 35;

		// override meeting pre-check status if webinar pre-check
		if (bWebinar != null && bWebinar && status == 44)
			status = 45;
		return status;
	}
	
	/**
	 * Returns false if any blocking error is present, or if the machine id, email, first name or
	 * last name is null or empty. Missing email, first name, last name and machine id errors do
	 * not block by themselves, so a session that now has those values can join again.
	 */
	private boolean canJoinDespiteErrors(WebinarRegistration joinSessionModel) {
		boolean success = false;
		List<String> stringValues = new LinkedList<String>();
		String value = joinSessionModel.getMachineId();
		stringValues.add(value);
		Iterator<WebinarJoinError> iter = joinSessionModel.getJoinErrors().iterator();
		while (iter.hasNext()) {
			WebinarJoinError error = iter.next();
			if (error == WebinarJoinError.WebinarDuplicateAttendee || error == WebinarJoinError.WebinarNotRegistered ||
					error == WebinarJoinError.WebinarNotSupported || error == WebinarJoinError.WebinarRegistrantRegistrationDenied || error == WebinarJoinError.WebinarExpired ||
					error == WebinarJoinError.WebinarMissingUserId) {
				// cant join if these errors exist
				return success;
			}
		}

		// add values so we don't try to join with empty values
		value = joinSessionModel.getEmail();
		stringValues.add(value);
		value = joinSessionModel.getFirstName();
		stringValues.add(value);
		value = joinSessionModel.getLastName();
		stringValues.add(value);
		Iterator<String> valueIter = stringValues.iterator();
		while (valueIter.hasNext()) {
			value = valueIter.next();
			if (TextUtils.isEmpty(value)) {
				return success;
			}
		}

		// all values are set so we can join
		success = true;
		return success;
	}
	
	/**
	 * Maps the server error message to join errors, and returns an empty list for no message or an
	 * unknown one. For MissingParam, each name is matched as a substring, so one string can yield
	 * several errors: "Email,First" gives both the missing-email and the missing-first-name error.
	 */
	private List<WebinarJoinError> getWebinarErrors() {
		List<WebinarJoinError> errors = new LinkedList<WebinarJoinError>();
		SessionSettings model = MeetingModelImpl.getInstance().getMeetingInfo();
		String error = model.getErrorMessage();
		if (error != null) {
			if (error.equals("MissingParam")) {
				String missing = model.getMissingParams();
				if (missing.contains("Email")) {
					errors.add(WebinarJoinError.WebinarMissingEmail);
				}
				if (missing.contains("First")) {
					errors.add(WebinarJoinError.WebinarMissingFirstName);
				}
				if (missing.contains("Last")) {
					errors.add(WebinarJoinError.WebinarMissingLastName);
				}
				if (missing.contains("UserID")) {
					errors.add(WebinarJoinError.WebinarMissingUserId);
				}
				if (missing.contains("MachineID")) {
					errors.add(WebinarJoinError.WebinarMissingMachineId);
				}
			}
			if (error.equals("UserNotRegistered") || error.equals("UserNotFound")) {
				errors.add(WebinarJoinError.WebinarNotRegistered);
			}
			if (error.equals("DuplicateAttendee")) {
				errors.add(WebinarJoinError.WebinarDuplicateAttendee);
			}
			if (error.equals("NotSupported")) {
				errors.add(WebinarJoinError.WebinarNotSupported);
			}
		}
		return errors;
	}
}
