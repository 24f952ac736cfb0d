/*
 * Checks that MeetingServiceImpl refuses ending, starting and deleting a meeting in the wrong
 * state. The organizer signs in, and each call's response code is read from the listener in the
 * order of the calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.WebServices;

/** The organizer's meetings through MeetingServiceImpl: the refusals of a meeting not found or already running. */
public class RestMeetingsTest extends RestTestBase {
    private final MeetingServiceImpl meetingService = MeetingServiceImpl.getInstance();
    private final Answers answers = new Answers();

    @Test
    public void missingOrRunningMeetingIsRefused() throws Exception {
        WebServices.Meeting meeting = services.addMeeting(organizer, "Kickoff", "2030-03-01T09:00:00Z", "2030-03-01T10:00:00Z");
        String id = Long.toString(meeting.id);
        OrganizerToken token = signIn(organizer.email, PASSWORD);

        meetingService.endMeeting(token, id, answers);
        // Ending a meeting that is not running gives code 3.
        assertEquals(3, answers.next()[0]);
        services.setMeetingRunning(meeting, true);
        meetingService.startMeeting(token, id, answers);
        assertEquals(5, answers.next()[0]);
        meetingService.deleteMeeting(token, "987654321", answers);
        // Deleting an id that was never added gives code 3 too, the same code as ending the
        // meeting that was not running.
        assertEquals(3, answers.next()[0]);
    }
}
