/*
 * Keeps one process-wide record of the current meeting session: webinar flag, identifiers, role,
 * audio mode and leave reason. It is created lazily and handed out as a LeaveReasonProvider.
 * Fields start null or false, and the leave reason starts as LEFT.
 */
package unnamed;

public class MeetingSessionState implements LeaveReasonProvider
{
	private static LeaveReasonProvider instance;
	private boolean webinar;
	private String amid;
	private String sessionId;
	private String meetingId;
	private String sessionTrackingId;
	private String role;
	private String audioMode;
	private LeaveReason leaveReason;
	
	private MeetingSessionState()
	{
		leaveReason = LeaveReason.LEFT;		
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; every later call
	 * returns that same object.
	 */
	public static synchronized LeaveReasonProvider getInstance()
	{
		if (null == instance)
		{
			instance = new MeetingSessionState();
		}

		return instance;
	}
	
	@Override
	public void setLeaveReason(final LeaveReason reason)
	{
		// Once the reason is ENDED_FOR_ALL, a later SESSION_SHUTDOWN is ignored so the stronger
		// reason survives; any other value, null included, overwrites the stored reason.
		if (reason != LeaveReason.SESSION_SHUTDOWN || leaveReason != LeaveReason.ENDED_FOR_ALL)
		{
			leaveReason = reason;
		}
	}
	
	@Override
	public LeaveReason getLeaveReason()
	{
		return leaveReason;
	}

	@Override
	public void setWebinar(final boolean isWebinar)
	{
		this.webinar = isWebinar;
	}
	
	@Override
	public boolean isWebinar()
	{
		return webinar;
	}
	
	@Override
	public void setAmid(final String amid)
	{
		this.amid = amid;
	}
	
	@Override
	public String getAmid()
	{
		return amid;
	}
	
	@Override
	public void setSessionId(final String sessionId)
	{
		this.sessionId = sessionId;
	}
	
	@Override
	public String getSessionId()
	{
		return sessionId;
	}
	
	@Override
	public void setMeetingId(final String meetingId)
	{
		this.meetingId = meetingId;
	}

	@Override
	public void setSessionTrackingId(final String sessionTrackingId)
	{
		this.sessionTrackingId = sessionTrackingId;
	}
	
	@Override
	public String getSessionTrackingId()
	{
		return sessionTrackingId;
	}
	
	@Override
	public void setRole(final String role)
	{
		this.role = role;
	}
	
	@Override
	public String getRole()
	{
		return role;
	}

	@Override
	public void setAudioMode(final String audioMode)
	{
		this.audioMode = audioMode;
	}

	@Override
	public String getAudioMode()
	{
		return audioMode;
	}
}
