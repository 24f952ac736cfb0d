/*
 * Builds a POST request to baseUrl plus /meeting/rest/meetings/{MeetingId}/session. The URI exists
 * only after initialize runs. If the URI is malformed, the error is logged and uri keeps its
 * earlier value.
 */
package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class LegacyMeetingSessionResource extends AbstractRestResource {
  /**
   * Meeting Id
   */
  public enum MeetingIdParam {
    MeetingId
  }

  public LegacyMeetingSessionResource() {
    this.method = HttpRequest.HttpMethod.POST;
  }

  @Override
  public void initialize(String baseUrl, final Map<String, String> resourceParams) {
    final String meetingId = resourceParams.get(MeetingIdParam.MeetingId.name());

    try {
      this.uri = new URI(baseUrl + "/meeting/rest/meetings/" + meetingId + "/session");
    }
    catch (URISyntaxException ex) {
      Logger2.error("Unable to create URI for resource AttendeeInfoResource", ex);
    }
  }

}
