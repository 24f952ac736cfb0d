/*
 * Reads a join answer given to parse as meeting, audio and session settings.
 */
package unnamed;

import java.io.IOException;

public interface JoinResponseReader {
	public SessionSettings getMeetingInfo();
	public void parse(Object object) throws IOException;
	public AudioSettings getAudioInfo();
	public SessionInfo getSessionInfo();
}
