/*
 * Tracks whether the local participant may see the attendee list and relays roster and visibility
 * changes to registered listeners, while also carrying out organizer actions such as promoting,
 * making presenter and removing participants. start() must run before anything that reads the
 * roster, since it fills participants and organizerPromoter; stop() unsubscribes and clears them.
 * Roster updates arrive through onParticipantChanged and setting changes through the two setting
 * callbacks; both paths can set canView, and an update showing the local participant newly as
 * organizer also raises isOrganizer, sets the global role and reconnects voice.
 */
package unnamed;

import com.seltaren.gotomeeting.models.IVoiceModel;

public class AttendeeListModel implements MeetingStateProvider, ParticipantRoster.RosterListener, EventListener
{
  private static AttendeeListModel instance;
  private OrganizerPromoter organizerPromoter;
  /**
   * Starts true, so the list is visible until a CanViewAttendees setting or the organizer check
   * says otherwise; stop() does not reset it.
   */
  private boolean canView = true;
  /**
   * Both collections are also used as locks while being iterated, so listeners run with that lock
   * held.
   */
  private final ListenerCollection<MeetingStateProvider.ParticipantListener> participantListeners = new ListenerCollection<MeetingStateProvider.ParticipantListener>();
  private final ListenerCollection<MeetingStateProvider.ViewStateListener> canViewListeners = new ListenerCollection<MeetingStateProvider.ViewStateListener>();
  /**
   * Captured in start() from the user role and raised by handleParticipantUpdate, so a promotion
   * is acted on only at the false-to-true change.
   */
  private boolean isOrganizer;
  private ParticipantRoster participants;

  private AttendeeListModel()
  {
  }


  /**
   * Lazily creates the one shared instance; synchronized so concurrent first calls cannot create
   * two.
   */
  public static synchronized AttendeeListModel getInstance()
  {
    if (null == instance)
    {
      instance = new AttendeeListModel();
    }
    return instance;
  }

  @Override
  public void start()
  {
    // Each start() builds a new promoter and registers again with the roster.
    organizerPromoter = new RmpAudioController();
    participants = ParticipantModel.getInstance();
    participants.addListener(this);
    // Registered under the setting name "CanViewAttendees", which stop() removes by the same name.
    SharedSettingsHolder.getSharedSettings().addListener("CanViewAttendees", this);
    // Snapshot of the role at start; a later promotion is detected by comparing against this
    // value.
    isOrganizer = UserRoleManager.getInstance().getRole() == UserRoleController.UserRole.ORGANIZER;
  }

  @Override
  public void stop()
  {
    // The null check lets stop() run before start() or a second time without failing.
    if (participants != null)
    {
      participants.removeListener(this);
      participants = null;
    }
    organizerPromoter = null;
    isOrganizer = false;
    SharedSettingsHolder.getSharedSettings().removeListener("CanViewAttendees");
  }

  /**
   * @param listener Listener interested in changes to the set of participants.
   */
  @Override
  public void addParticipantListener(MeetingStateProvider.ParticipantListener listener)
  {
    participantListeners.add(listener);
  }

  /**
   * @param listener Listener no longer interested in changes to the set of participants.
   * @see #addParticipantListener
   */
  @Override
  public void removeParticipantListener(MeetingStateProvider.ParticipantListener listener)
  {
    participantListeners.remove(listener);
  }

  /**
   * @param listener Listener interested in changes in view restrictions.
   */
  @Override
  public void addViewStateListener(MeetingStateProvider.ViewStateListener listener)
  {
    canViewListeners.add(listener);
  }

  /**
   * @param listener Listener no longer interested in changes in view restrictions.
   * @see #addViewStateListener
   */
  @Override
  public void removeViewStateListener(MeetingStateProvider.ViewStateListener listener)
  {
    canViewListeners.remove(listener);
  }

  /**
   * @return True if and only if this participant should see the attendee list
   */
  @Override
  public boolean canView()
  {
    return canView;
  }

  /**
   * Handles changes to a participant's CanViewAttendees setting.  A change for this
   * participant is handled like a global setting change.
   */
  @Override
  public void onParticipantSettingChanged(String settingName, int participantID, DataContainer settingContainer)
  {
    // The setting name is matched case-insensitively; every other setting is ignored.
    if ("CanViewAttendees".equalsIgnoreCase(settingName))
    {
      // A change aimed at the local participant goes through onGlobalSettingChanged, so the
      // organizer exemption applies there too.
      if (participantID == getMyParticipantId())
      {
        onGlobalSettingChanged("CanViewAttendees", settingContainer);
      }
      else
      {
        // An unknown id skips the record update, but listeners are still told about the visibility
        // change.
        Participant p = participants.getParticipant(participantID);
        if (p != null)
        {
          p.setAttendeeListAllowed(settingContainer.getBoolean("Value"));
        }

        synchronized (participantListeners)
        {
          for (MeetingStateProvider.ParticipantListener listener : participantListeners)
          {
            if (listener != null)
            {
              listener.onParticipantVisibilityChanged(participantID, settingContainer.getBoolean("Value"));
            }
          }
        }
      }
    }
  }

  /**
   * Handles updates to application settings.
   */
  @Override
  public void onGlobalSettingChanged(String settingName, DataContainer container)
  {
    try
    {
      // Organizers keep their current canView; only non-organizers follow the setting. Any
      // exception, for example from reading the container, is logged and swallowed.
      if (!participants.isOrganizer(getMyParticipantId()))
      {
        notifyCanViewChanged(container.getBoolean("Value"));
      }
    }
    catch (Exception e)
    {
      Logger2.error("AttendeeListModel.newGlobalSettingEvent() name: " + settingName + " " + container.toText(), e);
    }
  }

  private void notifyCanViewChanged(boolean value)
  {
    // Stored before notifying so a listener calling canView() sees the new value; listeners are
    // told even when the value did not change.
    canView = value;
    synchronized (canViewListeners)
    {
      for (MeetingStateProvider.ViewStateListener l : canViewListeners)
      {
        if (l != null)
        {
          l.onVisibilityChanged(canView);
        }
      }
    }
  }


  @Override
  public int getMyParticipantId()
  {
    // Throws IllegalStateException via getSession() when no session exists.
    return MCSConnector.getInstance().getSession().getParticipantId();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean makeOrganizer(int participantId)
  {
    Participant participant = participants.getParticipant(participantId);
    // True only for a known, active participant that organizerPromoter accepts.
    return ((null != participant) && (participant.getPresence() == Participant.PresenceState.eActive) && organizerPromoter.promoteToOrganizer(participantId));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void makePresenter(int participantId)
  {
    // Group 5 is the group MCSConnector's event handler reads as the presenter group, so the
    // change comes back to connector listeners as onPresenterChanged once the server reports it.
    IntSet p = new IntSet();
    p.add(participantId);
    MCSConnector.getInstance().getSession().updateGroup(5, p);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void removeParticipant(int participantId)
  {
    MCSConnector.getInstance().getSession().removeParticipant(participantId);
  }

  /**
   * Ignored.
   */
  @Override
  public void onReset()
  {
  }

  @Override
  public void onParticipantChanged(Participant participant)
  {
    handleParticipantUpdate(participant);
  }


  private void handleParticipantUpdate(final Participant participant)
  {
    try
    {
      // Becoming organizer makes the attendee list visible.
      if (participant.isMe() && participant.getRole() == Participant.Role.eOrganizer)
      {
        // Runs on every update about the local participant holding the organizer role, not only on
        // promotion, so view-state listeners can hear true repeatedly.
        notifyCanViewChanged(true);
      }

      synchronized (participantListeners)
      {
        for (MeetingStateProvider.ParticipantListener listener : participantListeners)
        {
          if (listener != null)
          {
            listener.onParticipantChanged(participant);
          }
        }
      }

      if (participant.isMe())
      { // if this update is intended for "me", then check if I have been promoted to organizer
        Participant.Role newRole = participant.getRole();
        // Only the first update showing the organizer role after a non-organizer state does the
        // work below; later updates find isOrganizer already true and skip it.
        if (!isOrganizer && newRole == Participant.Role.eOrganizer)
        { // I've been promoted
          isOrganizer = true;
          synchronized (canViewListeners)
          {
            for (MeetingStateProvider.ViewStateListener l : canViewListeners)
            {
              if (l != null)
              {
                // Listeners receive canBeOrganizer() from the roster's own record of the local
                // participant, not a value taken from this update.
                l.onOrganizerChanged(participants.getMe().canBeOrganizer());
              }
            }
          }

          UserRoleManager.getInstance().setRole(UserRoleController.UserRole.ORGANIZER);

          // Voice is disconnected and then connected again after the role change.
          IVoiceModel voice = VoiceModel.getInstance();
          voice.disconnect();
          voice.connect();
        }
      }
    }
    catch (Exception ex)
    {
      // Any exception from a listener or a promotion step is logged here, and the steps after the
      // failing one are skipped.
      Logger2.error("AttendeeListModel.onParticipantUpdated() participant: " + participant.toString(), ex);
    }
  }

}
