/*
 * Holds one session's join data as plain fields behind the SessionInfo accessors, with no
 * validation, copying or locking. Except for the port, each setter stores its argument as given
 * and each getter returns the field. The server port is the only conversion: setServerPort parses
 * text into an Integer and getServerPort unboxes it. Fields start as null, except presenterId and
 * groupFlags, which start at 0.
 */
package unnamed;

import java.util.List;

/**
 * Filled by SessionInfoDataAdapter. roleToken and the lists are stored by reference as passed in.
 */
public class SessionInfoImpl implements SessionInfo {
	private String sessionId;
	private Long sessionKey;
	private String sessionSecret;
	private String attendeeRoleToken;
	/**
	 * authToken and userId are public, so they can change without going through their setters.
	 */
	public  String authToken;
	private Integer commProtocolVersion;
	private Integer nativeEPVersion;
	private List<StripeMember> stripeMembers;
	private OrganizerToken delegationToken;

    private String serverIP;
    /**
     * This is boxed so it can stay null until setServerPort runs, which is why getServerPort can
     * fail when it unboxes.
     */
    private Integer serverPort;
    
    // 0 (no presenter) until the server reports one (group type 5, MCSConnector).
    private Integer presenterId = 0;
    private Integer participantId;
    
    private Integer role;
    private byte[] roleToken;
	
    private String organizerToken;

	private Boolean nativeEP;
	private String amid;

	public String userId;

	private Boolean linkSec;

	/**
	 * This is a primitive, so it reads 0 until setGroupFlags is called, while the boxed fields
	 * read null.
	 */
	private int groupFlags;
	private String trackingId;

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public Long getSessionKey() {
		return sessionKey;
	}

	@Override
	public void setSessionKey(Long sessionKey) {
		this.sessionKey = sessionKey;
	}

	@Override
	public String getSessionSecret() {
		return sessionSecret;
	}

	@Override
	public void setSessionSecret(String sessionSecret) {
		this.sessionSecret = sessionSecret;
	}

	@Override
	public String getAttendeeRoleToken() {
		return attendeeRoleToken;
	}

	@Override
	public void setAttendeeRoleToken(String attendeeRoleToken) {
		this.attendeeRoleToken = attendeeRoleToken;
	}

	@Override
	public Integer getNativeEPVersion() {
		return nativeEPVersion;
	}

	@Override
	public void setNativeEPVersion(Integer nativeEPVersion) {
		this.nativeEPVersion = nativeEPVersion;
	}

	@Override
	public List<StripeMember> getStripeMembers() {
		return stripeMembers;
	}

	@Override
	public void setStripeMembers(List<StripeMember> stripeMembers) {
		this.stripeMembers = stripeMembers;
	}

    @Override
    public OrganizerToken getDelegationToken() {
		return delegationToken;
	}

	@Override
	public void setDelegationToken(OrganizerToken delegationToken) {
		this.delegationToken = delegationToken;
	}

    @Override
    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;        
    }

    @Override
    public String getServerIP() {
        return serverIP;        
    }
    
    /**
     * Throws NumberFormatException for a port that is not numeric, such as "8200x". "8200" stores
     * 8200.
     */
    @Override
    public void setServerPort(String serverPort) {
        // Integer.parseInt also throws NumberFormatException on null, on an empty string and on
        // values outside the int range, such as "4294967296".
        this.serverPort = Integer.parseInt(serverPort);
    }

    /**
     * Unboxes the stored Integer, so calling this before setServerPort throws
     * NullPointerException.
     */
    @Override
    public int getServerPort() {
        return serverPort;
    }


	@Override
	public void setPresenterId(Integer presenterID) {
		// Passing null replaces the default 0, and getPresenterId then returns null.
		this.presenterId = presenterID;
	}
	@Override
	public Integer getPresenterId() {
		return presenterId;
	}


	@Override
	public Integer getParticipantId() {
		return participantId;
	}

	@Override
	public void setParticipantId (Integer participantId) {
		this.participantId = participantId;
	}
	@Override
	public Integer getRole() {
		return role;
	}

	/**
	 * SessionInfoDataAdapter sets 0 when it decodes the attendee token and 2 when it decodes the
	 * organizer token.
	 */
	@Override
	public void setRole(Integer role) {
		this.role = role;
	}
	
	@Override
	public byte[] getRoleToken() {
		return roleToken;
	}

	@Override
	public void setRoleToken(byte[] roleToken) {
		// The caller's array is kept, so later writes to it show through getRoleToken.
		this.roleToken = roleToken;
	}

	@Override
	public String getAuthToken()
	{
	    return authToken;
	}
	@Override
	public void setAuthToken(String authToken)
	{
	    this.authToken = authToken;
	}

    @Override
    public String getUserId() {
        return userId;
    }
    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

	@Override
	public void setNativeEP(Boolean bNativeEP)
	{
	    // null is stored as given, so the flag has three states: true, false or unset.
	    nativeEP = bNativeEP;
	}

	@Override
	public String getAmid()
	{
	    return amid;
	}

	@Override
	public void setAmid(String amid)
	{
	    this.amid = amid;
	}

    @Override
    public void setLinkSec(Boolean linkSecParam) {
       // Like nativeEP, this keeps null as given.
       linkSec = linkSecParam;
        
    }

    @Override
    public Integer getCommProtocolVersion() {
        return commProtocolVersion;
    }

    @Override
    public void setCommProtocolVersion(Integer commProtocolVersion) {
        this.commProtocolVersion = commProtocolVersion;
    }

    @Override
    public void setOrganizerToken(String organizerToken) {
        this.organizerToken = organizerToken;
    }
    
    @Override
    public String getOrganizerToken() {
        return organizerToken;
    }

    @Override
    public int getGroupFlags() {
        return groupFlags;
    }

    @Override
    public void setGroupFlags(int groupFlags) {
        this.groupFlags = groupFlags;
    }

    @Override
    public String getTrackingId() {
        return trackingId;
    }

    @Override
    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }
}
