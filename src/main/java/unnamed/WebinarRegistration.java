package unnamed;

import java.util.List;

/**
 * 
 * Handles the information necessary to register for a webinar.  
 *
 */
public interface WebinarRegistration {

	/**
	 * Reasons a join can fail. They are collected through addJoinError or addJoinErrors and read
	 * back through getJoinErrors.
	 */
	public enum WebinarJoinError {
		WebinarMissingEmail, 
		WebinarMissingFirstName,  
		WebinarMissingLastName,
		WebinarMissingUserId,
		WebinarMissingMachineId,
		WebinarNotRegistered, 
		WebinarDuplicateAttendee, 
		WebinarNotSupported, 
		WebinarCouldNotRegister, 
		WebinarRegistrantRegistrationDenied, 
		WebinarRegistrantRegistrationAwaitingApproval, 
		WebinarExpired
	}
	
	/**
	 * Returns true for a webinar or when a user id is set.  
	 */
	boolean isIdentified();

	/**
	 * 
	 * @return meetingId The Meeting Id of the meeting
	 */
	String getMeetingId();

	/**
	 * 
	 * @param meetingId The Meeting Id of the meeting
	 */
	void setMeetingId(String meetingId);

	/**
	 * 
	 * @return The webinar key
	 */
	String getWebinarKey();

	/**
	 * 
	 * @param sessionId The webinar key
	 */
	void setWebinarKey(String sessionId);

	/**
	 * 
	 * @return userId The User Id of the meeting
	 */
	String getUserId();

	/**
	 * 
	 * @param userId The User Id of the meeting
	 */
	void setUserId(String userId);

	/**
	 * 
	 * @return machineId The Machine Id of the meeting
	 */
	String getMachineId();

	/**
	 * 
	 * @param machineId The Machine Id of the meeting
	 */
	void setMachineId(String machineId);

	/**
	 * 
	 * @return phoneInfo The Phone Id of the meeting
	 */
	String getPhoneInfo();

	/**
	 * 
	 * @param phoneInfo The Phone Id of the meeting
	 */
	void setPhoneInfo(String phoneInfo);

	/**
	 * 
	 * @return firstName The First Name Of the Atendee
	 */
	String getFirstName();

	/**
	 * 
	 * @param firstName The First Name Of the Atendee
	 */
	void setFirstName(String firstName);

	/**
	 * 
	 * @return lastName The Last Name Of the Atendee
	 */
	String getLastName();

	/**
	 * 
	 * @param lastName The Last Name Of the Atendee
	 */
	public  void setLastName(String lastName);

	/**
	 * 
	 * @return email The Email Of the Atendee
	 */
	String getEmail();

	/**
	 * 
	 * @param email The Email Of the Atendee
	 */
	void setEmail(String email);

	/**
	 * 
	 * @return sourceIp The source Ip address of the Atendee
	 */
	String getSourceIp();

	/**
	 * 
	 * @param sourceIp The source Ip address of the Atendee
	 */
	void setSourceIp(String sourceIp);
	
	public ColServiceConfigApi getColService();
	
	/**
	 * In WebinarSessionInfo this clears join errors and all ids, names and keys, clears the
	 * webinar flag and installs a fresh col service.
	 */
	void reset();

	/**
	 * In WebinarSessionInfo this also updates the current col service's webinar flag.
	 */
	void setWebinar(boolean value);

	void setImpromptu(boolean value);

	boolean hasJoinErrors();

	void addJoinError(WebinarJoinError error);

	public List<WebinarJoinError> getJoinErrors();

	/**
	 * In WebinarSessionInfo the webinar flag is then taken from the new service.
	 */
	void setColService(ColServiceConfigApi colService);
	
	public void addJoinErrors(List<WebinarJoinError> errors);

	void clearJoinErrors();
	
	boolean isMyMeeting();
	
	void setMyMeeting(boolean val);
	
}
