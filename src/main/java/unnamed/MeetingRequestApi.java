package unnamed;

import java.util.List;

/**
 * Every call answers through its listener with a response code and optional payload.
 */
public interface MeetingRequestApi {
    void fetchMeeting(WebinarRegistration webinarRegistration, ServiceResponseListener responseListener);
    void fetchMeetingForUser(OrganizerToken authToken, WebinarRegistration webinarRegistration, ServiceResponseListener responseListener);
    /**
     * Schedules a new meeting. Times are ISO strings; the toll and toll-free countries are JSON
     * arrays of country codes.
     */
    void updateMeeting(OrganizerToken authToken, String subject, String startTime, String endTime,
                                 String audioType, String customMessage, List<String> tollCountries,
                                 List<String> tollFreeCountries, ServiceResponseListener responseListener);

    /**
     * Takes the same fields as updateMeeting, plus the id of the meeting to change.
     */
    void createMeeting(OrganizerToken authToken, String meetingId, String subject, String startTime,
                                 String endTime, String audioType, String customMessage, List<String> tollCountries,
                                 List<String> tollFreeCountries, ServiceResponseListener responseListener);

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
