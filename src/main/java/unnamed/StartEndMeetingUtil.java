package unnamed;

import com.citrix.saas.revuu.R;
import com.google.inject.Inject;
import com.seltaren.android.revuu.G2MApplication;

import java.util.List;

/**
 * Starts and ends the signed-in organizer's meetings through the meeting service, and reports each
 * answer to the session's listeners: a start through reportStartResponse, an end through reportEndResponse.
 * A started meeting is then joined through the controller, as its first organizer.
 */
public class StartEndMeetingUtil {
	@Inject private static MeetingSession sessionManager;

	private static final ServiceResponseListener startListener = new ServiceResponseListener() {
		@Override
		public void onResponse(int responseCode, Object response) {
			if (responseCode == 1) {
				// The one who starts the meeting joins it as one who joins their own meeting does.
				JoinMeetingFlowSession.joinAsFirstOrganizer();
				G2MApplication.getController().startServices();
			}
			sessionManager.reportStartResponse(responseCode);
		}
	};

	public static void startMeeting(OrganizerToken authToken, String meetingId) {
		MeetingServiceImpl.getInstance().startMeeting(authToken, meetingId, startListener);
	}

	/** Meet now: an impromptu meeting is created, which starts its session at once. */
	public static void startInstantMeeting(OrganizerToken authToken) {
		String subject = AppContext.getInstance().getContext().getString(R.string.MeetNow);
		MeetingServiceImpl.getInstance().createImpromptuMeeting(authToken, subject, startListener);
	}

	public static void endMeeting(OrganizerToken authToken, String meetingId) {
		MeetingServiceImpl.getInstance().endMeeting(authToken, meetingId, new ServiceResponseListener() {
			@Override
			public void onResponse(int responseCode, Object response) {
				sessionManager.reportEndResponse(responseCode);
			}
		});
	}

	/**
	 * Whether the signed-in organizer holds a meeting with that id, or is the organizer of that
	 * key (signing out empties the organizer's meetings).
	 */
	public static boolean isOrganizedMeeting(String id) {
		List<MeetingListItem> meetings = sessionManager.getMyMeetings();
		if (id == null || meetings == null) {
			return false;
		}
		for (MeetingListItem meeting : meetings) {
			SessionSettings info = meeting.getMeetingInfo();
			if (id.equals(String.valueOf(info.getMeetingId())) || id.equals(String.valueOf(info.getOrganizerKey()))) {
				return true;
			}
		}
		return false;
	}
}
