package unnamed;

public interface PollController {

	/**
	 * Lifecycle states of the current poll, as set through setState.
	 */
	enum PollState {
		ePollNone,
		ePollOpen,
		ePollAnswered,
		ePollClose,
		ePollResult,
		ePollHide
	}

	void setState( PollState state );

	void setPoll( PollInfo poll );

	void reset();

	PollState getState();

	PollInfo getPoll();

	boolean isOpen();

	void dismiss();

}
