package com.seltaren.gotomeeting.models;

/**
 * Voice connection contract: connection and mute state, audio routing, connection ids and stage
 * and listener registration.
 */
public interface IVoiceModel {
    public enum ConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }

    public enum MuteState {
        /** Organizer muted */
        ORGANIZER_MUTED,
        /** Muted for self */
        SELF_MUTED,
        /** Unmuted */
        UNMUTED
    }

    public enum AudioType {
        /** VoIP */
        VOIP,
        /** POTS / PSTN */
        PSTN
    }

    /**
     * Callbacks for mute and connection changes. onMuteChanged also reports whether this is the
     * first connection.
     */
    public static interface VoiceModelListener {
        void onMuteChanged(boolean isMuted, boolean isFirstConnection);

        void onServiceBound();

        void onConnectionChanged();

        void onConnected();

        void onDisconnected();

        void onOrganizerMuteChanged();
    }

    public void setAudioType(AudioType type);

    public void addListener(VoiceModelListener listener);

    public void setMuted(final boolean mute);

    public void forceMute(final boolean mute, final int connectionId);

    public boolean bindVoiceService();

    public void unbindVoiceService();

    public void removeListener(VoiceModelListener listener);

    public void joinAudio();

    public void connect();

    public void disconnect();

    public ConnectionState getConnectionState();

    public MuteState getMuteState();

    public int getVoipConnectionId();

    public int getPstnConnectionId();

    public int getConnectionStage();

    public AudioType getAudioType();

    public boolean isPstn();
}
