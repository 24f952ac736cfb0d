/*
 * Holds one MCS session: createSession() builds the scheduler, dispatcher and a LegacySession or
 * E2ESession depending on whether a key decodes from the session secret, then connect() registers
 * the event handler for each name in eventNames, starts the dispatcher and joins. EventHandler
 * turns incoming events into ConnectorListener callbacks under the listeners lock. With end-to-end
 * security, the first organizer publishes a salt in configureGroups() and others subscribe through
 * joinAnchor() when the anchor group arrives; the salt handler answers through
 * e2eSecuritySucceeded(), e2eSecurityFailed() and submitPassword(). disconnect() undoes connect()
 * and drops the session, after which getSession() throws.
 */
package unnamed;

import android.util.Base64;
import android.webkit.URLUtil;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Singleton that owns the MCS session and forwards its events to the registered
 * connector listeners.
 */
public class MCSConnector implements SecurityCallback, MeetingPasswordHandler
{
  /**
   * Each name is registered in connect() and removed in disconnect(), and handle() has a branch
   * for each of them; a name added here without a branch would only be logged.
   */
  private static final String[] eventNames = new String[] {
          "joined",
          "joinFailed",
          "joinTimeout",
          "reconnected",
          "reconnectFailed",
          "connectionLost",
          "securityError",
          "leftSession",
          "sessionShutdown",
          "dismissed",
          "anchorChanged",
          "channelAdvertised",
          "groupMembers",
          "participantStatus",
  };

  /**
   * Set by reconnect() so the next "joined" event also fires onRejoined(); a "joinFailed" event
   * clears it without notifying anyone of the rejoin.
   */
  private boolean awaitingRejoin = false;
  /**
   * Null until createSession() and again after disconnect(); connect() checks for that, while
   * leave() and reconnect() use it directly.
   */
  protected Session session = null;
  /**
   * Decoded in createSession(); null selects LegacySession and makes the "joined" branch notify
   * onJoined() directly.
   */
  private byte[] e2eKey = null;
  /**
   * Current salt handler; replaced by configureGroups() or joinAnchor(), forwarded passwords by
   * submitPassword(), and disposed in e2eSecuritySucceeded().
   */
  private E2ESaltHandler sessionJoiner;
  /**
   * Created in createSession(), started in connect(), stopped and nulled in disconnect().
   */
  private PollingLoop dispatcher;
  private EventHandler eventHandler;
  /**
   * Also the lock that serialises event dispatch with the e2e callbacks.
   */
  private ListenerCollection<ConnectorListener> listeners = new ListenerCollection<ConnectorListener>();

  private static MCSConnector instance;

  public static synchronized MCSConnector getInstance()
  {
    if (null == instance)
    {
      instance = new MCSConnector();
    }
    return instance;
  }

  private MCSConnector()
  {
  }

  /**
   * @param listener Listener interested in changes to the meeting.
   */
  public void addListener(ConnectorListener listener)
  {
    listeners.add(listener);
  }

  /**
   * @param listener Listener no longer interested in changes to the meeting.
   * @see #addListener
   */
  public void removeListener(ConnectorListener listener)
  {
    listeners.remove(listener);
  }

  /**
   * Registers the event handler and joins the session on a background thread,
   * waiting for that thread to finish.
   */
  public Session connect() throws Exception
  {
    // createSession() must have run first; otherwise connect() fails before any thread is started.
    if (null == session)
    {
      throw new IllegalStateException("_session is null");
    }
    // joinSession runs on a separate thread and connect() blocks in join() until that thread ends,
    // so the caller gets the session only after the join request has been issued; an
    // InterruptedException from join() propagates to the caller.
    Thread joinThread = new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          // A failure to install the default SSL factory is only printed; the join still proceeds.
          SslSocketFactoryHolder.setFactoryOnce(SslSocketFactories.getDefaultFactory());
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        // Replaces the handler built in createSession(); disconnect() removes this one from each
        // event name.
        eventHandler = new EventHandler();
        for (String _mSessionEvent : eventNames)
        {
          session.addEventListener(_mSessionEvent, eventHandler);
        }
        dispatcher.start();
        session.joinSession(createSessionParams());
      }
    };
    joinThread.start();
    joinThread.join();
    return session;
  }

  public boolean hasSession()
  {
    return session != null;
  }

  public boolean isDisconnected()
  {
    // Returns false when there is no session at all, so callers need hasSession() to tell the two
    // cases apart.
    return session != null && "DISCONNECTED".equals(session.getState());
  }

  public Session getSession()
  {
    if (session == null)
    {
      throw new IllegalStateException("MCSConnector.getSession() called before session was created.");
    }
    return session;
  }

  /**
   * Leave the meeting.
   */
  public void leave()
  {
    Logger2.debug("MCSConnector.leave()");
    session.leave();
  }

  /**
   * Tear down the underlying session.
   */
  public void disconnect()
  {
    Logger2.debug("MCSConnector.disconnect()");
    // Needs connect() to have run, since dispatcher, session and eventHandler are all used here.
    dispatcher.stop();
    dispatcher = null;
    for (String sessionEvent : eventNames)
    {
      session.removeEventListener(sessionEvent, eventHandler);
    }
    session = null;
  }

  public void reconnect()
  {
    // The flag is set before the transport request so a "joined" event arriving in response is
    // recognised as a rejoin.
    awaitingRejoin = true;
    session.sendTransport(new TransportType(0));
  }

  class EventHandler extends TypedListener
  {
    @Override
    public void handle(Event event)
    {
      // Uses the same lock as e2eSecuritySucceeded() and e2eSecurityFailed(). Listeners are called while the
      // lock is held.
      synchronized (listeners)
      {
        try
        {
          // This collects event details and is logged at info level after a
          // branch completes.
          String eventDetails = "Event Received: " + event;

          if (event.getName().equals("joined"))
          {
            // Records the local participant id as soon as the join is acknowledged.
            UserInfo.getInstance().setId(session.getParticipantId());
            // The first organizer publishes the salt and group memberships and listeners hear
            // onJoined() right away; e2eSecuritySucceeded() calls onJoined() again when the salt
            // handler finishes.
            if (UserRoleManager.getInstance().isFirstOrganizer())
            {
              configureGroups();
              for (ConnectorListener listener : listeners)
              {
                if (listener != null)
                  listener.onJoined();
              }
            }

            // Without a key, listeners hear onJoined() here. Non-organizers with a key hear it
            // from e2eSecuritySucceeded() instead.
            if (e2eKey == null)
            {
              for (ConnectorListener listener : listeners)
              {
                if (listener != null)
                  listener.onJoined();
              }
            }

            // Independent of the branches above, so a rejoin first fires onJoined() where it
            // applies and then onRejoined().
            if (awaitingRejoin)
            {
              awaitingRejoin = false;
              for (ConnectorListener listener : listeners)
              {
                if (listener != null)
                  listener.onRejoined();
              }
            }
          }
          else if (event.getName().equals("joinFailed"))
          {
            if (awaitingRejoin)
            {
              awaitingRejoin = false;
            }
            // The casts in these branches assume the session delivers the matching event subclass
            // for each name; a mismatch throws ClassCastException, which the catch below logs.
            JoinFailedEvent jfe = (JoinFailedEvent) event;
            eventDetails += " currentState " + jfe.currentState + " reason: " + jfe.reason;
            for (ConnectorListener listener : listeners)
            {
              if (listener != null)
                listener.onJoinFailed(jfe.reason);
            }
          }
          else if (event.getName().equals("joinTimeout"))
          {
            for (ConnectorListener listener : listeners)
            {
              if (listener != null)
                listener.onJoinTimeout();
            }
          }
          else if (event.getName().equals("connectionLost"))
          {
            for (ConnectorListener listener : listeners)
            {
              if (listener != null)
                listener.onConnectionLost();
            }
          }
          else if (event.getName().equals("securityError"))
          {
            for (ConnectorListener listener : listeners)
            {
              if (listener != null)
                listener.onSecurityError();
            }
          }
          else if (event.getName().equals("leftSession"))
          {
            for (ConnectorListener listener : listeners)
            {
              if (listener != null)
                listener.onLeftSession();
            }
          }
          else if (event.getName().equals("sessionShutdown"))
          {
            for (ConnectorListener listener : listeners)
            {
              if (listener != null)
                listener.onSessionShutdown();
            }
          }
          else if (event.getName().equals("anchorChanged"))
          {
            AnchorChangedEvent ace = (AnchorChangedEvent) event;
            eventDetails += " channel " + ace.channel + " anchor " + ace.anchor;
            for (ConnectorListener listener : listeners)
            {
              if (listener != null)
                listener.onAnchorChanged();
            }
          }
          else if (event.getName().equals("channelAdvertised"))
          {
            ChannelAdvertisedEvent cae = (ChannelAdvertisedEvent) event;
            eventDetails += cae.state + " Channel:" + cae.codecId + " Anchor:" + cae.channelId + " ChannelType:" + cae.flags + " State:" + cae.state;
            for (ConnectorListener listener : listeners)
            {
              if (listener != null)
                listener.onChannelAdvertised(cae.codecId, cae.channelId, cae.flags, cae.state);
            }
          }
          else if (event.getName().equals("groupMembers"))
          {
            GroupMembersEvent gme = (GroupMembersEvent) event;
            eventDetails += gme.groupName + " " + gme.groupType;
            // Handle anchor and presenter changes here and pass update to others
            if (gme.groupType == 6)
            {
              if (!UserRoleManager.getInstance().isFirstOrganizer())
              {
                joinAnchor(gme.members.first());
              }
            }
            else if (gme.groupType == 5)
            {
              IntSet members = gme.members;
              // An empty presenter group changes nothing and notifies no one; otherwise the first
              // member is stored as presenter in the session info before listeners are told.
              if (members.size() > 0)
              {
                int presenter = gme.members.first();
                MeetingModelImpl.getInstance().getSessionInfo().setPresenterId(presenter);
                for (ConnectorListener listener : listeners)
                {
                  if (listener != null)
                    listener.onPresenterChanged(presenter);
                }
              }
            }
            else
            {
              for (ConnectorListener listener : listeners)
              {
                if (listener != null)
                  listener.onGroupMembersChanged();
              }
            }
          }
          else if (event.getName().equals("participantStatus"))
          {
            ParticipantStatusEvent pse = (ParticipantStatusEvent) event;
            eventDetails += "PARTICIPANT_STATUS - " + pse.detail;
            ObjectMap hashTable = pse.statuses;
            // Appends the value of each status key to the log line.
            Enumeration<IntHolder> enumeration = hashTable.keys();
            while (enumeration.hasMoreElements())
            {
              eventDetails += " " + enumeration.nextElement().value;
            }
            eventDetails += " IMSessionState: " + pse.sessionState;
            for (ConnectorListener listener : listeners)
            {
              if (listener != null)
                listener.onParticipantStatus();
            }
          }
          else if (event.getName().equals("dismissed"))
          {
            eventDetails += "DISMISSED";
            for (ConnectorListener listener : listeners)
            {
              if (listener != null)
                listener.onDismissed();
            }
          }
          else if (event.getName().equals("reconnected"))
          {
            for (ConnectorListener listener : listeners)
            {
              if (listener != null)
                listener.onReconnected();
            }
          }
          else if (event.getName().equals("reconnectFailed"))
          {
            for (ConnectorListener listener : listeners)
            {
              if (listener != null)
                listener.onReconnectFailed();
            }
          }
          // Reached only when no exception occurred; a throwing listener stops the remaining
          // listeners of that branch and the event is logged as an error instead.
          Logger2.info(eventDetails);
        }
        catch (Exception ex)
        {
          Logger2.error("MCSConnector.eventHandler() " + event, ex);
        }
      }
    }
  }

  public Session createSession()
  {
    // A fresh scheduler, dispatcher and handler are built for each new session.
    DefaultItemRegistry scheduler = new DefaultItemRegistry();
    dispatcher = new PollingLoop(scheduler);
    eventHandler = new EventHandler();

    String e2eSecret = MeetingModelImpl.getInstance().getSessionInfo().getSessionSecret();
    // The secret is URL-decoded and then Base64-decoded to obtain the key.
    byte[] decodeBytes = URLUtil.decode(e2eSecret.getBytes());
    e2eKey = Base64.decode(decodeBytes, Base64.DEFAULT);

    if (e2eKey == null)
    {
      Logger2.info("No E2Esec.");
      session = new LegacySession(scheduler);
    }
    else
    {
      session = new E2ESession(scheduler);
    }
    return session;
  }

  protected SessionParams createSessionParams()
  {
    SessionInfo sessionInfo = MeetingModelImpl.getInstance().getSessionInfo();
    SessionParams param = new SessionParams();
    // With no session info the params are returned with only the defaults of SessionParams.
    if (sessionInfo == null)
    {
      Logger2.error("Session Info object is null");
      // todo: what to do here?
    }
    else
    {
      ServerAddress serverUrl = new ServerAddress(1, sessionInfo.getServerIP(), sessionInfo.getServerPort());
      int participantID = sessionInfo.getParticipantId();
      ServerGroup serverDef = new ServerGroup(participantID, 0);
      serverDef.servers = new ServerAddress[]{serverUrl};
      param.serverGroups = new ServerGroup[]{serverDef};
      // The session id string must be numeric; otherwise Long.parseLong throws
      // NumberFormatException to the caller.
      param.sessionId = Long.parseLong(sessionInfo.getSessionId());
      param.useE2e = true;
      param.transport = new TransportType(0);
      int userRole = sessionInfo.getRole();
      // Maps roles 0, 1 and 2 to protocol role codes; any other value is logged and treated as
      // role 0, so role 7, for example, joins with 272.
      switch (userRole)
      {
        case 0:
          param.participantRole = 272;
          break;
        case 1:
          param.participantRole = 274;
          break;
        case 2:
          param.participantRole = 273;
          break;
        default:
          Logger2.error("Unexpected user role value (" + userRole + ").  Expected values are 0(attendee), 1(panelist), 2(organizer)");
          param.participantRole = 272;
          break;
      }
      param.groupFlags = sessionInfo.getGroupFlags();

      // Set the tracking id.
      param.trackingId = sessionInfo.getTrackingId();
    }
    return param;
  }

  /**
   * Sets up E2E security and group access for organizer.
   */
  private void configureGroups()
  {

    // Replaces any earlier salt handler. Its failures come back through e2eSecurityFailed() and
    // its completion through e2eSecuritySucceeded().
    sessionJoiner = new E2ESaltHandler();
    sessionJoiner.setListener(this);
    sessionJoiner.publishSalt((E2ESession) session, e2eKey, 5);
    IntSet participantsGrpSet = new IntSet();
    participantsGrpSet.add(2);
    IntSet organizersGrpSet = new IntSet();
    organizersGrpSet.add(3);
    IntSet panelistsAndPresentersGrpSet = new IntSet();
    panelistsAndPresentersGrpSet.add(9);
    panelistsAndPresentersGrpSet.add(5);
    IntSet presenterGrpSet = new IntSet();
    presenterGrpSet.add(5);
    IntSet panelistsGrpSet = new IntSet();
    panelistsGrpSet.add(9);
    // Groups 20 to 22 take different member sets in a webinar; in a regular meeting both sets
    // passed for them are participantsGrpSet.
    boolean isWebinar = MeetingModelImpl.getInstance().getMeetingInfo().isWebinar();

    session.setGroupMembership(10, 3, participantsGrpSet);
    session.setGroupMembership(11, 3, participantsGrpSet);
    session.setGroupMembership(15, 1, participantsGrpSet);

    session.setGroupMembership(20, participantsGrpSet, isWebinar ? organizersGrpSet : participantsGrpSet);
    session.setGroupMembership(21, organizersGrpSet, isWebinar ? panelistsAndPresentersGrpSet : participantsGrpSet);
    session.setGroupMembership(22, presenterGrpSet, isWebinar ? panelistsGrpSet : participantsGrpSet);
    session.setGroupMembership(23, 3, panelistsGrpSet);

  }

  private void joinAnchor(int anchor)
  {
    // Subscribes to the salt published from the given anchor, with the same key and the same value
    // 5 that configureGroups() publishes with.
    sessionJoiner = new E2ESaltHandler();
    sessionJoiner.setListener(this);
    sessionJoiner.subscribeSalt((E2ESession) session, e2eKey, 5, anchor);
  }

  /**
   * Releases the salt handler and tells the listeners that the join is complete.
   */
  @Override
  public void e2eSecuritySucceeded() throws Exception
  {
    // The handler is disposed and dropped first, so a later submitPassword() has no handler to
    // forward to.
    sessionJoiner.dispose();
    sessionJoiner = null;
    // Takes the listeners lock so this onJoined() cannot interleave with event dispatch.
    synchronized (listeners)
    {
      for (ConnectorListener listener : listeners)
      {
        if (listener != null)
          listener.onJoined();
      }
    }
  }

  @Override
  public void e2eSecurityFailed(int reason)
  {
    synchronized (listeners)
    {
      // Reason 1 and any unknown reason both report join failure code 2001 and reason 4 reports
      // 15; reasons 2 and 3 pass this object so a listener can answer through submitPassword().
      switch (reason)
      {
        case 1:
          for (ConnectorListener listener : listeners)
          {
            if (listener != null)
              listener.onJoinFailed(2001);
          }
          break;
        case 2:
          for (ConnectorListener listener : listeners)
          {
            if (listener != null)
              listener.onPasswordRequired(this);
          }
          break;
        case 3:
          for (ConnectorListener listener : listeners)
          {
            if (listener != null)
              listener.onPasswordInvalid(this);
          }
          break;
        case 4:
          for (ConnectorListener listener : listeners)
          {
            if (listener != null)
              listener.onJoinFailed(15);
          }
          break;
        default:
          Logger2.error("MCSConnector.e2eSecurityFailed: Unexpected failure reason(" + reason + ")");
          for (ConnectorListener listener : listeners)
          {
            if (listener != null)
              listener.onJoinFailed(2001);
          }
          break;
      }
    }
  }

  @Override
  public void submitPassword(String password)
  {
    // Valid only between configureGroups() or joinAnchor() and e2eSecuritySucceeded(). Taken under the
    // session's lock, then the listeners', as the session's own events are, so that completing
    // the join here cannot deadlock with an event arriving.
    synchronized (session.getSchedules().getLock())
    {
      sessionJoiner.submitPassword(password);
    }
  }

  /**
   * Disconnects the current instance and drops the singleton.
   */
  public static void destroy()
  {
    // Needs an existing instance; after this, getInstance() creates a new connector with no
    // listeners.
    instance.disconnect();
    instance = null;
  }

}
