package unnamed;

/**
 * Subscribes to the current presenter's screen share channel and passes the decoded
 * image updates and ready notifications on to observers and the listener.
 *
 * Singleton.  When the screen sharing presenter changes, the model closes the current
 * channel and opens the one of the new presenter.
 */
public class ScreenSharingModel implements ObservableImageSource
{
  private ScreenSharingListener sharingListener = new ScreenSharingListener();
  private ImageProcessorFactory factory = new DefaultImageProcessorFactory();
  private ImageProcessor screenShare;
  private Channel channel;
  private Observer<TiledImageInfo> observers;
  private ObservableImageSource.ExtendedProcessorListener listener;
  /**
   * One instance for the process. stop() closes the channel but keeps the instance.
   */
  private static ObservableImageSource instance;

  public static synchronized ObservableImageSource getInstance()
  {
    if (null == instance)
    {
      instance = new ScreenSharingModel();
    }
    return instance;
  }

  private ScreenSharingModel()
  {
  }

  /**
   * Call this in the active state for the owning controller.
   */
  synchronized private void startScreenSharing()
  {
    Logger2.debug("ScreenSharingModel.startScreenSharing()");
    int presenter = MeetingModelImpl.getInstance().getSessionInfo().getPresenterId();
    // A presenter id of 0 means there is no presenter, so no channel is opened.
    if (0 != presenter)
    {
      joinPresenterChannel(presenter);
    }
  }

  synchronized private void stopScreenSharing()
  {
    Logger2.debug("ScreenSharingModel.stopScreenSharing()");
    if(null != channel)
    {
      // The channel is closed before the processor it feeds is dropped.
      channel.close();
      channel = null;
    }
    if(null != screenShare)
    {
      if (null != listener)
      {
        screenShare.clearListener();
      }
      if (null != observers)
      {
        screenShare.removeObserver(observers);
      }
      screenShare = null;
    }
  }

  @Override
  public synchronized void addObserver(Observer<TiledImageInfo> observer)
  {
    Logger2.debug("ScreenSharingModel.addObserver()");
    // Only one observer is kept. joinPresenterChannel() attaches the stored one to each new
    // processor.
    this.observers = observer;
    if(null != screenShare)
    {
      screenShare.addObserver(this.observers);
    }
  }

  @Override
  public synchronized void removeObserver(Observer<TiledImageInfo> observer)
  {
    Logger2.debug("ScreenSharingModel.removeObserver()");
    // Clears the stored observer whichever one is passed.
    this.observers = null;
    if (screenShare != null)
    {
      screenShare.removeObserver(observer);
    }
  }

  @Override
  public synchronized void setListener(ObservableImageSource.ExtendedProcessorListener listener)
  {
    this.listener = listener;
    if (null != screenShare)
    {
      screenShare.setListener(this.listener);
    }
  }

  /** Drops the listener. */
  @Override
  public void clearListener()
  {
    listener = null;
    if (null != screenShare)
    {
      screenShare.clearListener();
    }
  }
  
  @Override
  public boolean isReady()
  {
    // False until a processor exists and has pending updates.
    return null != screenShare && screenShare.hasPendingUpdates();
  }

  private void joinPresenterChannel(int presenter)
  {
    Logger2.debug("ScreenSharingModel.joinCurrentPresenterChannel() presenter: " + presenter);
    if (null == screenShare)
    {
      // stopScreenSharing() drops the processor, so every presenter change builds a new one. The
      // stored observer and listener are attached to it.
      screenShare = factory.create();
      if (null != observers)
      {
        screenShare.addObserver(observers);
      }
      if (null != listener)
      {
        screenShare.setListener(listener);
      }
    }
    if (null == channel)
    {
      // If opening fails the field stays null, and the next presenter change tries again.
      channel = subscribeToChannel(15, presenter, 1, screenShare);
    }
  }

  /**
   * Subscribes to the given channel.
   *
   * @param channelId The channel id of the channel to subscribe to
   * @param anchor    The anchor from which the channel must originate
   * @param flags     The flags that are to be associated with the subscription
   * @return The channel that was opened.
   */
  public Channel subscribeToChannel(int channelId, int anchor, int flags, ChannelListener listener)
  {
    // getSession() throws IllegalStateException when called before createSession().
    Channel channel = MCSConnector.getInstance().getSession().openChannel(anchor, channelId, flags);
    if (null != channel)
    {
      channel.setListener(listener);
      Logger2.info("ScreensharingModel: Subscribed to channel " + channelId + " anchor " + anchor + " type " + flags + ".");
    }
    else
    {
      Logger2.error("ScreensharingModel: Subscribing to channel " + channelId + " anchor " + anchor + " type " + flags + " failed.");
    }
    return channel;
  }

  /**
   * From MeetingModel.
   */
  @Override
  public void start()
  {
    MCSConnector.getInstance().addListener(sharingListener);
    Logger2.debug("ScreenSharingModel.ScreenSharingModel() instantiated");
  }

  /**
   * From MeetingModel.
   */
  @Override
  public void stop()
  {
    Logger2.debug("ScreenSharingModel.dispose()");
    stopScreenSharing();
    // Clearing the flag means presenter changes are ignored until the next onJoined().
    sharingListener.reset();
    MCSConnector.getInstance().removeListener(sharingListener);
  }

  class ScreenSharingListener extends ConnectorAdapter
  {
    /**
     * Presenter changes before the join are ignored. onJoined() then replays the presenter that is
     * current at that point.
     */
    boolean joined = false;

    private ScreenSharingListener()
    {
    }

    @Override
    public void onJoined()
    {
      Logger2.debug("ScreenSharingModel.joinSucceeded()");
      joined = true;
      int presenter = MeetingModelImpl.getInstance().getSessionInfo().getPresenterId();
      if (0 != presenter)
      {
        onPresenterChanged(presenter);
      }
    }

    public void reset()
    {
      joined = false;
    }

    @Override
    public synchronized void onPresenterChanged(int presenterId)
    {
      Logger2.debug("ScreenSharingModel.presenterChanged()");
      if (joined)
      {
        // Closes the old presenter's channel and opens the new one. startScreenSharing() reads the
        // id that MCSConnector stored before this call.
        stopScreenSharing();
        startScreenSharing();
      }
    }
  }


}
