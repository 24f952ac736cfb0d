package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeInfoResource extends AbstractRestResource {

	private static final HttpRequest.HttpMethod LEGACY_METHOD = HttpRequest.HttpMethod.POST;
	private static final HttpRequest.HttpMethod MEETING_METHOD = HttpRequest.HttpMethod.PUT;
	private static final HttpRequest.HttpMethod WEBINAR_METHOD = HttpRequest.HttpMethod.POST;

	public enum AttendeeField {IsWebinar, ParticipantId, Name, Email, MachineId, IsLegacy, MeetingId, WebinarKey, SessionInfoSessionKey, SourceIp }
	
	enum AttendeeType {Legacy, GlobalMeeting, GlobalWebinar}
	
	/**
	 * 	This class builds the resource for updating the Attendee Information (registration). This works with the legacy
	 * 	(old) websites, Meeting and Webinar global services.
	 */		
	public AttendeeInfoResource() {
		this.method = HttpRequest.HttpMethod.PUT;
	}

	@Override
	public void initialize(String basePath, Map<String, String> parameters) {
		
		String uriPath = "";
		String sessionId = "";
		AttendeeType type;

		/**
		 *	Determine what type of Attendee we are updating: Legacy (old), Meeting Global, or Webinar Global.<br>
		 *	Each has a different URI path<br>
		 *	Legacy: context path 	= /meeting/rest/sessions/<sessionKey>/attendees<br>
		 *			method			= POST<br>
		 *			
		 *	Global Meeting: context path = /meeting/rest/sessions/<sessionKey>/attendees<br>
		 *			method			= PUT<br>
		 *			
		 *	Webinar: context path 	= /api/webinars/<webinarKey>/attendees<br>
		 *			method			= POST<br>
		 *
		 *	The MeetingId and MachineId headers are sent for every type.
		 */

		/**
		 *	Add the sessionKey to build the URI
		 */
		if (Boolean.parseBoolean(parameters.get(AttendeeField.IsLegacy.name()))) {
			this.method = LEGACY_METHOD;
			uriPath = "/meeting/rest/sessions/%s/attendees";
			type = AttendeeType.Legacy;
			sessionId = parameters.get(AttendeeField.SessionInfoSessionKey.name());
		
		} else if(Boolean.parseBoolean(parameters.get(AttendeeField.IsWebinar.name()))) {
			this.method = WEBINAR_METHOD;
			uriPath = "/api/webinars/%s/attendees";
			type = AttendeeType.GlobalWebinar;
			sessionId = parameters.get(AttendeeField.WebinarKey.name());
		} else {
			this.method = MEETING_METHOD;
			uriPath = "/meeting/rest/sessions/%s/attendees";
			type = AttendeeType.GlobalMeeting;
			sessionId = parameters.get(AttendeeField.SessionInfoSessionKey.name());
		}
			
		this.headers.put(AttendeeField.MeetingId.name(), parameters.get(AttendeeField.MeetingId.name()));
		this.headers.put(AttendeeField.MachineId.name(), parameters.get(AttendeeField.MachineId.name()));

		buildAttendeeBody(parameters, type);

		try {
			this.uri = new URI(basePath + String.format(uriPath, sessionId));
			
		} catch (URISyntaxException e) {
			Logger2.error("Unable to create URI for resource AttendeeInfoResource", e);
		}
	}

	private void buildAttendeeBody(Map<String, String> params, AttendeeType type) {
		/**
		 *	Body Format (legacy wraps the attendee, the others send it directly;
		 *	webinars also add "sourceIp"):
		 *	{ "attendee": {"participantId" : "30303030", "name" : "Name", "email" : "name@example.com"} }
		 */
		JSONObject attendeeJSON = new JSONObject();
		JSONObject json = new JSONObject();

		try {

			attendeeJSON.put("participantId", params.get(AttendeeField.ParticipantId.name()));
			attendeeJSON.put("name", params.get(AttendeeField.Name.name()));
			attendeeJSON.put("email", params.get(AttendeeField.Email.name()));
			
			if(type == AttendeeType.GlobalWebinar)
				attendeeJSON.put("sourceIp", params.get(AttendeeField.SourceIp.name()));
			
			if(type == AttendeeType.Legacy)
				json.put("attendee", attendeeJSON);
			else
				json = attendeeJSON;

		} catch (JSONException exception) {
			Logger2.error("Unable to create JSON objects", exception);
		}

		this.body = json.toString();
	}
}
