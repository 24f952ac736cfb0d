package com.seltaren.revuu;

import unnamed.ErrorCode;
import unnamed.Participant;

/**
 * Voice session contract. start reports its result as an error code, and the listener receives
 * state, mute, error, network and pause/resume events.
 */
public interface IVoiceSession {

    public static interface VoiceSessionListener {
        void onStateChanged(int status);

        void onEvent(int state, Participant.MuteState muteState);

        void onError(int error);

        void onNetworkChange();

        void onPause();

        void onResume();
    }

    ErrorCode start(boolean muteSocket, boolean enableSystemNotifier);

    void setListener(VoiceSessionListener listener);

    void setMuted(boolean selfMute) throws Exception;

    void setAudioMode(boolean voip, int inputOutput) throws Exception;

    /** Returns the state of the voice session. */
    ErrorCode getState();
}
