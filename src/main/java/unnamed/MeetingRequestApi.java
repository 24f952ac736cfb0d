package unnamed;

import java.util.List;

/**
 * Every call answers through its listener with a response code and optional payload.
 */
public interface MeetingRequestApi {
    void fetchMeeting(WebinarRegistration webinarRegistration, ServiceResponseListener responseListener);
    void fetchMeetingForUser(OrganizerToken authToken, WebinarRegistration webinarRegistration, ServiceResponseListener responseListener);
    /**
     * Times and timezone are passed as strings. Co-organizers and attendees are given as string
     * lists.
     */
    void createMeeting(OrganizerToken authToken, String subject, String description, String startTime,
                                 String endTime, String timezone, List<String> coOrganizers, List<String> attendees,
                                 ServiceResponseListener responseListener);

    /**
     * Takes the same fields as createMeeting, plus the id of the meeting to change.
     */
    void updateMeeting(OrganizerToken authToken, String meetingId, String subject, String description, String startTime,
                                 String endTime, String timezone, List<String> coOrganizers, List<String> attendees,
                                 ServiceResponseListener responseListener);

    /**
     * Takes meetingIds as a single string.
     */
    void fetchMeetingByKey(OrganizerToken authToken, String meetingIds, ServiceResponseListener responseListener);

    void fetchMeetingList(OrganizerToken authToken, ServiceResponseListener responseListener);

    void deleteMeeting(OrganizerToken authToken, String meetingIds, ServiceResponseListener responseListener);
    
    void fetchMeetingSettings(OrganizerToken authToken, ServiceResponseListener responseListener);

    void startMeeting(OrganizerToken authToken, String meetingId, ServiceResponseListener responseListener);

    void endMeeting(OrganizerToken authToken, String meetingId, ServiceResponseListener responseListener);

    void joinMeeting(OrganizerToken authToken, String meetingId, ServiceResponseListener responseListener);
}
