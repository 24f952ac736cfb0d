package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * This class is responsible for build the URI/resource for the REST call to get the meetings
 * associated with the account, either one meeting by id or a page of meetings from an offset.
 */
public class MeetingsResource extends AbstractRestResource {

	public enum MeetingsField {Offset, MeetingId}

	/**
	 * /meeting/rest/meetings
	 */
	public MeetingsResource() {
		this.method = HttpRequest.HttpMethod.GET;
		this.uri = null;
	}

	@Override
	public void initialize(String basePath, Map<String, String> parameters) {
		String contextPath = "/meeting/rest/meetings";
		String offset = parameters.get(MeetingsField.Offset.name());
		if(offset == null || offset.equals(""))
		{
			offset = "0";
			/**
			 * Offset gives the next set of data
			 */
		}
		if (parameters != null && parameters.containsKey(MeetingsField.MeetingId.name()) ) {
			/**
			 * If a meetingId is given, it is attached to the contextPath
			 */
			contextPath += "/" + parameters.get(MeetingsField.MeetingId.name());
		} else {
			contextPath += "?offset=" + offset;
		}
		try {
			this.uri = new URI(basePath + contextPath);
		}
		catch (URISyntaxException e) {
			Logger2.error("Unable to create URI for resource Meetings", e);
		}
	}
}
