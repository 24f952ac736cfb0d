/*
 * Holds the registration details for one join as plain fields. Changing the meeting id or webinar
 * key to a different non-empty value first clears the other fields through reset, so details from
 * an earlier meeting do not carry over. The webinar flag is kept in step with the collaboration
 * service config in both directions, and join errors collect in a list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 *  Data store is used to store the webinar registration information
 *
 */

final class WebinarSessionInfo implements WebinarRegistration {
	
	private int retryCount = -1;
	private boolean webinar = false;
	/**
	 * webinar2 is the flag that isIdentified reads and that setWebinar and setColService write.
	 */
	private boolean webinar2 = false;
	private boolean impromptu = false;
	
	/**
	 * getWebinarKey and setWebinarKey use webinarKey2; webinarKey is only cleared by reset.
	 */
	private String webinarKey, meetingId, userId, machineId,
			phoneInfo, firstName, lastName, email, sourceIp, webinarKey2;
	private List<WebinarJoinError> joinErrors;
	private ColServiceConfigApi colService;
	private boolean myMeeting;
	
	public WebinarSessionInfo() {
		joinErrors = new ArrayList<WebinarRegistration.WebinarJoinError>();
	}
	
	@Override
	public void setMyMeeting(final boolean newMyMeeting) {
		myMeeting = newMyMeeting;
	}
	
	@Override
	public boolean isMyMeeting() {
		return myMeeting;
	}
	
	/**
	 * Leaves myMeeting and impromptu untouched and installs a fresh G2W1 service config; the
	 * string fields become empty rather than null.
	 */
	@Override
	public synchronized void reset() {
		if (joinErrors != null) {
			joinErrors.clear();
		}
		retryCount = -1;
		meetingId = "";
		userId = "";
		machineId = "";
		phoneInfo = "";
		firstName = "";
		lastName = "";
		email = "";
		webinar = false;
		webinar2 = false;
		webinarKey = "";
		sourceIp = "";
		webinarKey2 = "";
		colService = ColServiceFactory.create(SessionResolverResource.MeetingProductType.G2W1);
	}
	
	@Override
	public String getMeetingId() {
		return meetingId;
	}
	
	@Override
	public void setMeetingId(final String newMeetingId) {
		// For example, a stored "A" and a new "B" trigger reset and then store "B". A stored id
		// that is empty or null, a new id that is empty or null, or an equal id skips the reset.
		if (newMeetingId != null && !newMeetingId.equals("")
				&& meetingId != null && !meetingId.equals("") 
				&& !meetingId.equals(newMeetingId)) {
			reset();
		}
		
		meetingId = newMeetingId;
	}
	
	@Override
	public String getUserId() {
		return userId;
	}
	
	@Override
	public void setUserId(final String newUserId) {
		userId = newUserId;
	}
	
	@Override
	public String getMachineId() {
		return machineId;
	}
	
	@Override
	public void setMachineId(final String newMachineId) {
		machineId = newMachineId;
	}
	
	@Override
	public String getPhoneInfo() {
		return phoneInfo;
	}
	
	@Override
	public void setPhoneInfo(final String newPhoneInfo) {
		phoneInfo = newPhoneInfo;
	}
	
	@Override
	public String getFirstName() {
		return firstName;
	}
	
	@Override
	public void setFirstName(final String newFirstName) {
		firstName = newFirstName;
	}
	
	@Override
	public String getLastName() {
		return lastName;
	}
	
	@Override
	public void setLastName(final String newLastName) {
		lastName = newLastName;
	}
	
	@Override
	public String getEmail() {
		return email;
	}
	
	@Override
	public void setEmail(final String newEmail) {
		email = newEmail;
	}

	@Override
	public boolean isIdentified() {
		// A webinar counts as identified even without a user id; otherwise a non-empty user id is
		// needed.
		return webinar2 || (userId != null && !userId.equals(""));
	}
	
	@Override
	public void setWebinar(final boolean newWebinar) {
		webinar2 = newWebinar;
		// Passes the flag on to the current service config, which is cast to ColServiceConfig.
		if (colService != null) {
			((ColServiceConfig) colService).setWebinar(newWebinar);
		}
	}

	@Override
	public void setImpromptu(final boolean newImpromptu) {
		impromptu = newImpromptu;
	}
	
	@Override
	public boolean hasJoinErrors() {
		return joinErrors != null && joinErrors.size() > 0;
	}

	@Override
	public List<WebinarJoinError> getJoinErrors() {
		// Returns the live list, so any changes callers make to it show up here.
		return joinErrors == null ? Collections.<WebinarJoinError>emptyList() : joinErrors;
	}

	@Override
	public void addJoinErrors(final List<WebinarJoinError> errors) {
		if (joinErrors != null) {
			joinErrors.addAll(errors);
		} else {
			joinErrors = new LinkedList<WebinarRegistration.WebinarJoinError>();
			joinErrors.addAll(errors);
		}
    }
	
	@Override
	public void setColService(final ColServiceConfigApi newColService) {
		colService = newColService;
		// Takes the webinar flag from the new config, replacing any value set earlier by
		// setWebinar.
		webinar2 = colService.isWebinar();
	}
	
	@Override
	public void addJoinError(final WebinarJoinError error) {
		joinErrors.add(error);
	}
	
	@Override
	public void clearJoinErrors() {
		if (joinErrors != null) {
			joinErrors.clear();
		}
	}
	
	@Override
	public String getSourceIp() {
		return sourceIp;
	}
	
	@Override
	public void setSourceIp(final String newSourceIp) {
		sourceIp = newSourceIp;
    }	
	
	@Override
	public ColServiceConfigApi getColService() {
		return colService;
	}
	
	@Override
	public String getWebinarKey() {
		return webinarKey2;
	}
	
	@Override
	public void setWebinarKey(final String newWebinarKey) {
		// Follows the same rule as setMeetingId: only a change between two different non-empty
		// keys triggers reset.
		if (newWebinarKey != null && !newWebinarKey.equals("") 
				&& webinarKey2 != null && !webinarKey2.equals("")
				&& !webinarKey2.equals(newWebinarKey)) {
			reset();
		}
		
		webinarKey2 = newWebinarKey;

    }
	
}
