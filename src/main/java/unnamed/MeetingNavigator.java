package unnamed;

/**
 * Holds the listener type notified when the main meeting screen changes.
 */
public interface MeetingNavigator
{
	/**
	 * Implemented by the host that swaps in the current fragment of MainFragmentController.
	 */
	public interface NavigationListener
	{
		public void onScreenChanged();
	}
}
