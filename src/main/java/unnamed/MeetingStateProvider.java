package unnamed;

/**
 * Source of attendee-list visibility and per-participant visibility, with listeners for changes to
 * either, and the organizer's actions on a participant.
 */
public interface MeetingStateProvider {

    /**
     * Participant ids here are the same ids as getMyParticipantId uses.
     */
    interface ParticipantListener {
        void onParticipantChanged(Participant p);
        void onParticipantVisibilityChanged(int participantId, boolean visible);
    }

    /**
     * Interface for listeners that want notifications when the view state changes
     */
    interface ViewStateListener {
        void onVisibilityChanged(boolean visible);
        /**
         * Sent when the local participant becomes organizer. ChatManager reacts to this only when
         * the value is true.
         */
        void onOrganizerChanged(boolean organizer);
    }

    /**
     * Registers for roster and setting changes.
     */
    void start();

    void stop();

    /**
     * Adds an observer instance that is notified when the view state changes.
     */
    void addViewStateListener(ViewStateListener viewStateListener);

    /**
     * Removes an observer instance that is notified when the view state changes.
     */
    void removeViewStateListener(ViewStateListener viewStateListener);

    /**
     * Adds an observer instance that is notified when the participant's
     * visibility changes.
     */
    void addParticipantListener(ParticipantListener participantListener);

    /**
     * Removes an observer instance that is notified when the participant's
     * visibility changes.
     */
    void removeParticipantListener(ParticipantListener participantListener);

    /**
     * @return true when the participant's attendee list is visible
     */
    boolean canView();

    /**
     * @return the id of the local participant
     */
    int getMyParticipantId();

    /**
     * Makes the participant an organizer.
     * @return true when the request went out
     */
    boolean makeOrganizer(int participantId);

    /**
     * Makes the participant the presenter.
     */
    void makePresenter(int participantId);

    /**
     * Dismisses the participant from the meeting.
     */
    void removeParticipant(int participantId);
}
