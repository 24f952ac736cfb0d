package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChatManager implements
		MeetingStateProvider.ParticipantListener,
		MeetingStateProvider.ViewStateListener,
		ChatModel,
		ParticipantRoster.RosterListener,
		ChatService.ParticipantListener {

    private static ChatModel instance;

	private final ListenerCollection<ChatModel.ChatMessageListener> chatListeners = new ListenerCollection<ChatModel.ChatMessageListener>();
	private final ListenerCollection<ChatModel.ChatPermissionListener> permissionListeners = new ListenerCollection<ChatModel.ChatPermissionListener>();
	private final ListenerCollection<ChatModel.ChatRecipientsListener> recipientListeners = new ListenerCollection<ChatModel.ChatRecipientsListener>();

	/**
	 * Both collaborators are fetched from their singletons when this manager is constructed.
	 */
	private ParticipantRoster session = ParticipantModel.getInstance();
	private MeetingStateProvider participantManager = AttendeeListModel.getInstance();

	/**
	 * Grows until dispose; getMessages returns this same list.
	 */
	private ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
	/**
	 * Re-sorted with recipientComparator after every add or remove; this same list object is
	 * passed to listeners and returned by getRecipients.
	 */
	private ArrayList<ChatRecipient> recipients = new ArrayList<ChatRecipient>();

	private RecipientComparator recipientComparator = new RecipientComparator();

	public static synchronized ChatModel getInstance() {

		if (instance == null) {
			instance = new ChatManager();
		}

		return instance;
	}

	private ChatManager() {}

	/**
	 * Subscribes before building, so later changes rebuild the list. The default-recipient
	 * callback goes out only when the list is non-empty, and it carries the first entry after
	 * sorting.
	 */
	public void start() {
		// Event Listeners
		session.addListener(this);
		ChatManager2.getInstance().addParticipantListener(this);
		participantManager.addViewStateListener(this);
		participantManager.addParticipantListener(this);

		refreshRecipients();
		if (!recipients.isEmpty()) {
			synchronized (recipientListeners) {
				for (ChatRecipientsListener listener : recipientListeners) {
					if (listener != null) {
						listener.onDefaultRecipient(recipients.get(0));
					}
				}
			}
		}
	}

	@Override
	public synchronized void addMessage(ChatMessage m) {
		// Each non-null message listener receives the message right after it is stored.
		messages.add(m);
		for (ChatModel.ChatMessageListener listener : chatListeners) {
			if (listener != null) {
				listener.onChatMessage(m);
			}
		}
	}

	@Override
	public void onOrganizerChanged(boolean enabled) {
		// Only re-enabling is forwarded; a false value does nothing, and the recipient list is not
		// rebuilt here.
		if (enabled) {
			// If organizer has turned chat back on
			synchronized (permissionListeners) {
				for (ChatModel.ChatPermissionListener listener : permissionListeners) {
					if (listener != null) {
						listener.onChatPermissionChanged(true);
					}
				}
			}
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		refreshRecipients();
	}

	/**
	 * An organizer ignores chat being turned off, so nothing is rebuilt or sent. While me is still
	 * null, the change is handled as for a non-organizer.
	 */
	@Override
	public void onAllChatChanged(boolean enabled) {
		// Organizers are not affected when chat is turned off
		if (session.getMe() == null || !session.getMe().isOrganizer() || enabled) {
			// Update recipients list
			refreshRecipients();

			// Notify listeners
			synchronized (permissionListeners) {
				for (ChatModel.ChatPermissionListener listener : permissionListeners) {
					if (listener != null) {
						listener.onChatPermissionChanged(enabled);
					}
				}
			}
		}
	}

	@Override
	public void onParticipantChatChanged(Participant participant, boolean chatAllowed) {
		// Updates one participant instead of rebuilding the list. It is added only if both the
		// event and the participant allow chat, the attendee list is viewable and the participant
		// is visible. Otherwise it is removed, unless it is an organizer, so organizers stay
		// listed when their chat is denied.
		if (participant != null) {

			ChatRecipient recipient = new ChatRecipient(participant);

			// Add/remove individual recipient.
			if (chatAllowed && participant.isChatAllowed() && participantManager.canView() && participant.isAttendeeListVisible()) {
				addRecipient(recipient);
			} else if (!Participant.Role.eOrganizer.equals(participant.getRole())) {
				removeRecipient(recipient);
			}

			synchronized (recipientListeners) {
				for (ChatRecipientsListener listener : recipientListeners) {
					if (listener != null) {
						listener.onRecipientsChanged(recipients);
					}
				}
			}
		}
	}

	@Override
	public void onParticipantChanged(Participant participant) {
		// A null participant is rejected with IllegalArgumentException rather than ignored.
		if (participant == null) {
			throw new IllegalArgumentException("Update received on a null participant");
		}

		refreshRecipients();
	}

	/**
	 * An equal recipient is replaced at its index, so no duplicate is added. Sorting after each
	 * call means building n recipients sorts n times.
	 */
	private void addRecipient(ChatRecipient chatRecipient) {
		// Update if in the list or add to the list.
		if (recipients.contains(chatRecipient)) {
			int index = recipients.indexOf(chatRecipient);
			recipients.set(index, chatRecipient);
		} else {
			recipients.add(chatRecipient);
		}

		Collections.sort(recipients, recipientComparator);
	}

	private void removeRecipient(ChatRecipient chatRecipient) {
		// Remove from the list.
		recipients.remove(chatRecipient);

		Collections.sort(recipients, recipientComparator);
	}

	private void refreshRecipients() {
		recipients.clear();

		// Before the local participant's card arrives there is no me; it then counts as no organizer.
		Participant me = session.getMe();
		// Recipient listeners are notified after every rebuild, even when the list came out the
		// same.
		if ((me != null && me.isOrganizer()) || participantManager.canView()) {

			buildActiveRecipients();
		} else {

			buildInactiveRecipients();
		}

		synchronized (recipientListeners) {
			for (ChatRecipientsListener listener : recipientListeners) {
				if (listener != null) {
					listener.onRecipientsChanged(recipients);
				}
			}
		}
	}

	/**
	 * Excludes me and any inactive, chat-disallowed or hidden participant. For example, with
	 * panelists present and two qualifying organizers, the entries are EVERYONE, PANELISTS, each
	 * qualifying participant, and ORGANIZERS; with only one organizer, ORGANIZERS is left out.
	 */
	private void buildActiveRecipients() {
		recipients.clear();

		addRecipient(ChatRecipient.EVERYONE); // Add everyone recipient

		int panelistCount = session.getPanelistCount();

		// The panelists group entry is added only when the panelist count is not zero.
		if (panelistCount != 0) {
			// Add panelist group recipient
			addRecipient(ChatRecipient.PANELISTS);
		}

		ArrayList<ChatRecipient> organizerRecipients = new ArrayList<ChatRecipient>();
		for (Participant participant : session.getParticipants()) {

			if (Participant.PresenceState.eActive.equals(participant.getPresence()) && participant.isChatAllowed() && !participant.isMe() && participant.isAttendeeListVisible()) {
				// Allowed Recipient, add.
				ChatRecipient recipient = new ChatRecipient(participant);
				addRecipient(recipient);

				if (Participant.Role.eOrganizer.equals(participant.getRole())) {
					organizerRecipients.add(recipient);
				}
			}
		}

		if (organizerRecipients.size() > 1) {
			addRecipient(ChatRecipient.ORGANIZERS);
		}
	}

	/**
	 * Here the list holds only organizers, so ORGANIZERS is added once at least two of them
	 * qualify.
	 */
	private void buildInactiveRecipients() {
		recipients.clear();

		for (Participant participant : session.getActiveOrganizers()) {

			if (participant.isChatAllowed() && !participant.isMe()) {

				// Allowed Recipient, add.
				ChatRecipient recipient = new ChatRecipient(participant);
				addRecipient(recipient);
			}
		}

		if (recipients.size() > 1) {
			addRecipient(ChatRecipient.ORGANIZERS);
		}
	}

	@Override
	public ArrayList<ChatMessage> getMessages() {
		return messages;
	}

	@Override
	public ArrayList<ChatRecipient> getRecipients() {
		return recipients;
	}

	@Override
	public int findRecipientIndex(int participantId) {
		// Entries without a participant are skipped; -1 means no recipient has this id.
		int index = -1;

		for (ChatRecipient recipient : recipients) {
			if (recipient.getParticipant() != null && recipient.getParticipant().getId() == participantId) {
				index = recipients.indexOf(recipient);
				break;
			}
		}
		return index;
	}

	@Override
	public boolean isChatAllowed() {
		// False until the local participant is known.
		return session.getMe() != null && session.getMe().isChatAllowed();
	}

	@Override
	public synchronized void addWelcomeMessage(ChatMessage m) {
		// Same path as addMessage: stored first, then passed to each non-null message listener.
		messages.add(m);
		for (ChatModel.ChatMessageListener listener : chatListeners) {
			if (listener != null) {
				listener.onChatMessage(m);
			}
		}
	}

	@Override
	public void reset() {
		refreshRecipients();
	}

	@Override
	public void onParticipantVisibilityChanged(int id, boolean canSee) {
		// Update recipients list
		refreshRecipients();
	}

	@Override
	public void addMessageListener(ChatMessageListener l) {
		chatListeners.add(l);
	}

	@Override
	public void removeMessageListener(ChatMessageListener l) {
		chatListeners.remove(l);
	}

	@Override
	public void addPermissionListener(ChatPermissionListener l) {
		permissionListeners.add(l);
	}

	@Override
	public void removePermissionListener(ChatPermissionListener l) {
		permissionListeners.remove(l);
	}

	@Override
	public void addRecipientsListener(ChatRecipientsListener l) {
		recipientListeners.add(l);
	}

	@Override
	public void removeRecipientsListener(ChatRecipientsListener l) {
		recipientListeners.remove(l);
	}

	/**
	 * Clears the chat manager
	 */
	public void dispose() {
		// Registered message, permission and recipient listeners are not cleared, so they remain
		// for a later start.
		messages.clear();
		recipients.clear();

		session.removeListener(this);
		ChatManager2.getInstance().removeParticipantListener(this);
		participantManager.removeViewStateListener(this);
		participantManager.removeParticipantListener(this);
	}

	/**
	 * Order comes from ChatRecipient.compareTo; the raw Comparator casts both arguments to
	 * ChatRecipient.
	 */
	class RecipientComparator implements Comparator {
		private RecipientComparator() {}

		public int compare(Object first, Object second) {
			ChatRecipient recipient1 = (ChatRecipient) first;
			ChatRecipient recipient2 = (ChatRecipient) second;
			return compareRecipients(recipient1, recipient2);
		}

		public int compareRecipients(ChatRecipient recipient1, ChatRecipient recipient2) {
			return recipient1.compareTo(recipient2);
		}

		@Override
		public boolean equals(Object other) {
			return false;
		}
	}
}
