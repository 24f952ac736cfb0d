/*
 * Creates and deletes video sessions against the video URL, sending an Action of CREATE or DELETE
 * along with an organizer or moderator token. Each HTTP status is mapped to a numeric code for the
 * listener. Only a create answered with 201 passes a parsed AuthorizedSession; every other outcome
 * of either call passes null. The class keeps no state besides its singleton.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoService implements VideoSessionApi {

  private static VideoSessionApi instance;

  private VideoService() {
  }

  public static synchronized VideoSessionApi getInstance() {
    if (instance == null) {
      instance = new VideoService();
    }
    return instance;
  }

  /* (non-Javadoc)
   * @see unnamed.VideoSessionApi#createVideoSession(java.lang.String, unnamed.OrganizerToken, java.lang.String, java.lang.String, int, java.lang.String, java.util.Map, unnamed.ServiceResponseListener)
   */
  @Override
  public void createVideoSession(String meetingId,
                             OrganizerToken organizerToken,
                             String moderatorToken,
                             String participantToken,
                             int maxVideoSlots,
                             String vcbIp,
                             Map<String, String> optionalParams,
                             final ServiceResponseListener responseListener) {

    OrganizerToken authToken = organizerToken;
    // A UserOrganizerAuth passes through unchanged, so it is never wrapped twice. Any other token
    // is wrapped; null is sent as it is, without the organizer's authorization.
    if (organizerToken != null && !(organizerToken instanceof UserOrganizerAuth)) {
      //Wrap it in a UserOrganizerAuth
      authToken = new UserOrganizerAuth(organizerToken);
    }

    VideoSessionResource videoSessionResource = new VideoSessionResource();
    RestRequest restRequest = new RestRequest();

    Map<String, String> params = new HashMap<String, String>();
    params.put(VideoSessionResource.VideoSessionParam.Action.toString(), "CREATE");
    params.put(VideoSessionResource.VideoSessionParam.ModeratorToken.toString(), moderatorToken);
    params.put(VideoSessionResource.VideoSessionParam.ParticipantToken.toString(), participantToken);
    // The slot count travels as decimal text, so 4 becomes "4".
    params.put(VideoSessionResource.VideoSessionParam.MaxVideoSlots.toString(), Integer.toString(maxVideoSlots));
    params.put(VideoSessionResource.VideoSessionParam.VcbIp.toString(), vcbIp);
    // Runs last, so an optional entry that shares a key with a fixed one, such as Action, replaces
    // it. optionalParams must not be null, because HashMap.putAll dereferences it.
    params.putAll(optionalParams);

    videoSessionResource.initialize(ServiceUrls.getInstance().getVideoUrl(), params);

    // The possibly wrapped authToken, not the caller's organizerToken, authorizes the request.
    restRequest.execute(authToken, videoSessionResource, new RestResponseListener() {
      @Override
      public void onResponse(RestResponse restResponse) {
        switch (restResponse.statusCode) {
          case 201:
            try {
              VideoSessionInfoDataAdapter videoSessionDataAdapter = new VideoSessionInfoDataAdapter();
              // A failure parsing the body or building the session is caught and reported as code
              // 2.
              videoSessionDataAdapter.parse(new JSONObject(restResponse.body));
              AuthorizedSession videoSession = videoSessionDataAdapter.getVideoSessionInfo();

              Logger2.debug("VideoService: video session started.");
              responseListener.onResponse(1, videoSession);
            }
            catch (Exception e) {
              Logger2.debug("VideoService: Could not complete request to legacy JSON API", e);
              responseListener.onResponse(2, null);
            }
            break;
          case 403:
            // In this method only a 403 reports code 0.
            Logger2.error("VideoService: Could not authenticate organizer.");
            responseListener.onResponse(0, null);
            break;
          case 405:
            Logger2.error("VideoService: Request not formatted correctly.");
            responseListener.onResponse(2, null);
            break;
          case 500:
            Logger2.error("VideoService: Could not complete request.");
            responseListener.onResponse(2, null);
            break;
          case 502:
            Logger2.error("VideoService: Request cannot be fulfilled due to failure on video clusters.");
            // 502 and 504 both give code 18, so the listener cannot tell a cluster failure from a
            // timeout by code alone.
            responseListener.onResponse(18, null);
            break;
          case 504:
            Logger2.error("VideoService: The cluster did not respond back within given time (timeout).");
            responseListener.onResponse(18, null);
            break;
          default:
            // Any other status, including other 2xx codes, gives 2 and is not logged.
            responseListener.onResponse(2, null);
        }
      }
    });
  }

  /* (non-Javadoc)
   * @see unnamed.VideoSessionApi#deleteVideoSession(java.lang.String, unnamed.OrganizerToken, java.lang.String, unnamed.ServiceResponseListener)
   */
  @Override
  public void deleteVideoSession(String meetingId, OrganizerToken moderatorToken, String videoSessionId, final ServiceResponseListener responseListener) {

    VideoSessionResource videoSessionResource = new VideoSessionResource();
    RestRequest restRequest = new RestRequest();

    Map<String, String> params = new HashMap<String, String>();
    params.put(VideoSessionResource.VideoSessionParam.Action.toString(), "DELETE");
    params.put(VideoSessionResource.VideoSessionParam.VideoSessionId.toString(), videoSessionId);

    videoSessionResource.initialize(ServiceUrls.getInstance().getVideoUrl(), params);

    // Unlike createVideoSession, this token is passed as given and is not wrapped.
    restRequest.execute(moderatorToken, videoSessionResource, new RestResponseListener() {
      @Override
      public void onResponse(RestResponse restResponse) {
        switch (restResponse.statusCode) {
          // Only 202 counts as ended; a 200 or 204 falls to the default as code 2.
          case 202:
            Logger2.debug("VideoService: video session ended.");
            responseListener.onResponse(1, null);
            break;
          // A 403 gives code 0, as in createVideoSession.
          case 403:
            Logger2.error("VideoService: Could not authenticate moderator. Could not end video session.");
            responseListener.onResponse(0, null);
            break;
          case 405:
            Logger2.error("VideoService: Request not formatted correctly. Could not end video session.");
            responseListener.onResponse(2, null);
            break;
          case 500:
            Logger2.error("VideoService: Could not complete request. Could not end video session.");
            responseListener.onResponse(2, null);
            break;
          default:
            // Unlike createVideoSession, unexpected statuses are logged with their value.
            Logger2.error("VideoService: Unexpected http response code [" + restResponse.statusCode
                          + "]. Could not end video session.");
            responseListener.onResponse(2, null);
            break;
        }
      }
    });
  }

}
