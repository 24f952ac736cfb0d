package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * This class builds the resource for deleting a meeting Request.
 */
public class GlobalMeetingDeleteResource extends MeetingBaseResource {

	/**
	 * Initialize the necessary field(s) for the resource.<br>
	 * {@code method}: the method of the Http request to be sent.<br>
	 */
	public GlobalMeetingDeleteResource() {
		this.method = HttpRequest.HttpMethod.DELETE;
	}
	
	/**
	 * Builds a {@code delete} resource for /meeting/rest/2/meetings API 
	 */
	@Override
	public void initialize(String basePath, Map<String, String> params) {	
		
		String meetingid = params.get(MeetingBodyField.MEETINGID.name());
				
		try {
			this.uri = new URI(basePath +"/meeting/rest/2/meetings/"+meetingid+"/");
		} catch (URISyntaxException e) {
			Logger2.error("Unable to create URI for resource GlobalMeetingResource", e);
		}
	}
}
