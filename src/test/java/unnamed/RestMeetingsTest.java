package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.WebServices;

/** The organizer's meetings through MeetingServiceImpl: list, settings, schedule, edit, delete, start, end. */
public class RestMeetingsTest extends RestTestBase {
    private final MeetingServiceImpl meetingService = MeetingServiceImpl.getInstance();
    private final Answers answers = new Answers();

    @Test
    public void myMeetingsAndSettingsAreListed() throws Exception {
        services.addMeeting(organizer, "Weekly sync", "2030-01-07T09:00:00Z", "2030-01-07T10:00:00Z");
        organizer.settings.put("audio", new JSONObject().put("defaultTollCountries", new JSONArray().put("DE")));
        OrganizerToken token = signIn(organizer.email, PASSWORD);

        meetingService.fetchMeetingList(token, answers);
        Object[] answer = answers.next();
        assertEquals(1, answer[0]);
        List<?> meetings = (List<?>) answer[1];
        assertEquals(1, meetings.size());
        SessionSettings meeting = ((MeetingListItem) meetings.get(0)).getMeetingInfo();
        assertEquals("Weekly sync", meeting.getSubject());
        assertFalse(meeting.getInSession());

        meetingService.fetchMeetingSettings(token, answers);
        answer = answers.next();
        assertEquals(1, answer[0]);
        assertEquals(Arrays.asList("DE"), ((OrganizerSettingsInfo) answer[1]).getDefaultTollCountries());
    }

    @Test
    public void listWithoutValidTokenIsRefused() throws Exception {
        meetingService.fetchMeetingList(new UserOrganizerAuth(new DelegationAuthToken("stale", false)), answers);
        assertEquals(0, answers.next()[0]);
    }

    @Test
    public void meetingIsScheduledEditedAndDeleted() throws Exception {
        OrganizerToken token = signIn(organizer.email, PASSWORD);
        meetingService.updateMeeting(token, "Plan", "2030-02-01T09:00:00Z", "2030-02-01T10:00:00Z",
                "voip", null, null, null, answers);
        assertEquals(1, answers.next()[0]);
        meetingService.fetchMeetingList(token, answers);
        SessionSettings planned = ((MeetingListItem) ((List<?>) answers.next()[1]).get(0)).getMeetingInfo();
        String id = planned.getMeetingId().toString();

        meetingService.createMeeting(token, id, "Plan B", "2030-02-02T09:00:00Z", "2030-02-02T11:00:00Z",
                "voip", null, null, null, answers);
        assertEquals(1, answers.next()[0]);
        assertEquals("Plan B", services.getMeeting(Long.parseLong(id)).details.getString("subject"));

        meetingService.deleteMeeting(token, id, answers);
        assertEquals(1, answers.next()[0]);
        assertNull(services.getMeeting(Long.parseLong(id)));
        meetingService.deleteMeeting(token, id, answers);
        assertEquals(3, answers.next()[0]);
    }

    @Test
    public void meetingEndingBeforeItStartsIsRefused() throws Exception {
        OrganizerToken token = signIn(organizer.email, PASSWORD);
        meetingService.updateMeeting(token, "Backwards", "2030-02-01T10:00:00Z", "2030-02-01T09:00:00Z",
                "voip", null, null, null, answers);
        assertEquals(25, answers.next()[0]);
    }

    @Test
    public void myMeetingIsStartedAndEnded() throws Exception {
        WebServices.Meeting meeting = services.addMeeting(organizer, "Kickoff", "2030-03-01T09:00:00Z", "2030-03-01T10:00:00Z");
        String id = Long.toString(meeting.id);
        OrganizerToken token = signIn(organizer.email, PASSWORD);

        meetingService.startMeeting(token, id, answers);
        Object[] answer = answers.next();
        assertEquals(1, answer[0]);
        SessionInfo session = (SessionInfo) answer[1];
        assertEquals("127.0.0.1", session.getServerIP());
        assertEquals(MEETING_PORT, session.getServerPort());
        assertTrue(meeting.session != null);
        meetingService.startMeeting(token, id, answers);
        assertEquals(5, answers.next()[0]);

        meetingService.endMeeting(token, id, answers);
        assertEquals(1, answers.next()[0]);
        assertNull(meeting.session);
        meetingService.endMeeting(token, id, answers);
        assertEquals(3, answers.next()[0]);
    }
}
