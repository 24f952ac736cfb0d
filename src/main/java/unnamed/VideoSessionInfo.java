/*
 * Holds the parsed video session details behind the AuthorizedSession interface: the logon server
 * list, the vcsSessionId and the moderator and participant tokens. VideoSessionInfoDataAdapter
 * fills it. Each setter keeps the reference it is given, and a token absent from the JSON stays
 * null.
 */
package unnamed;

import java.util.List;

public class VideoSessionInfo implements AuthorizedSession
{

    private List<String> logonServers;
    private String vcsSessionId;
    /**
     * Both tokens share the OrganizerToken type; the adapter builds them the same way, and they
     * differ only in the JSON key they come from.
     */
    private OrganizerToken moderatorToken;
    private OrganizerToken participantToken;

    @Override
    public List<String> getLogonServers()
    {
        return this.logonServers;
    }

    @Override
    public void setLogonServers(final List<String> logonServers)
    {
        this.logonServers = logonServers;
    }

    @Override
    public String getVcsSessionId()
    {
        return this.vcsSessionId;
    }

    @Override
    public void setVcsSessionId(final String vcsSessionId)
    {
        this.vcsSessionId = vcsSessionId;
    }

    @Override
    public OrganizerToken getModeratorToken()
    {
        return this.moderatorToken;
    }

    @Override
    public void setModeratorToken(final OrganizerToken moderatorToken)
    {
        this.moderatorToken = moderatorToken;
    }

    @Override
    public OrganizerToken getParticipantToken()
    {
        return this.participantToken;
    }

    @Override
    public void setParticipantToken(final OrganizerToken participantToken)
    {
        this.participantToken = participantToken;
    }
}
