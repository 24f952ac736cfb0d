/*
 * Posts one attendee record built from the arguments to a site chosen by legacy role and webinar
 * flag. It then folds the HTTP status into a numeric code for the listener, which never receives a
 * payload.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the given meeting id with the session service for the current attendee.
 */
public class SessionService implements AttendeeInfoApi {

  private static AttendeeInfoApi instance;
  
  private SessionService() {
  }

  public static AttendeeInfoApi getInstance() {
    if (instance == null) {
      instance = new SessionService();
    }
    return instance;
  }

  @Override
  public void addAttendeeInfo(String meetingId, long sessionInfoSessionKey, String machineId, int participantId, String name, String email, boolean isWebinar, String webinarKey, String sourceIp, final ServiceResponseListener responseListener) {
    
    Map<String, String> resourceParams = new HashMap<String, String>();
    // Every value goes in as a string keyed by its AttendeeField constant's name, so booleans
    // become "true" or "false" and numbers their decimal text.
    resourceParams.put(AttendeeInfoResource.AttendeeField.IsWebinar.name(), Boolean.toString(isWebinar));
    resourceParams.put(AttendeeInfoResource.AttendeeField.MeetingId.name(), meetingId);
    resourceParams.put(AttendeeInfoResource.AttendeeField.SessionInfoSessionKey.name(), Long.toString(sessionInfoSessionKey));
    resourceParams.put(AttendeeInfoResource.AttendeeField.MachineId.name(), machineId);
    resourceParams.put(AttendeeInfoResource.AttendeeField.ParticipantId.name(), Integer.toString(participantId));
    resourceParams.put(AttendeeInfoResource.AttendeeField.Name.name(), name);
    resourceParams.put(AttendeeInfoResource.AttendeeField.Email.name(), email);
    resourceParams.put(AttendeeInfoResource.AttendeeField.WebinarKey.name(), webinarKey);
    resourceParams.put(AttendeeInfoResource.AttendeeField.SourceIp.name(), sourceIp);
    // The same legacy check also picks the URL and character encoding below.
    resourceParams.put(AttendeeInfoResource.AttendeeField.IsLegacy.name(), Boolean.toString(UserRoleManager.getInstance().isLegacy()));
    
    
    RestResource attendeeResource = new AttendeeInfoResource();
    final RestRequest restRequest = new RestRequest();
    
    //Legacy users post to the broker; everyone else goes to the global
    //webinar or meeting site.
    
    String baseUrl = ServiceUrls.getInstance().getBrokerUrl();
    
    if (UserRoleManager.getInstance().isLegacy()) {
        // Only legacy requests set this encoding; the others keep RestRequest's default.
        restRequest.setCharEncoding("ISO-8859-1");
    }
    else {
        if (isWebinar) {
            baseUrl = ServiceUrls.getInstance().getGlobalWebinarUrl();
        }
        else {
            baseUrl = ServiceUrls.getInstance().getGlobalMeetingUrl();
        }
    }
    
    // Runs after the base URL is settled, so the chosen site and all ten parameters go out
    // together.
    attendeeResource.initialize(baseUrl, resourceParams);
    restRequest.execute(attendeeResource, new RestResponseListener() {
      @Override
      public void onResponse(RestResponse restResponse) {
        int responseCode;
        // 200 and 201 both give code 1 and 404 gives 4; any other status gives 2 and is logged
        // with its value.
        switch (restResponse.statusCode)
        {
          case 200:
            responseCode = 1;
            break;
          case 201:
            responseCode = 1;
            break;
          case 404:
            responseCode = 4;
            break;
          default:
            responseCode = 2;
            Logger2.error("SessionService: Error making addAttendeeInfo request, httpResponse: " + restResponse.statusCode);
        }
        responseListener.onResponse(responseCode, null);
      }
    });
  }
}
