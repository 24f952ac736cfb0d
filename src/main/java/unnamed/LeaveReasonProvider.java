package unnamed;

public interface LeaveReasonProvider {

	/**
	 * The reason the local user left the meeting, together with the title, message, subtitle,
	 * detail and button label shown for it.
	 */
	static public enum LeaveReason {
		SESSION_SHUTDOWN,
		LOST_CONNECTION,
		DISMISSED,
		LEFT,
		ENDED_FOR_ALL,
        RECONNECTION_FAILED,
        DIALED_CDMA
	}

	LeaveReason getReason();

	void setReason(LeaveReason reason);

	String getTitle();

	void setTitle(String dismissTitleId);

	void setDismissible(boolean dismissible);

	boolean isDismissed();

	void setStatus(String status);

	String getDetail();

	void setDetail(String firstname);

	void setMessage(String reasonId);

	String getMessage();

	void setSubtitle(String id);

	String getSubtitle();

	void setButtonLabel(String label);

	String getButtonLabel();

}
