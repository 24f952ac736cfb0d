/*
 * Chat message value object whose nested enum maps numeric recipient-group ids to named groups; a
 * message is built empty and filled by setters, or read from a DataContainer by string keys.
 */
package unnamed;

public class ChatMessage
{
	public static enum ChatRecipientGroup
	{
		Private(0),
		Everyone(1),
		Organizers(2),
		Presenter(3),
		Panelists(4);

		int groupId;

		private ChatRecipientGroup(int groupId)
		{
			this.groupId = groupId;
		}

		/**
		 * Linear scan over the five groups; an id with no match, such as 7, returns null rather
		 * than throwing, so a message's group can end up null.
		 */
		public static ChatRecipientGroup fromGroupId(int groupId)
		{
			for (ChatRecipientGroup group : ChatRecipientGroup.values())
			{
				if (group.groupId == groupId)
				{
					return group;
				}
			}
			return null;
		}

		public int getGroupId()
		{
			return groupId;
		}

		@Override
		public String toString()
		{
			return name();
		}
	}

	private String text;
	private int senderId;
	private int recipientId;
	private ChatRecipientGroup group;
	private long sentTime;

	public ChatMessage()
	{

	}

	/**
	 * Text and send time are read unconditionally; author and group only when their keys exist, so
	 * a missing author leaves senderId 0 and a missing or unknown group leaves group null.
	 * recipientId is never read from the container.
	 */
	public ChatMessage(DataContainer container)
	{
		text = container.getString("CHAT_MESSAGE");
		sentTime = container.getLong("CHAT_SENDTIME");
		if (container.containsKey("CHAT_AUTHOR"))
		{
			senderId = container.getInt("CHAT_AUTHOR");
		}
		if (container.containsKey("CHAT_GROUP"))
		{
			group = ChatRecipientGroup.fromGroupId(container.getInt("CHAT_GROUP"));
		}
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public int getSenderId()
	{
		return senderId;
	}

	public void setSenderId(int senderId)
	{
		this.senderId = senderId;
	}

	public int getRecipientId()
	{
		return recipientId;
	}

	public void setRecipientId(int recipientId)
	{
		this.recipientId = recipientId;
	}

	public ChatRecipientGroup getGroup()
	{
		return group;
	}

	public void setGroup(ChatRecipientGroup recipientGroup)
	{
		this.group = recipientGroup;
	}

	public void setSentTime(long sentTime)
	{
		this.sentTime = sentTime;
	}
}
