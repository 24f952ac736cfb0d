/*
 * Builds a REST request for the video session service from a parameter map. The Action entry picks
 * one of two shapes: POST to create a session, with a JSON body built from the other entries, or
 * DELETE of the session reference named by VideoSessionId. initialize must run before the
 * inherited method, uri and body are read. A URI that fails to parse is logged and leaves uri
 * unchanged.
 */
package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rest resource for creating or destroying a video session.
 */
public class VideoSessionResource extends AbstractRestResource {

    /**
     * Ctor.
     */
    public VideoSessionResource() {
        // No method is chosen here; initialize sets it from the Action parameter.
        uri = null;
    }


    /**
     * Configure the resource, building the URI and possibly the body.
     *
     * @param baseUrl The scheme, host, and port of the rest call
     * @param resourceParams The parameters to build URI or body
     */
    @Override
    public void initialize(String baseUrl, Map<String, String> resourceParams) {
        // Action must be present: a null value makes action.equals throw NullPointerException.
        // Matching is case-sensitive, so "create" falls through to the IllegalArgumentException.
        String action = resourceParams.get(VideoSessionParam.Action.name());

        try {
            if (action.equals("CREATE")) {
                // configure the rest resource to use POST /video-service/api/video/session to create
                method = HttpRequest.HttpMethod.POST;
                uri = new URI(baseUrl + "/video-service/api/video/session");

                // Only CREATE builds a body; DELETE leaves body as it was.
                buildBody(resourceParams);
            } else if (action.equals("DELETE")) {
                // configure the rest resource to use DELETE
                // /video-service/api/video/session/reference/{videoSessionId} to delete
                String videoSessionId = resourceParams.get(VideoSessionParam.VideoSessionId.name());

                method = HttpRequest.HttpMethod.DELETE;
                // A missing VideoSessionId is concatenated as the text "null".
                uri = new URI(baseUrl + "/video-service/api/video/session/reference/" + videoSessionId);
            } else {
                // This exception is not a URISyntaxException, so it leaves initialize and reaches
                // the caller.
                throw new IllegalArgumentException("\"Action\" parameters must be present and " +
                        "must be one of \"CREATE\"' or \"DELETE\"");
            }
        } catch (URISyntaxException e) {
            Logger2.error("Unable to create URI for resource Meetings", e);
        }
    }

    /**
     * Enum names double as JSON field names. A missing or non-numeric MaxVideoSlots makes
     * Integer.parseInt throw NumberFormatException, which the JSONException handler does not
     * catch, so it propagates out of initialize.
     */
    private void buildBody(Map<String, String> resourceParams) {
        JSONObject json = new JSONObject();

        try {
            // Required parameters
            json.put(VideoSessionParam.ModeratorToken.name(),
                    resourceParams.get(VideoSessionParam.ModeratorToken.name()));
            json.put(VideoSessionParam.ParticipantToken.name(),
                    resourceParams.get(VideoSessionParam.ParticipantToken.name()));
            // Stored as a JSON number, so "4" becomes 4 rather than the string "4".
            json.put(VideoSessionParam.MaxVideoSlots.name(),
                    Integer.parseInt(resourceParams.get(VideoSessionParam.MaxVideoSlots.name())));

            // Optional parameters
            String videoProtocolVersion = resourceParams.get(VideoSessionParam.VideoProtocolVersion.name());
            String sessionId = resourceParams.get(VideoSessionParam.SessionId.name());
            String vcbIp = resourceParams.get(VideoSessionParam.VcbIp.name());
            String sessionType = resourceParams.get(VideoSessionParam.SessionType.name());
            String userId = resourceParams.get(VideoSessionParam.UserId.name());
            String referenceId = resourceParams.get(VideoSessionParam.ReferenceId.name());
            // Optional entries are added only when non-null and non-empty. The numeric ones are
            // parsed first: VideoProtocolVersion as int, SessionId as long, so a SessionId of
            // "5000000000", beyond int range, still fits.
            if (videoProtocolVersion != null && !videoProtocolVersion.equals("")) {
                json.put(VideoSessionParam.VideoProtocolVersion.name(), Integer.parseInt(videoProtocolVersion));
            }
            if (sessionId != null && !sessionId.equals("")) {
                json.put(VideoSessionParam.SessionId.name(), Long.parseLong(sessionId));
            }
            if (vcbIp != null && !vcbIp.equals("")) {
                json.put(VideoSessionParam.VcbIp.name(), vcbIp);
            }
            if (sessionType != null && !sessionType.equals("")) {
                json.put(VideoSessionParam.SessionType.name(), sessionType);
            }
            if (userId != null && !userId.equals("")) {
                json.put(VideoSessionParam.UserId.name(), userId);
            }
            if (referenceId != null && !referenceId.equals("")) {
                json.put(VideoSessionParam.ReferenceId.name(), referenceId);
            }
        } catch (JSONException e) {
            // Even after a JSONException the body is set from whatever was already put.
            Logger2.error("Unable to create JSON objects", e);
        }

        body = json.toString();
    }

    /**
     * The parameters needed for the video session service
     */
    public enum VideoSessionParam {
        Action, VideoSessionId, VcbIp, ModeratorToken, ParticipantToken, MaxVideoSlots,
        VideoProtocolVersion, SessionId, SessionType, UserId, ReferenceId
    }
}
