/*
 * Per-channel codec contract: encode and decode between message and payload buffers for a length,
 * merge buffers into one byte array, and report its channel id and its hasData and isReady states.
 */
package unnamed;

import com.seltaren.foundation.utils.DataBuffer;

public interface ChannelCodec
{
	public byte[] combine(DataBuffer[] buffers);

	public void encode(DataBuffer message, DataBuffer payload, DataBuffer iov, int length);

	public void decode(DataBuffer message, DataBuffer payload, DataBuffer iov, int length);

	public int getChannelId();

	public boolean hasData();

	public boolean isReady();
}
