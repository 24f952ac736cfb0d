package unnamed;

public interface AttendeeInfoApi {
	/**
	 * Adds the attendee's info for this meeting and answers through the listener.
	 */
	public void addAttendeeInfo(
			String meetingId, long sessionInfoSessionKey, String machineId, int participantId, String name, String email,
			boolean isWebinar,	String webinarKey,	String sourceIp, ServiceResponseListener responseListener);
}
