package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import standin.WebServices;

/** Looking a meeting up to join it, through the join service the app's injector hands out. */
public class RestJoinLookupTest extends RestTestBase {
    private SessionRequestApi joinService;

    private int join(String meetingId) throws InterruptedException {
        joinService = RoboGuice.getBaseApplicationInjector(RuntimeEnvironment.getApplication())
                .getInstance(SessionRequestApi.class);
        WebinarSessionInfo joinSession = new WebinarSessionInfo();
        joinSession.setMeetingId(meetingId);
        Answers answers = new Answers();
        joinService.requestSession(joinSession, answers);
        return (Integer) answers.next()[0];
    }

    @After
    public void stopRetrying() {
        joinService.connect();
    }

    @Test
    public void runningMeetingPointsAtTheMeetingServer() throws Exception {
        WebServices.Meeting meeting = services.addMeeting(organizer, "Standup", "2030-01-07T09:00:00Z", "2030-01-07T09:15:00Z");
        services.setMeetingRunning(meeting, true);
        assertEquals(6, join(Long.toString(meeting.id)));
        SessionInfo session = MeetingModelImpl.getInstance().getSessionInfo();
        assertEquals("127.0.0.1", session.getServerIP());
        assertEquals(MEETING_PORT, session.getServerPort());
    }

    @Test
    public void meetingNotStartedIsToldApart() throws Exception {
        WebServices.Meeting meeting = services.addMeeting(organizer, "Later", "2030-01-07T09:00:00Z", "2030-01-07T09:15:00Z");
        assertEquals(7, join(Long.toString(meeting.id)));
    }

    @Test
    public void unknownMeetingEndsInAJoinError() throws Exception {
        // neither the broker nor the resolver knows the id: the generic join error, status 1
        assertEquals(1, join("987654321"));
    }
}
