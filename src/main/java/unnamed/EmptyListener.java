/*
 * MeetingListener whose onMessage discards each response it is given.
 */
package unnamed;

public class EmptyListener implements MeetingListener {
	
	@Override
	public void onMessage(int response) {
		// EMPTY
	}
}
