package unnamed;

public interface MeetingCreationApi {
	/**
	 * Creates a meeting with these settings and answers through the listener.
	 */
	public void createMeeting(
			String organizerKey, long webexId, String siteName, int duration, String subject, String timezone,
			boolean recordCall,	String accountKey,	String meetingKey, ServiceResponseListener serviceResponseListener);
}
