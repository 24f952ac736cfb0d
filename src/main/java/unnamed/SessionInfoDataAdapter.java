/*
 * Turns a session JSON object into a SessionInfoImpl that getSessionInfo returns, so parse must
 * run first. It accepts two spellings for several keys and requires the session id, secret and
 * version numbers. It decodes the organizer or attendee token into the role token. It takes the
 * server address, port and participant from the first connection of the first stripe member. Any
 * failure is logged and rethrown as IOException.
 */
package unnamed;

import android.util.Base64;
import android.webkit.URLUtil;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapts the JSONObject to a domain object.
 */
public class SessionInfoDataAdapter
{

    /**
     * Replaced at the start of every parse; after a failed parse it still holds the partly filled
     * object.
     */
    private SessionInfo sessionInfo;

    public void parse(final JSONObject json) throws IOException
    {
        try
        {
            this.sessionInfo = new SessionInfoImpl();
            // attendeeRoleToken wins over attendeeToken when both are present. If neither is
            // present, the failure only shows later, when an attendee token has to be decoded.
            if (json.has("attendeeRoleToken"))
            {
                this.sessionInfo.setAttendeeRoleToken(json.getString("attendeeRoleToken"));
            }
            else if (json.has("attendeeToken"))
            {
                this.sessionInfo.setAttendeeRoleToken(json.getString("attendeeToken"));
            }

            if (json.has("organizerToken"))
            {
                this.sessionInfo.setOrganizerToken(json.getString("organizerToken"));
            }

            if (json.has("delegationToken"))
            {
                this.sessionInfo.setDelegationToken(new DelegationAuthToken(json.getString("delegationToken"), false));
            }
            else if (json.has("DT"))
            {
                this.sessionInfo.setDelegationToken(new DelegationAuthToken(json.getString("DT"), false));
            }

            // These four keys are required: getString and getInt throw JSONException when one is
            // missing, and parse reports that as IOException.
            this.sessionInfo.setSessionId(json.getString("sessionId"));
            this.sessionInfo.setSessionSecret(json.getString("sessionSecret"));
            this.sessionInfo.setCommProtocolVersion(json.getInt("commProtocolVersion"));
            this.sessionInfo.setNativeEPVersion(json.getInt("nativeEPVersion"));
            // The meeting server's join takes these; without them it gets no flags (0) and no
            // tracking id.
            this.sessionInfo.setGroupFlags(json.optInt("groupFlags"));
            this.sessionInfo.setTrackingId(json.optString("trackingId", null));

            final List<StripeMember> stripeMembersList = new LinkedList<>();

            // An empty stripeMembers array leaves no member for the server lookup below, which
            // then throws and fails the parse.
            if (json.has("stripeMembers"))
            {
                final JSONArray stripeMembers = json.getJSONArray("stripeMembers");
                final int length = stripeMembers.length();

                for (int index = 0; index < length; index++)
                {
                    final StripeMember stripeMember = new StripeMember();
                    final JSONObject stripeMemberJson = stripeMembers.getJSONObject(index);
                    stripeMember.setParticipantId(stripeMemberJson.getLong("participantId"));
                    final List<NetworkConnection> networkConnectionList = new LinkedList<>();

                    final JSONArray networkConnections;

                    // servers is preferred; when it is absent, networkConnections must exist. Each
                    // connection requires ipAddress, name, dnsName and ports.
                    if (stripeMemberJson.has("servers"))
                    {
                        networkConnections = stripeMemberJson.getJSONArray("servers");
                    }
                    else
                    {
                        networkConnections = stripeMemberJson.getJSONArray("networkConnections");
                    }

                    final int networkConnectionsLength = networkConnections.length();
                    for (int connectionindx = 0; connectionindx < networkConnectionsLength; connectionindx++)
                    {
                        final NetworkConnection networkConnection = new NetworkConnection();
                        final JSONObject networkConnectionsJson = networkConnections.getJSONObject(connectionindx);
                        networkConnection.setIpAddress(networkConnectionsJson.getString("ipAddress"));
                        networkConnection.setName(networkConnectionsJson.getString("name"));
                        networkConnection.setDnsName(networkConnectionsJson.getString("dnsName"));
                        final List<Integer> portList = new LinkedList<>();
                        final JSONArray ports = networkConnectionsJson.getJSONArray("ports");
                        final int portlength = ports.length();
                        for (int portIndx = 0; portIndx < portlength; portIndx++)
                        {
                            portList.add(ports.getInt(portIndx));
                        }
                        networkConnection.setPorts(portList);

                        networkConnectionList.add(networkConnection);
                    }
                    stripeMember.setNetworkConnections(networkConnectionList);
                    stripeMembersList.add(stripeMember);
                }
                this.sessionInfo.setStripeMembers(stripeMembersList);
            }

            final byte[] buffer;

            // An organizer token selects role 2 and is decoded in place of the attendee token,
            // which selects role 0. URLUtil.decode undoes percent escapes in the token bytes
            // before the Base64 decoding.
            if (this.sessionInfo.getOrganizerToken() == null)
            {
                buffer =
                        Base64.decode(URLUtil.decode(this.sessionInfo.getAttendeeRoleToken().getBytes()), Base64.DEFAULT);
                this.sessionInfo.setRole(0);
            }
            else
            {
                buffer = Base64.decode(URLUtil.decode(this.sessionInfo.getOrganizerToken().getBytes()), Base64.DEFAULT);
                this.sessionInfo.setRole(2);
            }

            // Drop the first byte of the decoded token
            final byte[] buffer2 = new byte[buffer.length - 1];
            // Example: a token that decodes to 33 bytes yields a 32-byte role token. A token that
            // decodes to nothing makes the new array length -1, which throws
            // NegativeArraySizeException.
            System.arraycopy(buffer, 1, buffer2, 0, buffer2.length);
            this.sessionInfo.setRoleToken(buffer2);

            // The first port and address of the first stripe member are used as the server
            final StripeMember stripeMember = this.sessionInfo.getStripeMembers().get(0);
            final NetworkConnection stripeConnection = stripeMember.getNetworkConnections().get(0);
            // Only the first port is kept, and it is stored as text: ports [443, 80] give "443".
            this.sessionInfo.setServerPort(stripeConnection.getPorts().get(0).toString());
            this.sessionInfo.setServerIP(stripeConnection.getIpAddress());

            // The participant id is narrowed to int here but written in full as the user id below.
            // For example, 4294967297 gives participant id 1 and user id "4294967297".
            this.sessionInfo.setParticipantId(stripeMember.getParticipantId().intValue());

            this.sessionInfo.setAuthToken("");

            // The session id must be decimal digits within long range: "98765" gives session key
            // 98765. Anything else throws NumberFormatException and fails the parse.
            this.sessionInfo.setSessionKey(Long.parseLong(this.sessionInfo.getSessionId()));
            this.sessionInfo.setUserId(Long.toString(stripeMember.getParticipantId()));
        }
        catch (final Exception e)
        {
            Logger2.error("Could not construct SessionInfo object", e);
            throw new IOException("Could not construct Domain objects");
        }
    }

    /**
     * Returns null until parse has run.
     */
    public SessionInfo getSessionInfo()
    {
        return this.sessionInfo;
    }

}
