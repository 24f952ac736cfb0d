package unnamed;

/**
 * Source of attendee-list visibility and per-participant visibility, with listeners for changes to
 * either.
 */
public interface MeetingStateProvider {

    /**
     * Participant ids here are the same ids as getMeId and the show and hide methods use.
     */
    interface ParticipantListener {
        void onParticipantLeft(Participant p);
        void onParticipantVisibilityChanged(int participantId, boolean visible);
    }

    /**
     * Interface for listeners that want notifications when the view state changes
     */
    interface ViewStateListener {
        void onVisibilityChanged(boolean visible);
        /**
         * ChatManager reacts to this only when chat is enabled; disabling it sends no permission
         * change from this callback.
         */
        void onChatEnabledChanged(boolean chatEnabled);
    }

    /**
     * Resets the state
     */
    void reset();

    /**
     * Refreshes the state of the data model
     */
    void refreshState();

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
    boolean canViewAttendees();

    /**
     * @param participantId
     * @return true when the participant is visible
     */
    boolean isParticipantVisible(int participantId);

    /**
     * Shows a participant
     * @param participantId
     */
    void showParticipant(int participantId);

    /**
     * Hides a participant
     * @param participantId
     */
    void hideParticipant(int participantId);

    /**
     * @return the id of the local participant
     */
    int getMeId();
}
