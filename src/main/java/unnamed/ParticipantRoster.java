/*
 * Interface for the meeting's participant list: the local participant, any participant by id, all
 * participants and the active organizers, the panelist count and presenter id, plus listeners for
 * participant changes and mute handling.
 */
package unnamed;

import java.util.ArrayList;

public interface ParticipantRoster {

    interface RosterListener {
        void onParticipantChanged(Participant participant);
    }
    
    void start();
    
    void dispose();

    void addListener(RosterListener listener);
    void removeListener(RosterListener listener);

    Participant getMe();
    
    int getPanelistCount();

    int getPresenterId();
    
    boolean isOrganizer(int participantId);
    
    Participant getParticipant(int id);
    
    ArrayList<Participant> getParticipants();
    
    ArrayList<Participant> getActiveOrganizers();
    
    void handleMuteEvent(int connectionId, Participant.MuteState muteState);
}
