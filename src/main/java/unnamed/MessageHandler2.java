/*
 * Callback contract for channel traffic: canHandle tests whether a handler takes an envelope,
 * onMessage receives it, and onChange and onEvent report channel status with an error code.
 */
package unnamed;

public interface MessageHandler2
{
	public boolean canHandle(Channel2 channel, MessageEnvelope message);

	public void onMessage(Channel2 channel, MessageEnvelope message);

	public void onChange(ChannelStatus channelStatus, int errorCode);

	public void onEvent(int eventType, ChannelStatus channelStatus, int errorCode);

}
