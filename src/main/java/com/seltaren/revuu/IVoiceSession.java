package com.seltaren.revuu;

import unnamed.ErrorCode;
import unnamed.Participant;

/**
 * Voice session contract. start reports its result as an error code, and the listener receives
 * VoIP and PSTN connection ids, mute, network and audio connected/disconnected events.
 */
public interface IVoiceSession {

    public static interface VoiceSessionListener {
        void onVoipConnectionId(int voipConnectionId);

        void onMuteEvent(int connectionId, Participant.MuteState muteState);

        void onPstnConnectionId(int pstnConnectionId);

        void onNetworkChange();

        void onAudioDisconnected();

        void onAudioConnected();
    }

    ErrorCode start(boolean sendMode, boolean recvMode);

    void setListener(VoiceSessionListener listener);

    void setMuted(boolean selfMute) throws Exception;

    void forceMute(boolean muted, int connectionId) throws Exception;

    /** Disconnects the voice session and returns the result. */
    ErrorCode disconnect();
}
