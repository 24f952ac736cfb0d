/*
 * Declares the get/set pairs that carry one joined session's data: ids, keys, server address,
 * role, tokens and protocol versions. SessionInfoImpl backs them with plain fields. All getters
 * but getServerPort and getGroupFlags return reference types, so those values can be null.
 */
package unnamed;

import java.util.List;

/**
 * The session a join opens: the meeting server, role, tokens and keys, as the join and session services hand them on.
 */
public interface SessionInfo {
    String getSessionId();
    void setSessionId(String sessionId);
    Long getSessionKey();
    void setSessionKey(Long sessionKey);
    String getSessionSecret();
    void setSessionSecret(String sessionSecret);
    String getAttendeeRoleToken();
    void setAttendeeRoleToken(String attendeeRoleToken);
    Integer getNativeEPVersion();
    void setNativeEPVersion(Integer nativeEPVersion);
    List<StripeMember> getStripeMembers();
    void setStripeMembers(List<StripeMember> stripeMembers);
    OrganizerToken getDelegationToken();
    void setDelegationToken(OrganizerToken delegationToken);
    void setServerIP(String serverIP);
    String getServerIP();
    /**
     * The port goes in as text but comes out as an int, so each implementation must parse it when
     * it is set.
     */
    void setServerPort(String serverPort);
    int getServerPort();
    void setPresenterId(Integer presenterID);
    Integer getPresenterId();
    Integer getParticipantId();
    void setParticipantId(Integer participantId);
    Integer getRole();
    void setRole(Integer role);
    byte[] getRoleToken();
    void setRoleToken(byte[] roleToken);
    String getAuthToken();
    void setAuthToken(String authToken);
    String getUserId();
    void setUserId(String userId);
    void setNativeEP(Boolean bNativeEP);
    String getAmid();
    void setAmid(String amid);
    void setLinkSec(Boolean linkSecParam);
    Integer getCommProtocolVersion();
    void setCommProtocolVersion(Integer commProtocolVersion);
    void setOrganizerToken(String organizerToken);
    String getOrganizerToken();
    /**
     * This is a primitive int, so it always has a value, unlike the boxed role and version
     * getters.
     */
    int getGroupFlags();
    void setGroupFlags(int groupFlags);
    String getTrackingId();
    void setTrackingId(String trackingId);
}
