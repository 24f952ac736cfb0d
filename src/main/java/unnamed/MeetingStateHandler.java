package unnamed;

/**
 * Callbacks for meeting lifecycle and audio, video or recording changes.
 */
public interface MeetingStateHandler {
    void onMeetingStarted();

    void onParticipantJoined(MeetingListener listener);

    void onMeetingEnded();

    void onAudioChanged();

    void onVideoChanged();

    void onRecordingChanged();

    WebinarRegistration getController();
}
