package unnamed;

import java.util.Hashtable;

import unnamed.ChatMessage.ChatRecipientGroup;

public interface ChatService {
	public interface ChatPortListener {
		/**
		 * @param senderId the ParticipantID of the message sender
		 */
		public void onPortMessage(int senderId, String port, DataContainer dataContainer);
	}
	public interface ParticipantListener {
		/**
		 * Called when a chat permission is changed for an individual participation
		 * @param participant {@link Participant}
		 * @param enabled is chat permission enabled for the given participant
		 */
		 void onParticipantChatChanged(Participant participant, boolean enabled);

		/**
		 * Called when a chat permission is changed for all participations in the session
		 * @param enabled is chat permission enabled for this participation
		 */
		 void onAllChatChanged(boolean enabled);
	}
	
	/**
	 * Fixed two-way mapping between channels 20 to 23 and the four group recipients. Private has
	 * no channel.
	 */
	class ChatChannelMapping {

		// channel assignments
		public static int EVERYONE_CHANNEL = 20;
		public static int ORGANIZERS_CHANNEL = 21;
		public static int PRESENTER_CHANNEL = 22;
		public static int PANELISTS_CHANNEL = 23;
		static Hashtable<Integer, ChatRecipientGroup> channelToRecipient;
		static Hashtable<ChatRecipientGroup, Integer> recipientToChannel;

		static {
			// initialzie 1:1 tables
			channelToRecipient = new Hashtable<Integer, ChatRecipientGroup>();
			recipientToChannel = new Hashtable<ChatRecipientGroup, Integer>();

			// populate channel to recipient mapping
			channelToRecipient.put(EVERYONE_CHANNEL, ChatRecipientGroup.Everyone);
			channelToRecipient.put(ORGANIZERS_CHANNEL, ChatRecipientGroup.Organizers);
			channelToRecipient.put(PRESENTER_CHANNEL, ChatRecipientGroup.Presenter);
			channelToRecipient.put(PANELISTS_CHANNEL, ChatRecipientGroup.Panelists);

			// populate recipient to channel mapping
			recipientToChannel.put(ChatRecipientGroup.Everyone, EVERYONE_CHANNEL);
			recipientToChannel.put(ChatRecipientGroup.Organizers, ORGANIZERS_CHANNEL);
			recipientToChannel.put(ChatRecipientGroup.Presenter, PRESENTER_CHANNEL);
			recipientToChannel.put(ChatRecipientGroup.Panelists, PANELISTS_CHANNEL);
		}

		/**
		 * Unknown channel numbers fall back to Everyone. For example, 24 gives Everyone.
		 */
		static ChatRecipientGroup recipientForChannel(int channelNumber) {
			ChatRecipientGroup recipient = channelToRecipient.get(channelNumber);
			if (recipient == null) {
				recipient = ChatRecipientGroup.Everyone;
			}
			return (recipient);
		}

		/**
		 * Groups without a channel, such as Private, fall back to 20, the Everyone channel.
		 */
		static int channelForRecipient(ChatRecipientGroup recipient) {
			Integer channelNumber = recipientToChannel.get(recipient);
			return (channelNumber != null ? channelNumber : EVERYONE_CHANNEL);
		}
	}
	
	/**
	 * Adds a listener to receive RMP port message data containers.
	 */
	void addChatListener(ChatPortListener l);
	void addParticipantListener(ParticipantListener l);
	void removeParticipantListener(ParticipantListener l);

	void sendChatMessage(ChatMessage message);
	void sendPortMessage(int recipientId, String port, DataContainer dataContainer);

	void start();
	void stop();
}
