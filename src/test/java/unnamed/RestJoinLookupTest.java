package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/** Looking a meeting up to join it, through the join service the app's injector hands out. */
public class RestJoinLookupTest extends RestTestBase {
    private SessionRequestApi joinService;

    @After
    public void stopRetrying() {
        joinService.stopRetries();
    }

    @Test
    public void unknownMeetingEndsInAJoinError() throws Exception {
        joinService = RoboGuice.getBaseApplicationInjector(RuntimeEnvironment.getApplication())
                .getInstance(SessionRequestApi.class);
        WebinarSessionInfo joinSession = new WebinarSessionInfo();
        joinSession.setMeetingId("987654321");
        Answers answers = new Answers();
        joinService.join(joinSession, answers);
        // neither the broker nor the resolver knows the id: the generic join error, status 1
        assertEquals(1, answers.next()[0]);
    }
}
