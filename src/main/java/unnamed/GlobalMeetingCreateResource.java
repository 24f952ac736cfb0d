package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * This class builds the resource for creating a Meeting Request.
 */
public class GlobalMeetingCreateResource extends MeetingBaseResource {

	/**
	 * Initialize the necessary field(s) for the resource.<br>
	 * {@code method}: the method of the Http request to be sent.<br>
	 */
	public GlobalMeetingCreateResource() {
		this.method = HttpRequest.HttpMethod.POST;
	}
	
	/**
	 * Builds a {@code post} resource for /meeting/rest/2/meetings API 
	 */
	@Override
	public void initialize(String basePath, Map<String, String> params) {	
		
		try {
			this.uri = new URI(basePath +"/meeting/rest/2/meetings/");
		} catch (URISyntaxException e) {
			Logger2.error("Unable to create URI for resource GlobalMeetingResource", e);
		}
		super.initialize(basePath, params);
	}
}
