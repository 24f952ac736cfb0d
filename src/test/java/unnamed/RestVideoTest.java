package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

/** A meeting's video session created and removed through VideoService. */
public class RestVideoTest extends RestTestBase {
    @Test
    public void videoSessionIsCreatedAndRemoved() throws Exception {
        OrganizerToken token = signIn(organizer.email, PASSWORD);
        DeviceApi videoService = VideoService.getInstance();
        Answers answers = new Answers();

        videoService.registerDevice("100000001", new BasicAuthToken(), "mod-key", "part-key", 4, "127.0.0.1",
                new HashMap<String, String>(), answers);
        assertEquals(0, answers.next()[0]);

        videoService.registerDevice("100000001", token, "mod-key", "part-key", 4, "127.0.0.1",
                new HashMap<String, String>(), answers);
        Object[] answer = answers.next();
        assertEquals(1, answer[0]);
        AuthorizedSession video = (AuthorizedSession) answer[1];
        assertEquals("127.0.0.1:" + MEETING_PORT, video.getLogonServers().get(0));

        videoService.removeDevice("100000001", new VcsModeratorAuth("someone-else"), video.getVcsSessionId(), answers);
        assertEquals(0, answers.next()[0]);
        videoService.removeDevice("100000001", video.getModeratorToken(), video.getVcsSessionId(), answers);
        assertEquals(1, answers.next()[0]);
    }
}
