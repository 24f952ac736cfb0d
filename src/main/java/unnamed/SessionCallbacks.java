package unnamed;

import java.util.List;

/**
 * Voice dispatch callbacks: voice association, mute changes, dropped connections, and voice
 * connect and disconnect.
 */
public interface SessionCallbacks {
    public abstract void onVoiceConnected();

    public abstract void onVoiceDisconnected();

    ErrorCode onVoiceAssociation(int voipConnId, int pstnConnId, int connType);

    ErrorCode onMuteChanged(int connId, Participant.MuteState muteState);

    void onConnectionsDropped(List<Integer> connectionIds);
}
