package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * This resource is used to get the meetings created by the organizer.
 * If meetingid is provided then a particular meeting is obtained.
 *
 */
public class MeetingsV2Resource  extends AbstractRestResource{
	
	public enum MeetingV2Field {MeetingId}
	
	public MeetingsV2Resource() {
		this.method = HttpRequest.HttpMethod.GET;
	}

	@Override
	public void initialize(String basePath, Map<String, String> parameters) {
		String contextPath = "/meeting/rest/2/meetings/";
		String meetingid = parameters.get(MeetingV2Field.MeetingId.name());
		if( meetingid!=null){
			contextPath += meetingid + "/";
		}
		try {
			this.uri = new URI(basePath + contextPath);
		}
		catch (URISyntaxException e) {
			Logger2.error("Unable to create URI for resource Meetings", e);
		}
	}
}
