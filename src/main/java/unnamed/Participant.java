package unnamed;

/**
 * Participant is a value object that represents a meeting participant.  It contains methods to query privileges and get/set participant
 * IDs, names, and other attributes.
 */
public class Participant implements Comparable
{
	private int id;
	private Role role = Role.eUninitialized;
	private boolean presenter;
	private boolean me;
	private MuteState muteState;

	private PresenceState presence = PresenceState.eUninitialized;
	private String name = "";
	private String email = "";
	private Capabilities permissions = new Capabilities();

	private boolean chatAllowed = true;
	private boolean attendeeListAllowed = true;

	private int voipConnectionId = 0;
	private int pstnConnectionId = 0;

	private ConnectionMode connectionMode = ConnectionMode.eModeNone;

	
	
	public static enum Role
	{
		eOrganizer,
		ePanelist,
		eAttendee,
		eUninitialized
	}
	
	public static enum PresenceState
	{
		eActive,
		eIdle,
		eGone,
		eUninitialized
	}
	
	public static enum ConnectionMode
	{
		eModeNone,
		eModeVoip,
		eModePstnWaiting,
		eModePstn,
	}
	
	public static enum MuteState
	{
		eUnmuted,
		eSelf,
		eForced
	}
	
	public int getId()
	{
		return id;
	}

	public void setId(final int id)
	{
		this.id = id;
	}
	
	/**
	 * gets the user's role
	 * @return the role
	 */
	
	public Role getRole()
	{
		return role;
	}

	/**
	 * sets the user's role
	 * @param role role name ("ORGANIZER", "PANELIST" or "ATTENDEE")
	 */
	
	public void setRole(final String role)
	{
		if ("ORGANIZER".equals(role))
		{
			this.role = Role.eOrganizer;
			this.chatAllowed = true;
		}
		else if ("PANELIST".equals(role))
		{
			this.role = Role.ePanelist;
		}
		else if ("ATTENDEE".equals(role))
		{
			this.role = Role.eAttendee;
		}
		else
		{
			this.role = Role.eUninitialized;
		}
	}
	
	/** gets the user's presence state */
	public PresenceState getPresence()
	{
		return presence;
	}

	/** sets the user's presence state */
	public void setPresence(final ParticipantState state)
	{
		if (ParticipantState.ACTIVE.equals(state))
		{
			this.presence = PresenceState.eActive;
		}
		else if (ParticipantState.IDLE.equals(state))
		{
			this.presence = PresenceState.eIdle;
		}
		else if (ParticipantState.GONE.equals(state))
		{
			this.presence = PresenceState.eGone;
		}
		else
		{
			this.presence = PresenceState.eUninitialized;
		}
	}

	/** gets the user's display name */
	public String getName()
	{
		return name;
	}

	/** sets the user's display name */
	public void setName(final String name)
	{
		this.name = name;
	}

	/** gets the user's email address */
	public String getEmail()
	{
		return email;
	}

	/** sets the user's email address */
	public void setEmail(final String email)
	{
		this.email = email;
	}

	/** is user a presenter */
	public boolean isPresenter()
	{
		return presenter;
	}

	/**
	 * is user an organizer
	 * @return boolean isOrganizer
	*/
	public boolean isOrganizer()
	{
		return role != null && role == Role.eOrganizer;
	}
	
	/** set/remove  user as presenter */
	public void setPresenter(final boolean isPresenter)
	{
		this.presenter = isPresenter;
	}

	/** is user the opening user */
	public boolean isMe()
	{
		return me;
	}

	/** set self */
	public void setMe(final boolean isMe)
	{
		this.me = isMe;
	}

	/**
	 * gets the user's permission flags
	 *
	 * @return permission flags
	 */
	public Capabilities getPermissions()
	{
		return permissions;
	}

	/**
	 * Can be organizer
	 * @return boolean allowed
	 */
	public boolean canBeOrganizer()
	{
		return permissions.supportsOrganizer();
	}

	/**
	 * Can be presenter
	 * @return boolean allowed
	 */
	public boolean canBePresenter()
	{
		return permissions.supportsPresenter();
	}

	/**
	 * can send chat messages
	 *
	 * @return boolean allowed
	 */
	public boolean isChatAllowed()
	{
		return (permissions.supportsChat() && chatAllowed);
	}

	public void setChatAllowed(final boolean chatAllowed)
	{
		this.chatAllowed = chatAllowed;
	}

	/**
	 * is attendee list visible
	 * @return boolean isVisible
	 */
	public boolean isAttendeeListVisible()
	{
		return (permissions.supportsViewAL() && attendeeListAllowed);
	}

	public void setAttendeeListAllowed(final boolean viewAttendeeListAllowed)
	{
		this.attendeeListAllowed = viewAttendeeListAllowed;
	}

	@Override
	public boolean equals(final Object o)
	{
		return o != null && o instanceof Participant && id == ((Participant)o).getId();
	}

	@Override
	public int hashCode()
	{
		return id;
	}

	@Override
	public String toString()
	{
		return String.valueOf(id) + " " + name + " " + email + " " + presence + " " + role + " " + presenter + " " + me;
	}

	public int getVoipConnectionId()
	{
		return voipConnectionId;
	}

	public void setVoipConnectionId(final int voipConnectionId)
	{
		this.voipConnectionId = voipConnectionId;
	}

	public int getPstnConnectionId()
	{
		return pstnConnectionId;
	}

	public void setPstnConnectionId(final int pstnConnectionId)
	{
		this.pstnConnectionId = pstnConnectionId;
	}

	public ConnectionMode getConnectionMode()
	{
		return connectionMode;
	}

	public void setConnectionMode(final int connectionType)
	{
		switch (connectionType)
		{
			case 1:
				connectionMode = ConnectionMode.eModeVoip;
			break;
			case 2:
				connectionMode = ConnectionMode.eModePstnWaiting;
			break;
			case 3:
				connectionMode = ConnectionMode.eModePstn;
			break;
			default:
				connectionMode = ConnectionMode.eModeNone;
			break;
		}
	}

	public void setMuteState(final MuteState muteState)
	{
		this.muteState = muteState;
	}

	public MuteState getMuteState()
	{
		return muteState;
	}

	@Override
	public int compareTo(final Object o)
	{
		int compareResult = 0;  // they are the same
		if (o != null && o instanceof Participant)
		{
			final Participant obj = (Participant) o;
			final int thisScore = getRoleScore(), otherScore = obj.getRoleScore();
			if (thisScore == otherScore)
			{
				compareResult = name.toLowerCase().compareTo(obj.getName().toLowerCase());
			}
			else
			{
				// reversed so that higher scores sort first
				compareResult = otherScore - thisScore;
			}
		}
		return compareResult;
	}

	private int getRoleScore()
	{
		int score = 0;

		if (role.equals(Role.eOrganizer))
		{
			score += 2;
		}

		if (presenter)
		{
			score += 1;
		}

		return score;
	}
}
