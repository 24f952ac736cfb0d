package unnamed;

import java.util.Map;

/**
 * Creates or deletes a video session for a meeting. Results arrive through the listener.
 */
public interface VideoSessionApi {
 public void createVideoSession(String meetingId, OrganizerToken organizerToken, String moderatorToken, String participantToken, int maxVideoSlots, String vcbIp, Map<String, String> optionalParams, ServiceResponseListener responseListener);
 public void deleteVideoSession(String meetingId, OrganizerToken moderatorToken, String videoSessionId, ServiceResponseListener responseListener);
}
