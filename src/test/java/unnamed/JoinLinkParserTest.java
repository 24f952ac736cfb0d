/*
 * Checks MeetingUrlParser on sample links. A join link on a known host gives the id, the decoded
 * name and email, and the attendee role. An ojoin path gives the organizer role. A link on another
 * host, or one with a short id, is refused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The join-link rules that joining from a link rests on: host, role, id and parameters. */
@RunWith(RobolectricTestRunner.class)
public class JoinLinkParserTest {
    @Test
    public void linksOfTheMeetingHostsParseAndOthersAreRefused() {
        MeetingUrlParser parser = new MeetingUrlParser();
        assertTrue(parser.parseUrl("https://conference-a.example/join/123456789?name=Ann%20Lee&email=ann%40example.com"));
        assertEquals("123456789", parser.getMeetingId());
        assertEquals("Ann Lee", parser.getName());
        assertEquals("ann@example.com", parser.getEmail());
        assertEquals(UserRoleController.UserRole.ATTENDEE, parser.getRole());

        assertTrue(parser.parseUrl("https://www.meetingservice.example/ojoin/123456789"));
        assertEquals(UserRoleController.UserRole.ORGANIZER, parser.getRole());

        assertFalse(parser.parseUrl("https://elsewhere.example/join/123456789"));
        // The same host and path fail with the five-digit id "12345", where the nine-digit
        // "123456789" passed above.
        assertFalse(parser.parseUrl("https://conference-a.example/join/12345"));
    }
}
