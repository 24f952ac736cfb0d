package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import standin.WebServices;

/** A webinar and its registrant looked up through WebinarService. */
public class RestWebinarTest extends RestTestBase {
    @Test
    public void webinarAndRegistrantAreLookedUp() throws Exception {
        Date start = new Date(System.currentTimeMillis() + 3600000L);
        WebServices.Webinar webinar = services.addWebinar("Ann Lee", "Product tour", start,
                new Date(start.getTime() + 3600000L));
        services.addRegistrant(webinar, "Bo", "Chen", "bo.chen@example.com", "APPROVED");
        SessionRequestApi2 webinarService = WebinarService.getInstance();
        Answers answers = new Answers();

        webinarService.loadSession(Long.toString(webinar.id), answers);
        Object[] answer = answers.next();
        assertEquals(1, answer[0]);
        WebinarInfo info = (WebinarInfo) answer[1];
        assertEquals("Product tour", info.getSubject());
        assertEquals(webinar.key, info.getWebinarKey());

        webinarService.deleteSession(webinar.key, "bo.chen@example.com", answers);
        answer = answers.next();
        assertEquals(1, answer[0]);
        assertEquals("APPROVED", ((Registrant) answer[1]).getStatus());

        webinarService.deleteSession(webinar.key, "nobody@example.com", answers);
        assertEquals(15, answers.next()[0]);
    }
}
