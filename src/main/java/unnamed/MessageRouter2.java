package unnamed;

import com.seltaren.foundation.utils.DataBuffer;

import java.util.Enumeration;
import java.util.Hashtable;

/*
 * Our implementation of a MessageRouter
 * - creates a control channel, to listen for incoming request to exchange messages on any of the existing channels 
 */

public class MessageRouter2 implements ChannelListener, MessagePeer.ParticipantListener, MessageRouter
{
	private Channel controlChannel;
    private int nextChannelNum = 1001;
    private ObjectMap /*<IntHolder/Integer -- ChannelMessenger>*/ peers = new ObjectMap();
    private Hashtable /*<String -- PortListener>*/ portListeners = new Hashtable();
    private Session session;
    private JsonCodec docBuilderFactory;

	/// constructor
	/**
	 * the control channel is created in open() and is referenced by controlChannel
	 */
	public MessageRouter2(Session session, JsonCodec documentBuilderFactory)
	{
		this.session = session;
        this.docBuilderFactory = documentBuilderFactory;
	}
	
	@Override
	public void close()
	{
		if (controlChannel != null)
		{
			controlChannel.close();
			controlChannel = null;
		}
		session = null;
		
		for (Enumeration enumerator = peers.keys();
		enumerator.hasMoreElements(); )
		{
			ChannelMessenger peer = (ChannelMessenger)peers.get((IntHolder)enumerator.nextElement());
			peer.close();
		}
	}
	
	//open the control channel to be able to receive requests from all clients
	@Override
	public void open()
	{
		controlChannel = session.openChannel(100, 2, (IntSet)null);
		
		//register with the control channel so that any epochs received on it 
		//will be routed to handleEpoch() method of this
		controlChannel.setListener(this);
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// MessageRouter implementation
	///////////////////////////////////////////////////////////////////////////////

	@Override
	public void registerListener(String port, PortListener listenFn)
	{
		if (listenFn == null)
			throw new RuntimeException("Listener function for \"" + port + "\" must not be null");

		if (portListeners.get(port) != null)
			throw new RuntimeException("Listener for \"" + port + "\" already set");

		portListeners.put(port, listenFn);
	}

	/**
	 * Sends a message to the specified participant.
	 */
	@Override
	public void deliverMessage(int participant, String port, DataContainer containerToSend)
	{
		MessagePeer peer = getPeer(participant);
		peer.sendMessage(port, containerToSend);
	}

	/*
	 * Returns the peer for the participant, creating it if there is none yet
	 */
	private MessagePeer getPeer(int participant)
	{
		MessagePeer peer = (MessagePeer)peers.get(participant);
		if (peer == null)
		{
			peer = createPeer(participant);
			peers.put(participant, peer);
			nextChannelNum += 5;
		}
		return peer;
	}

	/*
	 * Creates an object of ChannelMessenger 
	 */
	private ChannelMessenger createPeer(int participant)
	{
		/// returns an instance of ChannelMessenger for this participant
		return new ChannelMessenger(session, participant, nextChannelNum, docBuilderFactory);
	}

	////////////////////////////////////////////////////////////////////////////
	// Implements ChannelListener
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Called when the channel becomes ready to write.
	 */
	@Override
	public void onChannelReady(Channel channel)
	{
	}

	/**
	 * - deserializes the first packet of the epoch into a DataContainer
	 * - "sendChannel" is the channel number on which a participant wishes to receive messages from 
	 * 		the current participant (the one with control channel open)
	 * - opens that channel on the peer for the sending participant, creating the peer if needed
	 */
	@Override
	public void handleEpoch(Channel channel, Epoch epoch)
	{
		try
		{
			if (epoch.packets == null || epoch.packets.isEmpty())
				throw new Error("unexpected: working set is null or empty");

			int source = epoch.getSource();
			int pktId = epoch.packets.first();
			Packet pkt = controlChannel.getPacket(source, pktId);
			DataBuffer pktData = pkt.data;
			int len = pktData.readInt();
			DataContainer container = new DataContainer(this.docBuilderFactory);
			byte[] ba = new byte[len];
			pktData.readFully(ba, 0, len);
			container.load(ba);

			int recvChannelNum = container.getInt("sendChannel");

			MessagePeer peer = getPeer(source); 
			peer.open(recvChannelNum, this);
		}
		catch (Exception e)
		{
			Logger2.error("channel " + channel.getName() + ":" + channel.getNumber() +
					" epoch stream " + epoch.getSource(), new Exception("handleEpoch() (" + e.getMessage() + ")"));
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// ParticipantListener Implementation
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * called by "peer" of type ChannelMessenger, using a reference to itself
	 */
	@Override
	public void dispatchToListener(int participant, String portName, DataContainer msg2)
	{
		PortListener listener = (PortListener)portListeners.get(portName);
		if (listener == null)
			Logger.error("No one listening for port " + portName);
		else
			listener.onPortMessage(participant, portName, msg2);
	}
}
