/*
 * Sends a chat message through a singleton service, then records it in the chat history only if
 * the send did not throw; any exception is logged and swallowed.
 */
package unnamed;

import roboguice.RoboGuice;

public class ChatController {
	
	private ChatService chatService;
	private ChatModel chatHistory;
	
	public ChatController() {	    
		RoboGuice.getInjector(AppContext.getInstance().getContext()).injectMembers(this);
		
		chatService = ChatManager2.getInstance();
		chatHistory = ChatManager.getInstance();
	}

	public void sendChatMessage(final ChatMessage chatMessage) {
		try {
			chatService.sendChatMessage(chatMessage);
			chatHistory.addMessage(chatMessage);
		} catch (Exception ex) {
			Logger2.error("ChatController: Chat cannot be sent.\n Exception caught: " + ex);
		}
	}
	
}
