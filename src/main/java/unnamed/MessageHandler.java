package unnamed;

import android.os.Message;

/**
 * A method to handle message
 * used by the Meeting presentation layer
 */
public interface MessageHandler {

	/**
	 * Handles the given message.
	 * 
	 * @param message Message sent to this handler
	 * @return true - if message was handled, otherwise false
	 */
	public boolean handleMessage2(Message message);
	
}
