/*
 * Keeps one shared poll state and the current PollInfo, updated by poll events once register has
 * added it as a listener to WebinarPollService. The callbacks move pollState between open, closed,
 * result and hidden, and setPollState lets callers set it directly. stop returns the state to
 * ePollNone and unregisters.
 */
package unnamed;

public class PollSession implements PollController, PollManager.PollStateListener {
	
	private static PollController instance;
	private PollInfo pollInfo;
	private PollState pollState = PollState.ePollNone;
	
	private PollSession() {
	}	

	public static synchronized PollController getInstance() {
		if (instance == null) {
			instance = new PollSession();
		}
		return instance;
	}
	
	@Override
	public void register() {
		WebinarPollService.getInstance().addListener(this);
	}


	@Override
	public boolean isPollActive() {
		PollState state = pollState;
		// Answered, open and result count as active; any other state does not.
		return state.equals(PollState.ePollAnswered) || state.equals(PollState.ePollOpen) || state.equals(PollState.ePollResult);
	}

	@Override
	public void setPollState(PollState pollState) {
		this.pollState = pollState;
	}
	
	@Override
	public PollState getPollState() {
		return pollState;
	}

	@Override
	public void onPollOpened() {
		pollState = PollState.ePollOpen;
	}

	@Override
	public void onPollClosed() {
		pollState = PollState.ePollClose;
		// Only closing drops the poll info; hiding and stop keep it.
		if (pollInfo != null) {
			pollInfo = null;
		}
	}

	@Override
	public void onPollResult() {
		pollState = PollState.ePollResult;
	}

	@Override
	public void onPollHidden() {
		pollState = PollState.ePollHide;
	}
	
	@Override
	public void setPollInfo(PollInfo pollInfo) {
		this.pollInfo = pollInfo;
	}

	@Override
	public PollInfo getPollInfo() {
		return pollInfo;
	}
	
	@Override
	public void stop() {
		pollState = PollState.ePollNone;
		WebinarPollService.getInstance().removeListener(this);
	}
}
