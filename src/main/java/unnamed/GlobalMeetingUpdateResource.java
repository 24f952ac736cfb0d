package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * This class builds the resource for updating a meeting Request.
 */
public class GlobalMeetingUpdateResource extends MeetingBaseResource {

	/**
	 * Initialize the necessary field(s) for the resource.<br>
	 * {@code method}: the method of the Http request to be sent.<br>
	 */
	public GlobalMeetingUpdateResource() {
		this.method = HttpRequest.HttpMethod.PUT;
	}
	
	/**
	 * Builds a {@code put} resource for /meeting/rest/2/meetings API 
	 */
	@Override
	public void initialize(String basePath, Map<String, String> params) {	
		
		String meetingid = "";
		String url = basePath;
		
		if ((meetingid = params.get(MeetingBodyField.MEETINGID.name())) != null){
			url += "/meeting/rest/2/meetings/"+meetingid+"/";
		}
				
		try {
			this.uri = new URI(url);
		} catch (URISyntaxException e) {
			Logger2.error("Unable to create URI for resource GlobalMeetingResource", e);
		}
		super.initialize(basePath, params);
	}
}
