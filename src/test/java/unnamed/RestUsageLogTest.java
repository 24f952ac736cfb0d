/*
 * Posts one usage log with a manual join method and a calendar count of two through the
 * SessionLogger singleton, then checks the answer it reports and the one log the test services
 * received.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A usage log posted through SessionLogger. */
public class RestUsageLogTest extends RestTestBase {
    @Test
    public void usageLogIsPosted() throws Exception {
        Answers answers = new Answers();
        SessionLogger.getInstance().postLog(new SessionLogger.SessionLogParams()
                .joinMethod(SessionLogger.SessionLogParams.JoinMethod.manual).calendarCount(2).build(), answers);
        assertEquals(1, answers.next()[0]);
        assertEquals(1, services.logs.size());
        // The manual join method reaches the posted JSON as its constant's name, under
        // sc_joinMethod in the first entry.
        assertEquals("manual", services.logs.get(0).getJSONArray("entries").getJSONObject(0).getString("sc_joinMethod"));
    }
}
