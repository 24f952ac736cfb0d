package unnamed;

import com.seltaren.foundation.utils.DataBuffer;

import java.io.DataOutput;
import java.util.Vector;

/**
 * <code>RetransmitStack</code> implements an Selective Retransmit protocol,
 * which aims to minimize retransmits if there been lost packets.
 */
public class RetransmitStack extends StackLayer {
  /**
   * Constructs <code>RetransmitStack</code> with default configuration settings.
   * @param sys parent channel system
   */
  public RetransmitStack(StackElement sys) {
    super(4, sys);

    // -1 means the offset is not known yet. checkHeaderPosition takes it from the first packet
    // sent.
    this.headerOffset = -1;
    this.sendWindow = new SequenceWindow(256);
    // These match RetransmitConfig's defaults. configure() replaces both windows and the burst
    // size.
    this.receiveWindow = new SequenceWindow(256/2);
    this.maxBurst = 10;
    this.retransmitMode = false;
    this.retransmitIndex = 0;
    this.retransmitQueue = new Vector();
    this.pendingQueue = new PacketQueue();
    this.deliverQueue = new PacketQueue();
  }

  /**
   * Configures the stack with the specified settings.
   * @param config configuration settings
   */
  public void configure(RetransmitConfig config) {
    // New windows start with range and cursor at zero, so calling this after traffic has begun
    // restarts sequence numbering on both sides.
    this.sendWindow = new SequenceWindow(config.sendWindowSize);
    this.receiveWindow = new SequenceWindow(config.receiveWindowSize);
    this.maxBurst = config.maxRetransmitBurst;
  }

  /**
   * Enters the retransmit mode.
   */
  public void enterRetransmitMode() {
    Logger.info("Entering Retransmit Mode");

    this.retransmitMode = true;
    // Each retransmit pass starts again from the oldest unacknowledged packet.
    this.retransmitIndex = 0;

    requestPull();
  }

  /**
   * Stops retransmission.
   */
  public void exitRetransmitMode() {
    Logger.info("Exiting Retransmit Mode");

    this.retransmitMode = false;

    requestPull();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void push(PacketQueue queue) {
    // Starting at 0xffff means the first acknowledgement in the batch is processed unless it is
    // 0xffff itself. A repeated acknowledgement within one call is processed only once.
    int lastReceivedAcknowledgement = 0xffff; // 2^16-1

    while(!queue.isEmpty()) {
      Packet2 pkt = queue.removeFirst();

      if(pkt == null) {
        continue;
      }

      /*
       * Read what we need from the header.
       */
      int acknowledgedSeq, sequence;

      try {
        // writeHeader puts the acknowledgement in the high half of a big-endian int, so it arrives
        // before the sequence.
        acknowledgedSeq = pkt.body.readUnsignedShort();
        sequence = pkt.body.readUnsignedShort();
      } catch(Exception e) {
        Logger.error("RetransmitStack.push(): Exception reading header " + e);

        failConnection();

        // After a bad header the rest of the batch is dropped and nothing is delivered upward.
        return; // ignore the rest of the queue
      }

      /*
       * If it has a sequence number, accept it or reject it
       */
      if(sequence != 0xFFFF) {
        // Only the next in-order sequence is accepted. Duplicates are dropped, and the peer
        // resends anything missing.
        if(acceptSequence(sequence)) {
          /*
           * if the sequence was accepted,
           * send it to the next layer.
           */
          deliverQueue.add(pkt);
        } else {
          // drop the packet
        }
      }

      /*
       * Process the acknowledgement if necessary
       */
      if(acknowledgedSeq != lastReceivedAcknowledgement) {
        processAck(acknowledgedSeq);

        lastReceivedAcknowledgement = acknowledgedSeq;
      }
    }

    /*
     * One or more of the sliding windows has opened up, so try to
     * pull in more data to send or spawn a NULL packet if the
     * windows have gone really tight.
     */
    if((!pendingQueue.isEmpty()) && sendWindow.hasRoom() || !receiveWindow.hasRoom()) {
      requestPull();
    }

    /*
     * Pass up anything that has arrived.
     */
    if(!deliverQueue.isEmpty()) {
      getUpper().push(deliverQueue);
    }
  }

  /**
   * {@link StackElement#pull(PacketQueue)}
   */
  @Override
  public void pull(PacketQueue queue) {
    // The current received range end is sent as the acknowledgement in every header written during
    // this pull.
    int sequence = receiveWindow.getRangeEnd();

    if(this.retransmitMode) {
      retransmitPackets(sequence, queue);

      // Moving the cursor to the range end records that everything received so far has now been
      // acknowledged.
      if(!queue.isEmpty()) {
        receiveWindow.setCursor(sequence);
      }
    } else if(!sendWindow.hasRoom()){
      Logger.warn("pull: send window is full: " + sendWindow);
    } else {
      // Check to see if we can stick in an original or pending transmission.
      // The data should already be in the proper format
      fillSendWindow(sequence, queue);

      // If the send window still has room, ask for more data
      if(sendWindow.hasRoom()) {
        // The upper layer is asked for data only when pendingQueue is empty, so leftover pending
        // packets are always sent first.
        if(pendingQueue.isEmpty()) {
          getUpper().pull(pendingQueue);
        }

        fillSendWindow(sequence, queue);
      }

      // If nothing found and the receive window is full, send a NULL packet
      if(queue.isEmpty() && !receiveWindow.hasRoom()) {
        // This body-less packet carries only the acknowledgement, so the receive window can reopen
        // even when there is nothing to send.
        Packet2 packet = new Packet2(null);
        setHeader(packet, new Integer((sequence << 16) | 0xffff));

        queue.add(packet);
      }

      // If we've added something to the queue, set the acknowledge
      if(!queue.isEmpty()) {
        // The cursor moves only when a packet actually goes out, because every outgoing header
        // carries the acknowledgement.
        receiveWindow.setCursor(sequence);
      }
    }
  }

  /**
   * @see StackElement#handleEvent(int)
   */
  @Override
  public void handleEvent(int eventCode) {
    // Only event code 1 is acted on. All other codes are ignored.
    if(eventCode == 1) {
      enterRetransmitMode();
    }
  }

  /**
   * Writes header data to the stream.
   * @param stream stream when header is written to
   * @param header header
   */
  @Override
  protected void writeHeader(DataOutput stream, Object header) {
    try {
      int data = ((Integer)header).intValue();
      // The acknowledgement goes in the high half and the sequence in the low half. For example,
      // ack 5 with sequence 7 gives 0x00050007.
      stream.writeInt(data);
    } catch (Exception e) {
      throw new SourcedException(this, "Excpetion Serializing Header", e);
    }
  }

  /**
   * Checks if the acknowledgement is valid and adjusts the sliding window.
   * @param acknowledge acknowledgement sequence number
   */
  private void processAck(int acknowledge) {
    // validate the acknowledgement before processing it
    if(!this.sendWindow.containsSeq(acknowledge)) {
      // An acknowledgement outside the send window's range is only logged. The queue and the
      // window are left unchanged.
      Logger.warn("_processAck: out of range ACK " + acknowledge + ", send window: " + this.sendWindow);
    } else {
      /*
       * Find the last-most packet carrying the acknowledged sequence
       * number and remove it together with all packets before it.
       */
      int lastAcknowledged = -1;

      // Scanning backward finds the last-most match. After a match at index i, the remaining i
      // iterations remove the i packets in front of it.
      for(int i = retransmitQueue.size() - 1; i >= 0; i--) {
        if(lastAcknowledged >= 0) {
          retransmitQueue.removeElementAt(0); // free up memory
        } else {
          DataBuffer header = ((Packet2)retransmitQueue.elementAt(i)).header;
          byte[] buffer = header.toByteArray();
          // Header bytes at headerOffset+2 and +3 hold the packet's own send sequence, big-endian.
          // Masking with 0xff undoes Java's sign extension of signed bytes.
          int temp = (buffer[headerOffset + 2] << 8) & 0xff00;
          lastAcknowledged = ((buffer[headerOffset + 3] & 0xff) | temp) == acknowledge ? i : lastAcknowledged;
        }
      }

      // Remove the packet that was acknowledged
      if(lastAcknowledged >= 0) {
        // The matched packet has shifted to index 0. If no packet matched, the queue is left
        // untouched.
        retransmitQueue.removeElementAt(0);
      }

      // set the index to zero since the queue may have shifted underneath it.
      retransmitIndex = 0;

      // adjust the send window
      this.sendWindow.setCursor(acknowledge);

      // An acknowledgement that empties the queue ends retransmit mode, even in the middle of a
      // burst.
      if(retransmitMode && retransmitQueue.isEmpty()) {
        exitRetransmitMode();
      }
    }
  }

  /**
   * Checks if the packet sequence number is valid and within the sliding window.
   * @return <code>true</code> if the sequence number is valid and <code>false</code>
   * otherwise
   */
  private boolean acceptSequence(int sequence) {
    boolean result = false;

    int rangeEnd = receiveWindow.getRangeEnd();

    // Only rangeEnd+1, wrapping after 32767, is accepted in order.
    if(SequenceWindow.nextSeq(rangeEnd) == sequence) {
      receiveWindow.advance();
      result = true;
    } else {
      // The low bound is rangeEnd minus the send window's modulus, wrapped. For example, rangeEnd
      // 10 and modulus 256 give 32768+10-256 = 32522. Sequences in rangeLow..rangeEnd are silently
      // dropped as duplicates; anything else fails the connection.
      int rangeLow = SequenceWindow.distance(rangeEnd, sendWindow.getModulus());

      if(!SequenceWindow.isInRange(sequence,rangeLow,rangeEnd)) {
        Logger.error("Received packet "+sequence+" out of range "+rangeLow+".."+rangeEnd);

        failConnection();
      }
    }

    return result;
  }

  /**
   * Sends unacknowledged packets during local retransmission.
   * Whenever all packets are retransmitted or resend queue is
   * empty, the stack exits the retransmit mode.
   * @param sequence packets sequence number
   * @param queue queue where the packets are put
   */
  private void retransmitPackets(int sequence, PacketQueue queue) {
    int numPackets = retransmitQueue.size();

    // Send limit number of packets
    int endIdx = retransmitIndex + maxBurst;

    // Clamp the burst to the queue size. For example, index 20, burst 10 and 25 queued packets
    // send packets 20..24.
    if(numPackets < endIdx) {
      endIdx = numPackets;
    }

    Logger.debug("Retransmit packets " + retransmitIndex + " .. " + (endIdx-1) + " of " + numPackets);

    for(int i = retransmitIndex; i < endIdx; i++) {
      Packet2 packet = (Packet2)retransmitQueue.elementAt(i);

      packet.header.setPosition(headerOffset);

      try {
        // Only the high half, the acknowledgement, is rewritten with the current range end. The
        // packet's own sequence in the next two bytes is kept.
        packet.header.writeShort(sequence);
      } catch(Exception e) {
        Logger.error("RetransmitStack: memory corruption: " + e);

        failConnection();

        return;
      }

      // reset the current pos
      packet.header.setPosition(headerOffset);
      queue.add(packet);
    }

    retransmitIndex = endIdx;
    // Once the last queued packet has gone out, the mode ends. Otherwise the next pull sends the
    // next burst.
    if(retransmitIndex == retransmitQueue.size()) {
      exitRetransmitMode();
    }
  }

  /**
   * Moves pending packets into the send queue while the send window has room.
   * @param sequence packet's sequence number
   * @param queue send queue
   */
  private void fillSendWindow(int sequence, PacketQueue queue) {
    while(sendWindow.hasRoom() && !pendingQueue.isEmpty()) {
      // Advancing first makes the new range end this packet's sequence, so a fresh window numbers
      // its packets from 1.
      sendWindow.advance();

      // Save the packet into the retransmit queue
      Packet2 packet = pendingQueue.removeFirst();
      setHeader(packet, new Integer(((sequence << 16) | sendWindow.getRangeEnd())));

      // Runs before the packet is queued, so a header at a different offset throws before the
      // packet is sent or kept.
      checkHeaderPosition(packet);
      queue.add(packet);
      // The same object sits in both queues, so a later header rewrite for retransmission changes
      // this packet too.
      retransmitQueue.addElement(packet);
    }
  }

  /**
   * Makes sure that all packets have the same header offset
   * in the header buffer.
   * @param packet packet to check
   */
  private void checkHeaderPosition(Packet2 packet) {
    // processAck and retransmitPackets read and rewrite the header at one fixed offset. The first
    // packet fixes that offset and every later packet must match it.
    int position = packet.header.getPosition();

    if(headerOffset < 0) {
      headerOffset = position;
    }

    if(headerOffset != position) {
      String label = "Header position changed from " + headerOffset + " to " + position;
      throw new SourcedException(this, label);
    }
  }

  /**
   * header offset in the buffer (for fast rewrites)
   */
  private int headerOffset;

  /**
   * sliding window over the sent sequence numbers
   */
  private SequenceWindow sendWindow;

  /**
   * sliding window over the received sequence numbers
   */
  private SequenceWindow receiveWindow;

  /**
   * stack keeps track of sent buffers so that it can retransmit them
   */
  private Vector retransmitQueue;

  /**
   * queue of incoming (user-supplied) data.
   */
  private PacketQueue pendingQueue;

  /**
   * queue where the incoming data stacks up before it is delivered up
   * to the next layer
   */
  private PacketQueue deliverQueue;

  /**
   * maximum number of packets that can be retransmitted in a burst
   */
  private int maxBurst;

  /**
   * indicates if the stack is operating in the explicit retransmit
   * mode or not
   */
  private boolean retransmitMode;

  /**
   * index into the retransmit queue used during local retransmission
   */
  private int retransmitIndex;
}
