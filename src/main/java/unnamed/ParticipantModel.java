/*
 * Keeps a roster of meeting participants keyed by participant id, built from business-card events
 * and kept in step with mute events and presenter changes. start() registers with the card store,
 * the shared settings and the connector, then loads every existing card through updateParticipant.
 * A mute event for a connection whose card is not known yet is parked in pendingParticipants,
 * keyed by connection id. When a card with a matching PSTN or VoIP id arrives, updateParticipant
 * moves that entry into the roster or copies its mute state. dispose() unregisters the three
 * listeners and clears the roster, but not the pending map.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ParticipantModel extends TypedListener implements ParticipantRoster, EventListener
{
    /**
     * Lazily created by the synchronized getInstance(), so every caller shares one roster.
     */
    private static ParticipantRoster instance;

    /**
     * Set from the session info in start(), then kept current by PresenterChangeHandler, which
     * treats 0 as "no earlier presenter".
     */
    private int presenterId;
    private PresenterChangeHandler presenterHandler = new PresenterChangeHandler();

    private HashMap<Integer, Participant> participants = new HashMap<>();
    /**
     * Keyed by connection id rather than participant id, because a mute event carries only the
     * connection id. Entries have no participant id until updateParticipant adopts them.
     */
    private HashMap<Integer, Participant> pendingParticipants = new HashMap<>();

    /**
     * Each notification loop iterates this collection while holding its monitor.
     */
    private ListenerCollection <RosterListener> listeners = new ListenerCollection<>();

    private ParticipantModel()
    {
    }

    public static synchronized ParticipantRoster getInstance()
    {
        if ( instance == null )
            instance = new ParticipantModel();

        return instance;
    }

    @Override
    public void start()
    {
        BusinessCardStore.getBusinessCardGroup().addListener(BusinessCardChangeEvent.TYPE, this);
        SharedSettingsHolder.getSharedSettings().addListener("MachineSupports", this);
        MCSConnector.getInstance().addListener(presenterHandler);
        presenterId = MeetingModelImpl.getInstance().getSessionInfo().getPresenterId();

        // Existing cards go through the same update path as later events, but no listeners are
        // notified during this initial load.
        for ( BusinessCard2 bc : BusinessCardStore.getBusinessCardGroup().getCards() )
        {
            updateParticipant((BusinessCard) bc);
        }
    }

    @Override
    public void handle(Event event)
    {
        // The cast relies on this listener being registered only for BusinessCardChangeEvent.TYPE
        // in start().
        BusinessCardChangeEvent bcEvent = (BusinessCardChangeEvent) event;
        Participant participant = updateParticipant((BusinessCard) bcEvent.businessCard);
        
        Logger2.debug("DISPATCH: bizcard: " + ((BusinessCard) bcEvent.businessCard).toString());
        synchronized(listeners)
        {
            for(RosterListener listener : listeners)
            {
                if(listener!=null)
                {
                    listener.onParticipantChanged(participant);
                }
            }
        }

    }

    /**
     * Handle and update mute state for participant
     * @param connectionId the connection id to parse
     * @param muteState the mute state
     */
    @Override
    public void handleMuteEvent(int connectionId, Participant.MuteState muteState)
    {
        // A connection id of 0 is rejected. updateParticipant also uses 0 to mean a card has no
        // connection.
        if(connectionId == 0)
        {
            Logger2.debug("ParticipantModel.handleMuteEvent( int connectionId, MuteState muteState): called with connectionId of 0, this shouldn't happen!", new Exception());

            return;
        }

        boolean foundParticipant = false;
        Participant pendingParticipant = null;

        // Linear search that matches either the VoIP or the PSTN id. On a match, any stale pending
        // entry for the same connection is dropped.
        for (Participant oneParticipant : participants.values())
        {
            if (connectionId == oneParticipant.getVoipConnectionId() || connectionId == oneParticipant.getPstnConnectionId())
            {
                foundParticipant = true;
                pendingParticipant = oneParticipant;

                if(pendingParticipants.containsKey(connectionId))
                    pendingParticipants.remove(connectionId);
                break;
            }
        }

        // For an unknown connection a placeholder is stored. HashMap.put replaces an older
        // placeholder for the same id, so only the latest mute state is kept.
        if (!foundParticipant)
        {
            pendingParticipant = new Participant();
            pendingParticipants.put(connectionId, pendingParticipant);
        }

        // Only allow this to be set on the connectionId for the connection type
        if(pendingParticipant.getConnectionMode() == Participant.ConnectionMode.eModeNone ||
                (pendingParticipant.getConnectionMode() == Participant.ConnectionMode.eModeVoip && connectionId == pendingParticipant.getVoipConnectionId()) ||
                (pendingParticipant.getConnectionMode() != Participant.ConnectionMode.eModeVoip && connectionId == pendingParticipant.getPstnConnectionId()))
            pendingParticipant.setMuteState(muteState);

        // Pending placeholders are not announced; listeners hear about them once a card adopts
        // them.
        if(pendingParticipants.containsKey(connectionId))
            return;

        // Only a participant found in the roster reaches this point, so listeners only ever see
        // roster members here.
        synchronized (listeners)
        {
            for (RosterListener listener : listeners)
            {
                if (listener != null)
                    listener.onParticipantChanged(pendingParticipant);
            }
        }
    }

    /**
     * Updates the participant, or the pending participant object and will
     * reconcile them if this participant has a pending object.
     * @param card Represents the incoming participant.
     * @return Returns the newly created or updated participant object.
     */
    private Participant updateParticipant(BusinessCard card)
    {

        // Check if a pending mute state exists for this user's connectionId. Consolidate the two entries if so.
        Participant participant = null;
        // The PSTN id wins over the VoIP id. For example, PSTN 0 and VoIP 57 give 57, and PSTN 12
        // and VoIP 57 give 12. Both 0 leave 0, which skips the pending lookups.
        int connectionId = 0;

        if(card.getPstnConnectionId() != 0)
            connectionId = card.getPstnConnectionId();
        else if(card.getVoipConnectionId() != 0)
            connectionId = card.getVoipConnectionId();

        participant = participants.get(card.getId());

        if ( participant == null )
        {
            // Not in list yet.
            // Check pending list.
            if(connectionId != 0)
            {
                // Adopting the placeholder keeps the mute state it collected. It then takes the
                // card's id and moves from the pending map into the roster.
                participant = pendingParticipants.get(connectionId);

                if(participant != null)
                {
                    participant.setId(card.getId());
                    pendingParticipants.remove(connectionId);
                    participants.put(participant.getId(), participant);
                }
            }

            if(participant == null)
            {
                // Counted only for a genuinely new participant, not for an adopted placeholder or
                // for an entry already created by onParticipantSettingChanged.
                UsageStats.incrementParticipants();
                participant = new Participant();
                participant.setId(card.getId());
                participants.put(participant.getId(), participant);
            }
        }
        else
        {
            // The pending entry for an already known participant is always removed. Its mute state
            // is copied only when the connection id matches the card's type: the VoIP id for type
            // 1, the PSTN id otherwise.
            Participant pendingParticipant = null;

            if(connectionId != 0)
                pendingParticipant = pendingParticipants.get(connectionId);

            // We know that this participant is already in the list. We must be receiving a connection type update.

            // Check the pending list as well and clear out the entry there if it exists.
            if(pendingParticipant != null)
            {
                // Allow this to be set on the connectionId for the connection type

                if((card.getConnectionType() == 1 && connectionId == card.getVoipConnectionId()) ||
                        (card.getConnectionType() != 1 && connectionId == card.getPstnConnectionId()))
                    participant.setMuteState(pendingParticipant.getMuteState());
                pendingParticipants.remove(connectionId);
            }
        }

        // Update values.
        participant.setName(card.getName());
        // All card fields are overwritten on each update, so the card is the source of truth for
        // these values.
        participant.setEmail(card.getEmail());
        participant.setRole(card.getRole());
        participant.setPresence(card.getState());
        participant.setConnectionMode(card.getConnectionType());
        participant.setVoipConnectionId(card.getVoipConnectionId());
        participant.setPstnConnectionId(card.getPstnConnectionId());
        // isMe compares against the connector session's participant id. The presenter flag is read
        // from the session info rather than the presenterId field.
        participant.setMe(card.getId() == MCSConnector.getInstance().getSession().getParticipantId());
        participant.setPresenter(card.getId() == MeetingModelImpl.getInstance().getSessionInfo().getPresenterId());

        // The usage meeting name follows my own participant once it is in the roster. Before that,
        // it is taken from the card being processed only if that card is mine.
        Participant me = participants.get(MCSConnector.getInstance().getSession().getParticipantId());

        if (me != null)
            UsageStats.setMeetingName(me.getName());
        else if (participant.isMe())
            UsageStats.setMeetingName(participant.getName());

        if (!participant.isMe())
            UsageStats.checkCompanionApp(participant.getName());
        // For the organizer, the lower-cased email is matched against a fixed substring and two
        // domain suffixes. A match sets the usage internal-meeting count to 1.
        if (isOrganizer(participant.getId()))
        {
            String organizerEmail = participant.getEmail().toLowerCase();
            if (organizerEmail.contains("vendorco") || organizerEmail.endsWith("vendor-one.example") || organizerEmail.endsWith("vendor-two.example"))
                UsageStats.setInternalMeetingCount(1);
        }

        return participant;
    }

    @Override
    public void onParticipantSettingChanged(String key, int id, DataContainer value)
    {
        // Only "MachineSupports" is handled. If no card has arrived yet, a bare participant is
        // created under that id, and the later card update fills it in through the
        // known-participant branch.
        if ( "MachineSupports".equals(key) )
        {
            Participant participant = participants.get(id);

            if ( participant == null )
            {
                participant = new Participant();
                participant.setId(id);
                participants.put(participant.getId(), participant);
            }

            participant.getPermissions().update(value);
        }
    }

    @Override
    public void onGlobalSettingChanged(String key, DataContainer value)
    {
    }

    @Override
    public void onReset()
    {
    }

    @Override
    public Participant getMe()
    {
        // Returns the first entry flagged as me. Otherwise it logs with a stack trace and returns
        // null, so callers must handle null.
        for ( Participant participant : participants.values() )
        {
            if ( participant.isMe() )
                return participant;
        }

        // Ended up not finding your participant object.
        Logger2.debug("ParticipantModel.getMe(): could not find my participant object!", new Exception());

        return null;
    }

    @Override
    public ArrayList<Participant> getParticipants()
    {
        // A new list, so changing it leaves the roster alone; the Participant objects inside are
        // the roster's own instances.
        return new ArrayList<>(participants.values());
    }

    @Override
    public Participant getParticipant( int id)
    {
        return participants.get(id);
    }

    @Override
    public ArrayList<Participant> getActiveOrganizers()
    {

        // Both conditions must hold: organizers whose presence is anything other than active are
        // left out.
        ArrayList<Participant> organizers = new ArrayList<>();

        for ( Participant participant : participants.values() )
        {
            if ( participant.getRole() == Participant.Role.eOrganizer &&
                    participant.getPresence() == Participant.PresenceState.eActive )
            {
                organizers.add(participant);
            }
        }

        return organizers;
    }

    /**
     * The number of panelists in the roster.
     */
    @Override
    public int getPanelistCount()
    {
        int count = 0;

        for ( Participant participant : participants.values() )
        {
            if ( participant.getRole() == Participant.Role.ePanelist )
                count++;
        }

        return count;
    }

    @Override
    public int getPresenterId()
    {
        return presenterId;
    }

    @Override
    public boolean isOrganizer(int participantId)
    {
        Participant participant = participants.get(participantId);
        // An id not in the roster counts as not an organizer.
        return participant != null && participant.getRole() == Participant.Role.eOrganizer;
    }

    @Override
    public void addListener( RosterListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeListener( RosterListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void dispose()
    {
        Logger2.debug("ParticipantModel.dispose()");
        // Pending placeholders survive dispose, and the singleton instance is kept.
        participants.clear();
        BusinessCardStore.getBusinessCardGroup().removeListener( BusinessCardChangeEvent.TYPE, this);
        SharedSettingsHolder.getSharedSettings().removeListener("MachineSupports");
        MCSConnector.getInstance().removeListener(presenterHandler);
    }

    /**
     * Inner class, so it reads and writes the enclosing model's presenterId and roster.
     */
    class PresenterChangeHandler extends ConnectorAdapter
    {
        private PresenterChangeHandler()
        {
        }

        @Override
        public void onPresenterChanged(int participantId)
        {
            Participant notifyParticipant;
            int oldPresenterId = 0;

            synchronized(this)
            {
                // A repeated presenter id does nothing, so listeners are not notified twice.
                if (presenterId != participantId)
                {
                    oldPresenterId = presenterId;
                    presenterId = participantId;

                    // Example: moving from 5 to 9 clears participant 5's flag and announces it,
                    // then sets and announces 9. Moving from 0 announces only 9.
                    if (oldPresenterId != 0)
                    {
                        notifyParticipant = participants.get(oldPresenterId);

                        if (notifyParticipant != null)
                        {
                            notifyParticipant.setPresenter(false);

                            synchronized(listeners)
                            {
                                for(RosterListener listener : listeners)
                                {
                                    if(listener!=null)
                                    {
                                        listener.onParticipantChanged(notifyParticipant);
                                    }
                                }
                            }
                        }
                    }

                    // If the new presenter is not in the roster, the flag is not set, but
                    // listeners are still called with null.
                    notifyParticipant = participants.get(participantId);

                    if (notifyParticipant != null)
                        notifyParticipant.setPresenter(true);

                    synchronized(listeners)
                    {
                        for(RosterListener listener : listeners)
                        {
                            if(listener!=null)
                            {
                                listener.onParticipantChanged(notifyParticipant);
                            }
                        }
                    }
                }
            }
        }
    }
}
