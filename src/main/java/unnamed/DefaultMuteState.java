/*
 * Named default mute states whose codes 0 to 3 equal their ordinals; fromValue maps any other
 * code, e.g. 7, to eInvalidState.
 */
package unnamed;

public enum DefaultMuteState
{
	eUnmuted(0), 
	eRelaxed(1), 
	eStrict(2), 
	eInvalidState(3); 
	
	private int state;
	
	private DefaultMuteState(int state)
	{
		this.state = state;
	}
	
	public static DefaultMuteState fromValue(int value)
	{
		return (value >= eUnmuted.getState() && value <= eInvalidState.getState()) ? values()[value]
				: eInvalidState;
	}

	public int getState()
	{
		return state;
	}
}
