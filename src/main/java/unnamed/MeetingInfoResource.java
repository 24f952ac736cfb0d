/*
 * Prepares a GET with no body for one meeting at /meeting/rest/2/meetings/ followed by the
 * MeetingId parameter.
 */
package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class MeetingInfoResource extends AbstractRestResource{

	public enum MeetingInfoField {MeetingId}
	
	public MeetingInfoResource() {
		this.method = HttpRequest.HttpMethod.GET;
	}

	@Override
	public void initialize(String basePath, Map<String, String> parameters) {
		// A missing MeetingId is joined into the path as the text null.
		String meetingid = parameters.get(MeetingInfoField.MeetingId.name());
		try {
			this.uri = new URI(basePath + "/meeting/rest/2/meetings/"+meetingid);
		}
		catch (URISyntaxException e) {
			Logger2.error("Unable to create URI for resource AttendeeInfoResource", e);
		}
	}
}
