package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * This class builds the resource for building the meeting session of a meeting Request.
 */
public class MeetingSessionResource extends AbstractRestResource {
	
	/**
	 * Keys of the values in the resource's {@code parameters} map.
	 *
	 */
	public enum MeetingSessionField {MeetingId, CPV, VPV}

	/**
	 * Initialize the necessary field(s) for the resource.<br>
	 * {@code method}: the method of the Http request to be sent.<br>
	 */
	public MeetingSessionResource() {
		this.method = HttpRequest.HttpMethod.POST;
	}
	
	/**
	 * Builds a {@code post} resource for /meeting/rest/2/meetings/<meetingid>/session API 
	 */
	@Override
	public void initialize(String basePath, Map<String, String> params) {	
		
		String meetingid = params.get(MeetingSessionField.MeetingId.name());
		
		int cpv = new Integer(params.get(MeetingSessionField.CPV.name()));
		int vpv = new Integer(params.get(MeetingSessionField.VPV.name()));		
		this.body =  "{\"screenSharing\":{\"commProtocolVersion\":\"" + cpv + "\"}, \"video\":{\"protocolVersion\":\"" + vpv +"\"}}"; 				
		
		try {
			this.uri = new URI(basePath +"/meeting/rest/2/meetings/" + meetingid+"/session");
		} catch (URISyntaxException e) {
			Logger2.error("Unable to create URI for resource AttendeeInfoResource", e);
		}
	}
}
