/*
 * Turns a video session JSON object into a VideoSessionInfo that getVideoSessionInfo returns after
 * parse. It accepts two spellings for the session id and for the logon server list, and one
 * spelling of each must be present. The two tokens are optional. Any failure is logged and
 * reported as IOException.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapts the JSONObject to a domain object.
 */
public class VideoSessionInfoDataAdapter
{

    /**
     * Replaced on each parse, null before the first one, and left partly filled after a failed
     * parse.
     */
    AuthorizedSession videoSessionInfo;

    public void parse(final JSONObject json) throws IOException
    {
        try
        {
            this.videoSessionInfo = new VideoSessionInfo();

            // sessionId is preferred; without it VCSSessionId must exist, or getString throws and
            // parse fails.
            if (json.has("sessionId"))
            {
                this.videoSessionInfo.setVcsSessionId(json.getString("sessionId"));
            }
            else
            {
                this.videoSessionInfo.setVcsSessionId(json.getString("VCSSessionId"));
            }

            final JSONArray logonServerArray;

            if (json.has("logonServers"))
            {
                logonServerArray = json.getJSONArray("logonServers");
            }
            else
            {
                logonServerArray = json.getJSONArray("LogonServers");
            }

            // Server order is kept, and an empty array gives an empty list, which parse accepts.
            final int length = logonServerArray.length();
            final List<String> logonServerList = new ArrayList<>(length);

            for (int index = 0; index < length; index++)
            {
                logonServerList.add(logonServerArray.getString(index));
            }

            this.videoSessionInfo.setLogonServers(logonServerList);
            if (json.has("moderatorToken"))
            {
                this.videoSessionInfo.setModeratorToken(toAuthToken(json.getString("moderatorToken")));
            }
            if (json.has("participantToken"))
            {
                this.videoSessionInfo.setParticipantToken(toAuthToken(json.getString("participantToken")));
            }
        }
        catch (final Exception e)
        {
            Logger2.error("Could not construct Video Session object", e);

            throw new IOException("Could not construct Domain objects");
        }
    }

    public AuthorizedSession getVideoSessionInfo()
    {
        return this.videoSessionInfo;
    }

    /**
     * Wraps a raw token string in a BasicAuthToken marked not legacy, with status code 0.
     */
    private OrganizerToken toAuthToken(final String token)
    {
        final BasicAuthToken authToken = new BasicAuthToken();

        authToken.setToken(token);
        authToken.setLegacy(false);
        authToken.setStatusCode(0);
        return authToken;
    }

}
