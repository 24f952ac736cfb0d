/*
 * An event tagged "channelAdvertised" on a Session, carrying a channel id, codec id and flags as
 * public mutable fields.
 */
package unnamed;

public class ChannelAdvertisedEvent extends ChannelEvent
{
	public int channelId;
	public int codecId;
	public int flags;

	public ChannelAdvertisedEvent(Session source, int channelId, int codecId, int flags)
	{
		super(source, "channelAdvertised");
		this.channelId = channelId;
		this.codecId = codecId;
		this.flags = flags;
	}
}
