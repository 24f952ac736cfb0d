/*
 * Looks up, by channel id, both a channel's slot pair and its codec.
 */
package unnamed;

public interface ChannelProvider
{
	public ChannelSlots getChannelSlots(int channelId);
	public ChannelCodec getChannel(int channelId);
}
