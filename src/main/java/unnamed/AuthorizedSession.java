package unnamed;

import java.util.List;

/**
 * A video session: its id, logon servers and the moderator and participant tokens.
 */
public interface AuthorizedSession {
    List<String> getLogonServers();
    void setLogonServers(List<String> logonServers);
    String getVcsSessionId();
    void setVcsSessionId(String vcsSessionId);
    OrganizerToken getModeratorToken();
    void setModeratorToken(OrganizerToken moderatorToken);
    OrganizerToken getParticipantToken();
    void setParticipantToken(OrganizerToken participantToken);
}
