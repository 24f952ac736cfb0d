package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * This class builds the resource for deleting meeting session of a meeting Request.
 */
public class MeetingSessionDeleteResource extends AbstractRestResource {
	
	/**
	 * Keys of the values in the resource's {@code parameters} map.
	 *
	 */
	public enum MeetingSessionDeleteField {MeetingId}

	/**
	 * Initialize the necessary field(s) for the resource.<br>
	 * {@code method}: the method of the Http request to be sent.<br>
	 */
	public MeetingSessionDeleteResource() {
		this.method = HttpRequest.HttpMethod.DELETE;
	}
	
	/**
	 * Builds a {@code delete} resource for /meeting/rest/2/meetings/<meetingid>/session API 
	 */
	@Override
	public void initialize(String basePath, Map<String, String> params) {	
		
		String meetingid = params.get(MeetingSessionDeleteField.MeetingId.name());
				
		try {
			this.uri = new URI(basePath +"/meeting/rest/2/meetings/" + meetingid+"/session");
		} catch (URISyntaxException e) {
			Logger2.error("Unable to create URI for resource AttendeeInfoResource", e);
		}
	}
}
