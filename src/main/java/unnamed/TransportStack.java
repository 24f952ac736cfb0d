package unnamed;

import java.util.Enumeration;

/**
 * The transport stack is a combination of layers that coherently pass
 * around, consume and package data.
 */
public class TransportStack implements Stack2 {
  private RetransmitStack retransmitLayer = null;
  private ProtocolStack protocolLayer = null;
  private ObjectMap channels = null;

  private Settings2 settings = null;
  private RetransmitConfig retransmitConfig;

  private Connection transport;
  private Object initialData = null;

  private ScheduleSet context;
  private MessageLayer sendLayer = null;

  /**
   * Default constructor.
   * @param transport transport object
   * @param retransmitConfig configuration options for the
   * retransmit mechanism
   */
  public TransportStack(Connection transport, RetransmitConfig retransmitConfig, ScheduleSet context) {
    this.transport = transport;
    this.retransmitConfig = retransmitConfig;
    this.channels = new ObjectMap();
    this.context = context;

    // The send layer always exists and heads the chain, whether or not retransmit is enabled.
    this.sendLayer = new MessageLayer(this);

    if(this.retransmitConfig == null) {
      Logger.warn("TransportStack: retransmit disabled.");
    } else {
      Logger.debug("TransportStack: enabling retransmit.");

      this.retransmitLayer = new RetransmitStack(this);
      // The config replaces the window sizes and burst size that RetransmitStack builds by
      // default.
      this.retransmitLayer.configure(this.retransmitConfig);

      // The retransmit layer sits directly under the send layer, and wire() hangs everything else
      // below it.
      link(sendLayer, this.retransmitLayer);
    }
  }

  /**
   * Wires together two specified stack elements.
   * @param upper upper stack element
   * @param lower lower stack element
   */
  public static void link(StackElement upper, StackElement lower) {
    // Both directions are set, so either element can reach the other.
    upper.setLower(lower);
    lower.setUpper(upper);
  }

  /**
   * @see Stack2#setSettings(Settings2)
   */
  @Override
  public void setSettings(Settings2 settings) {
    this.settings = settings;
  }

  /**
   * @see Stack2#connect(ConnectionOptions)
   */
  @Override
  public void connect(ConnectionOptions cparams) {
    // wire() must have run first, because this splices into the protocol layer's existing links.
    if(this.protocolLayer == null) {
      // log an error if the stack is not wired
      Logger.error("TransportStack.init(): unwired stack.");
    } else {
      // create a transport link and wire it in
      ProtocolLink protocolLink = new ProtocolLink(this, this.transport, this.context);
      // getUpper() is read before the next link() replaces the protocol layer's upper, so the link
      // ends up between the bridge and the protocol layer.
      link(this.protocolLayer.getUpper(), protocolLink);
      link(protocolLink, this.protocolLayer);

      if(this.retransmitConfig != null) {
        // Options are created only when missing, so options supplied by the caller keep their
        // other fields.
        if(cparams.protocolOptions == null) {
          cparams.protocolOptions = new ProtocolOptions();
        }

        cparams.protocolOptions.retransmitConfig = this.retransmitConfig;
      }

      // the protocol link start-up takes the connection options
      protocolLink.start(cparams);

      // initialize the protocol stack now that it's endpoints
      // have been attached
      this.protocolLayer.initialize();
    }
  }

  /**
   * @see Stack2#wire()
   */
  @Override
  public void wire() {
    if(this.protocolLayer != null) {
      // Without retransmit an existing chain is left as it is. With retransmit, the old chain
      // below that layer is torn down first.
      if(this.retransmitLayer == null) {
        // an already wired stack can only be rewired through the retransmit layer
        return;
      } else {
        unwire();
      }
    }

    // setSettings() must be called before this, since settings starts out null.
    ProtocolConfig config = this.settings.getProtocolConfig();

    // Protocol Layer
    this.protocolLayer = new ProtocolStack(config, this.context);
    this.protocolLayer.setTransportStack(this);

    if(this.initialData != null) {
      this.protocolLayer.setInitialData(this.initialData);
    }

    SequenceLayer sequenceLayer = new SequenceLayer(this, this.context);
    StackBridge bridge = new StackBridge(this);

    // The resulting order is connect layer, then sequence layer, then bridge, then protocol layer.
    // The connect layer is the retransmit layer when there is one, otherwise the send layer.
    StackLayer connectlayer = (this.retransmitLayer == null ? this.sendLayer : this.retransmitLayer);

    // wire in those layers
    link(connectlayer, sequenceLayer);
    link(sequenceLayer, bridge);
    link(bridge, this.protocolLayer);
  }

  /**
   * @see Stack2#unwire()
   */
  @Override
  public void unwire() {
    if(this.retransmitLayer == null) {
      // if there is no retransmit layer, log an error (because we can't unwire)
      Logger.error("TransportStack.unwire(): retransmit is disabled.");
    } else {
      // disconnect all layers below the retransmit layer
      StackElement element = this.retransmitLayer.getLower();

      // Each element receives event 4 before its links are cleared. The next element is read
      // before setLower(null) drops it.
      while(element != null) {
        element.handleEvent(4);

        StackElement next = element.getLower();
        element.setLower(null);
        element.setUpper((StackElement)null);
        element = next;
      }

      // Clearing protocolLayer lets wire() build a fresh chain.
      this.protocolLayer = null;
    }
  }

  /**
   * @see Stack2#close()
   */
  @Override
  public void close() {
    if(this.channels != null) {
      Enumeration sharedChannels = this.channels.elements();

      while(sharedChannels.hasMoreElements()) {
        unregisterChannel((SharedChannel)sharedChannels.nextElement());
      }

      this.channels = null;
    }

    // propagateEvent walks down from the send layer, so it reaches only the layers that are still
    // linked.
    propagateEvent(4);
  }

  /**
   * @see Stack2#registerChannel(SharedChannel)
   */
  @Override
  public void registerChannel(SharedChannel sharedchannel) {
    if(Logger.isLoggable(10)) {
      Logger.debug("TransportStack: register channel " + sharedchannel.getId());
    }

    this.channels.put(sharedchannel.getId(), sharedchannel);

    // The send layer stores the channel under its id, and the channel uses the send layer as its
    // lower element.
    this.sendLayer.setChannel(sharedchannel, sharedchannel.getId());
    sharedchannel.setLower(this.sendLayer);
  }

  @Override
  public void setInitialData(Object initialData) {
    this.initialData = initialData;
    // The value is kept so wire() can pass it to every later protocol layer. The current layer is
    // updated here only once wire() has run.
    if(this.protocolLayer != null) {
      this.protocolLayer.setInitialData(this.initialData);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleEvent(int eventCode) {
    // nothing to do here
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleOutBoundEvent(int eventCode) {
    switch(eventCode) {
      case 4:
      case 5:
      case 6:
      case 7: {
        // These codes tear down the chain below the retransmit layer before the transport is told
        // of them.
        unwire();

        this.transport.handleStackEvent(eventCode);

        break;
      }

      case 1: {
        // pass the event to every layer
        propagateEvent(eventCode);

        break;
      }

      case 2: {
        if(this.protocolLayer != null) {
          this.protocolLayer.handleQuit();
        }

        break;
      }

      case 3: {
        if(this.protocolLayer != null) {
          this.protocolLayer.handleEvent(eventCode);
        }

        break;
      }

      default: {
        Logger.warn("TransportStack.handleOutBound() : ignoring unexpected stack event");
      }
    }

    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setUpper(StackElement element) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public StackElement getLower() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setLower(StackElement element) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void push(PacketQueue queue) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void pull(PacketQueue queue) {
  }

  /**
   * Events travel from the send layer downward through each getLower() until one returns null.
   */
  private void propagateEvent(int eventCode) {
    StackElement current = this.sendLayer;

    while(current != null) {
      current.handleEvent(eventCode);
      current = current.getLower();
    }
  }

  private void unregisterChannel(SharedChannel chan) {
    // Null entries are skipped. The send layer's slot for this id is cleared before the channel
    // detaches.
    if(chan != null) {
      this.sendLayer.setChannel((StackElement)null, chan.getId());
      chan.detach();
    }
  }
}
