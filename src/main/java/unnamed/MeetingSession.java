package unnamed;

import java.util.List;

/**
 * Media session for a meeting: volume, list items, layout, view and media state, each with its own
 * listener type.
 */
public interface MeetingSession {
    
    interface VolumeListener {
        void onVolumeChanged(int volume);
        /**
         * Receives a count, not a boolean, so several mutes can be outstanding at once.
         */
        void onVolumeMuteChanged(int dialerMuteCount);
    }

    interface ParticipantStateListener {
        void onParticipantChanged(MeetingListItem participant);
        void onParticipantJoined();
        void onParticipantLeft();
    }
    
    /**
     * ToggleListener receives paired on and off callbacks for a single toggle.
     */
    interface ToggleListener {
        void onToggleOn();
        void onToggleOff();
    }
    
    /** Interface for listeners that want notifications when the view is switched */
    interface ViewListener {
        void onViewSwitched();
        void onViewReset();
    }
    
    /** Interface for media listeners */
    interface MediaListener {
        void onMediaStarted();
        void onMediaStopped();
    }
    
    /** Interface for layout listeners */
    interface LayoutListener {
        void onGridLayout();
        void onSpeakerLayout();
        void onScreenShareLayout();
        void onPresentationLayout();
    }

    void start();

    void pause();

    void resume();

    void stop();

    AudioSettings2 getAudioOptions();
    
    boolean isMuted();
    
    boolean isPaused();
    
    String getMeetingKey();
    
    /**
     * Sets an absolute volume; adjustVolume applies a relative delta.
     */
    void setVolume(int volume);
    
    void adjustVolume(int delta);
    
    MeetingListItem getCurrentItem();
    
    /**
     * Sets a free-form string property identified by its key.
     */
    void setProperty(String key, String value);
    
    // Accessors
    List<MeetingListItem> getListItems();
    void addVolumeListener(VolumeListener l);
    void removeVolumeListener(VolumeListener l);
    void addParticipantStateListener(ParticipantStateListener l);
    void addToggleListener(ToggleListener l);
    void removeToggleListener(ToggleListener l);
    void addViewListener(ViewListener l);
    void removeViewListener(ViewListener l);
    void addLayoutListener(LayoutListener l);
    void removeLayoutListener(LayoutListener l);
	void addMediaListener(MediaListener l);
	void removeMediaListener(MediaListener l);
    void addListItem(MeetingListItem item);
    OrganizerToken getOrganizerToken();
	void release();
    
    boolean isActive();
}
