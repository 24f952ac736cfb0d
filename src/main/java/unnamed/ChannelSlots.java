/*
 * Pairs two channel ids with a codec each; setChannel fills whichever slot matches the given id.
 */
package unnamed;

public class ChannelSlots
{
	public int primaryId = 0;
	public int secondaryId = 0;
	public ChannelCodec primary = null;
	public ChannelCodec secondary = null;

	/**
	 * Each slot is checked separately: an id equal to both, including the default 0, fills both,
	 * and an unmatched id changes nothing.
	 */
	public void setChannel(int channelId, ChannelCodec channelObject)
	{
		if (channelId == primaryId)
		{
			primary = channelObject;
		}

		if (channelId == secondaryId)
		{
			secondary = channelObject;
		}
	}
}
