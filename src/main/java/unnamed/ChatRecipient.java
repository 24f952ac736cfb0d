package unnamed;

/**
 * One entry of the chat recipient list: a group (everyone, organizers, panelists) or a single
 * participant. Groups sort first in group order, then participants in Participant order.
 */
public class ChatRecipient implements Comparable<ChatRecipient> {

	public static final ChatRecipient EVERYONE = new ChatRecipient(ChatMessage.ChatRecipientGroup.Everyone);
	public static final ChatRecipient ORGANIZERS = new ChatRecipient(ChatMessage.ChatRecipientGroup.Organizers);
	public static final ChatRecipient PANELISTS = new ChatRecipient(ChatMessage.ChatRecipientGroup.Panelists);

	private final Participant participant;
	private final ChatMessage.ChatRecipientGroup group;

	public ChatRecipient(Participant participant) {
		this.participant = participant;
		this.group = null;
	}

	private ChatRecipient(ChatMessage.ChatRecipientGroup group) {
		this.participant = null;
		this.group = group;
	}

	/**
	 * Null for a group.
	 */
	public Participant getParticipant() {
		return participant;
	}

	/**
	 * Null for a single participant.
	 */
	public ChatMessage.ChatRecipientGroup getGroup() {
		return group;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ChatRecipient)) {
			return false;
		}
		ChatRecipient other = (ChatRecipient) o;
		return group != null ? group == other.group : participant.equals(other.participant);
	}

	@Override
	public int hashCode() {
		return group != null ? group.hashCode() : participant.getId();
	}

	@Override
	public int compareTo(ChatRecipient other) {
		if (group != null || other.group != null) {
			if (group == null) {
				return 1;
			}
			return other.group == null ? -1 : group.getGroupId() - other.group.getGroupId();
		}
		return participant.compareTo(other.participant);
	}
}
