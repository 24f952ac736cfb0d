package unnamed;

public interface PollController {

	/**
	 * Lifecycle states of the current poll, as set through setPollState.
	 */
	enum PollState {
		ePollNone,
		ePollOpen,
		ePollAnswered,
		ePollClose,
		ePollResult,
		ePollHide
	}

	/**
	 * Starts taking poll callbacks from WebinarPollService.
	 */
	void register();

	/**
	 * Resets the state and stops the callbacks; the poll info is kept.
	 */
	void stop();

	/**
	 * True while a poll is open, answered or showing its results.
	 */
	boolean isPollActive();

	void setPollState( PollState state );

	PollState getPollState();

	void setPollInfo( PollInfo poll );

	PollInfo getPollInfo();

}
