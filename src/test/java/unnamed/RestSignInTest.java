package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Organizer sign-in through UserAuthenticator, and sign-out through verifyAuthToken. */
public class RestSignInTest extends RestTestBase {
    @Test
    public void organizerSignsIn() throws Exception {
        Answers answers = new Answers();
        new UserAuthenticator().authenticate(organizer.email, PASSWORD, answers);
        Object[] answer = answers.next();
        assertEquals(1, answer[0]);
        OrganizerToken token = (OrganizerToken) answer[1];
        assertFalse(token.isExpired());
        assertEquals(0, token.getExpiresIn());
        assertTrue(token.getToken().length() > 0);

        // what the app stores is read back as the same token
        BasicAuthToken stored = new BasicAuthToken();
        stored.setToken(token.getRefreshToken());
        assertEquals(token.getToken(), stored.getToken());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Answers answers = new Answers();
        new UserAuthenticator().authenticate(organizer.email, "guess", answers);
        Object[] answer = answers.next();
        assertEquals(0, answer[0]);
        assertNull(answer[1]);
    }

    @Test
    public void lockedAccountIsReported() throws Exception {
        organizer.lock = "LOCKOUT_HARD";
        OrganizerToken token = signIn(organizer.email, PASSWORD);
        assertEquals(2, token.getExpiresIn());
    }

    @Test
    public void legacyOrganizerSignsInAndOut() throws Exception {
        organizer.legacy = true;
        OrganizerToken token = signIn(organizer.email, PASSWORD);
        assertTrue(token.isExpired());

        Answers answers = new Answers();
        new UserAuthenticator().verifyAuthToken(token, answers);
        assertEquals(1, answers.next()[0]);
        new UserAuthenticator().verifyAuthToken(token, answers);
        assertEquals(2, answers.next()[0]);
    }
}
