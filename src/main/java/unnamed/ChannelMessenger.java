package unnamed;

import com.seltaren.foundation.utils.DataBuffer;

import java.util.Vector;

/**
 *Channels used for peer to peer messaging, among them:<br/>
 *1. A data channel, "channelNum", through which application messages are sent.<br/>
 *2. A control channel, "controlChannel", through which clients tell their peer the number of the channel 'channelNum'.<br/>
 */
public class ChannelMessenger implements ChannelListener, MessagePeer
{
	private Channel channel;
	private Channel controlChannel;
	private Channel participantChannel;
	private ParticipantListener listener;
	private IntSet ackSet = new IntSet();
	private IntSet receivedPids = new IntSet();
	private Session session;
	private int participantId;
	private int channelNum;
	private JsonCodec docBuilderFactory;

	/**
	 * Constructor.
	 */
	public ChannelMessenger(Session session, int p, int channelNum, JsonCodec documentBuilderFactory)
	{
		this.session = session;
		this.participantId = p;
		this.channelNum = channelNum;
        this.docBuilderFactory = documentBuilderFactory;
	}

	/**
	 * Disconnects by closing any channels opened by this object.
	 */
	public void close()
	{
		if (channel != null)
		{
			channel.close();
			channel = null;
		}
		if(controlChannel != null)
		{
			controlChannel.close();
			controlChannel = null;
		}
		if(participantChannel != null)
		{
			participantChannel.close();
			participantChannel = null;
		}
		session = null;
	}

	////////////////////////////////////////////////////////////////////////////
	// Implements MessagePeer
	////////////////////////////////////////////////////////////////////////////

	@Override
	public void sendMessage(String port, DataContainer msgToSend)
	{
		//ensure everything is in place
        ensureChannels();
		
		//write the message to channelNum
		writeMessage(port, msgToSend);
	}

	@Override
	public void open(int channelNum, ParticipantListener listener)
	{
		this.listener = listener;
		if (channel == null)
		{
		    channel = session.openChannel(participantId, channelNum, 1);
		    channel.setListener(this);
		}
        //Ensure control/data channels are open
        ensureChannels();
	}

	////////////////////////////////////////////////////////////////////////////
	// Implements ChannelListener
	////////////////////////////////////////////////////////////////////////////

	@Override
	public void onChannelReady(Channel channel)
	{
	}

	/**
	 * Deserializes each newly received packet into a message 
	 * and passes that message to the listener
	 */
	@Override
	public void handleEpoch(Channel channel, Epoch epoch)
	{
		try
		{
			if (epoch.packets == null || epoch.packets.isEmpty())
				return;

			IntSet workingSet = epoch.packets;
			IntSet addedPkts = workingSet.minus(receivedPids);
			receivedPids = workingSet;
			IntSet.IntSetIterator iterator = addedPkts.iterator();

			while (iterator.hasNext())
			{
				int pid = iterator.next();
				Packet pkt = channel.getPacket(participantId, pid);
				DataBuffer pktData = pkt.data;
				int len = pktData.readInt();
				DataContainer container = new DataContainer(docBuilderFactory);
				byte[] ba = new byte[len];
				pktData.readFully(ba, 0, len);
				container.load(ba);
				container.getInt("_partId");
				container.remove("_partId");
				String port = container.getString("_port");
				container.remove("_port");

				listener.dispatchToListener(participantId, port, container);
			}
		} 
		catch (Exception e)
		{
			Logger2.error("channel " + channel.getName() + ":" + channel.getNumber() +
					" epoch stream " + epoch.getSource(), new SourcedException(this, "handleEpoch()", e));
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	// Protected and private methods
	///////////////////////////////////////////////////////////////////////////////

	/*
	 * Creates control and data channels, if they're not already there 
	 */
	private void ensureChannels()
	{
		if(participantChannel == null)
		{
			//open control channel, if not yet open
			openControlChannel();
		    
			//open data channel to send messages, if not yet open
			openDataChannel();
			sendChannelRequest();
		}
	}
	
	/*
	 * Opens channel: control channel(not to be used for messages exchange, only to 
	 * send the id of channel we'll use to send out messages) 
	 */	
	private void openControlChannel()
	{
		if (controlChannel == null)
		{
			controlChannel = session.openChannel(participantId, 100, 2);
			controlChannel.setListener(null);
		}
	}
	
	/*
	 * Opens the channel, restricted to this participant, that we will use 
	 * to send out messages 
	 */
	private void openDataChannel()
	{   
		if (participantChannel == null)
		{
			IntSet acl = new IntSet();
			acl.add(participantId);
			participantChannel = session.openChannel(channelNum, 1, acl);
			participantChannel.setListener(null);
		}
	}

	/*
	 * Sends a request to peer notifying that channelNum exists 
	 */
	private void sendChannelRequest()
	{
		try
		{
			// Build an xml message
			DataContainer request  = new DataContainer(docBuilderFactory);
			request.put("sendChannel", channelNum);
			// Write the encoded data to the channel
			DataBuffer data = new DataBuffer();
			byte[] ba = request.toBytes();
			data.writeInt(ba.length);
			data.write(ba);
			data.setPosition(0);
			Vector payload = new Vector();
			payload.addElement(data);
			controlChannel.send(payload);
		}
		catch (Exception e)
		{
			throw new SourcedException(this, "sendRequest()", e);
		}
	}

	/*
	 * Constructs a message and sends it out on the data channel
	 */
	private void writeMessage(String port, DataContainer msgToSend)
	{
		try
		{
			msgToSend.put("_partId", session.getParticipantId());
			msgToSend.put("_port", port);
			msgToSend.put("_msgType", "send");
			double ts = session.getTimestamp();
			msgToSend.put("_timestamp", ts);
			msgToSend.put("_ackPids", new IntSet());

			DataBuffer payload = new DataBuffer();
			byte[] ba = msgToSend.toBytes();
			payload.writeInt(ba.length);
			payload.write(ba);
			payload.setPosition(0);

			Epoch epoch = participantChannel.newEpoch();
			epoch.packets = ackSet;
			Packet pkt = participantChannel.createPacket(epoch, payload);

			participantChannel.sendEpoch(epoch);
			participantChannel.sendPacket(pkt);
		}
		catch (Exception e)
		{
			throw new SourcedException(this, "sendMessage() port " + port, e);
		}
	}

}
