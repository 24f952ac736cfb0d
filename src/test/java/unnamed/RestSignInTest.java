/*
 * Checks UserAuthenticator against the services for a hard-locked account and for a legacy
 * organizer, whose token is then verified twice.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Through UserAuthenticator: a hard-locked account, and a legacy organizer signing in and out (verifyAuthToken). */
public class RestSignInTest extends RestTestBase {
    @Test
    public void lockedAccountIsReported() throws Exception {
        organizer.lock = "LOCKOUT_HARD";
        OrganizerToken token = signIn(organizer.email, PASSWORD);
        // The hard lock comes back as a token whose expiresIn is 2.
        assertEquals(2, token.getExpiresIn());
    }

    @Test
    public void legacyOrganizerSignsInAndOut() throws Exception {
        organizer.legacy = true;
        OrganizerToken token = signIn(organizer.email, PASSWORD);
        assertTrue(token.isExpired());

        Answers answers = new Answers();
        new UserAuthenticator().verifyAuthToken(token, answers);
        // Verifying the same token twice gives code 1 the first time and code 2 the second.
        assertEquals(1, answers.next()[0]);
        new UserAuthenticator().verifyAuthToken(token, answers);
        assertEquals(2, answers.next()[0]);
    }
}
