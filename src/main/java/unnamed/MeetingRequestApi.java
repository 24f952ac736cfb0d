package unnamed;

import java.util.List;

/**
 * Every call answers through its listener with a response code and optional payload.
 */
public interface MeetingRequestApi {
    void joinMeeting(WebinarRegistration webinarRegistration, ServiceResponseListener responseListener);
    void joinMeetingForUser(OrganizerToken authToken, WebinarRegistration webinarRegistration, ServiceResponseListener responseListener);
    /**
     * Schedules a new meeting. Times are ISO strings; the toll and toll-free countries are JSON
     * arrays of country codes.
     */
    void scheduleMeeting(OrganizerToken authToken, String subject, String startTime, String endTime,
                                 String audioType, String customMessage, List<String> tollCountries,
                                 List<String> tollFreeCountries, ServiceResponseListener responseListener);

    /**
     * Takes the same fields as scheduleMeeting, plus the id of the meeting to change.
     */
    void updateMeeting(OrganizerToken authToken, String meetingId, String subject, String startTime,
                                 String endTime, String audioType, String customMessage, List<String> tollCountries,
                                 List<String> tollFreeCountries, ServiceResponseListener responseListener);

    /**
     * Takes the subject as a single string.
     */
    void createImpromptuMeeting(OrganizerToken authToken, String subject, ServiceResponseListener responseListener);

    void fetchMeetingList(OrganizerToken authToken, ServiceResponseListener responseListener);

    void deleteMeeting(OrganizerToken authToken, String meetingId, ServiceResponseListener responseListener);
    
    void fetchMeetingSettings(OrganizerToken authToken, ServiceResponseListener responseListener);

    void startMeeting(OrganizerToken authToken, String meetingId, ServiceResponseListener responseListener);

    void endMeeting(OrganizerToken authToken, String meetingId, ServiceResponseListener responseListener);

    void getMeeting(OrganizerToken authToken, String meetingId, ServiceResponseListener responseListener);
}
