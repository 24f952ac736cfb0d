package unnamed;

import java.util.ArrayList;

/**
 * Chat message history, recipient list and permission callbacks for the current meeting.
 */
public interface ChatModel {

    interface ChatRecipientsListener {
	    /**
	     * Sent by start with the first sorted recipient, and only when the list is not empty.
	     */
	    void onDefaultRecipient(ChatRecipient r);
	    /**
	     * ChatManager passes its live list, which it changes in place later; copy it before
	     * keeping it.
	     */
	    void onRecipientsChanged(ArrayList<ChatRecipient> recipients);
    }

	interface ChatMessageListener {
		void onChatMessage(ChatMessage m);
	}

	interface ChatPermissionListener {
		void onChatPermissionChanged(boolean chatEnabled);
	}

    //
    // Lifecycle
    //

	void start();

	/**
	 * Clears the chat manager
	 */
	void dispose();

	// Registration
	void addMessageListener(ChatModel.ChatMessageListener l);

	void removeMessageListener(ChatModel.ChatMessageListener l);

	void addPermissionListener(ChatModel.ChatPermissionListener l);

	void removePermissionListener(ChatModel.ChatPermissionListener l);

    void addRecipientsListener(ChatModel.ChatRecipientsListener l);

	void removeRecipientsListener(ChatModel.ChatRecipientsListener l);

    // Welcome message
	void addWelcomeMessage(ChatMessage m);

    //
    // Incoming messages
    //

    void addMessage(ChatMessage message);


    //
    // List of messages (sent or received)
    //

	ArrayList<ChatMessage> getMessages();

	//
	// Recipients (participants who may message you)
	//

	ArrayList<ChatRecipient> getRecipients();

	/**
	 * Returns -1 when no recipient has this participant id.
	 */
	int findRecipientIndex(int id);

	boolean isChatAllowed();

	/**
	 * Rebuilds the recipient list after the session was refreshed.
	 */
	void reset();

}
