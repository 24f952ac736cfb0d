/*
 * Singleton that drives the bound voice service and tracks connection state, connection stage,
 * connection ids and the local mute state for the UI. bindVoiceService binds the service, and
 * serviceConnection stores the session and resets all state, choosing VoIP or PSTN from the cloud
 * config. joinAudio uses the meeting audio mode to decide whether to connect or show a message
 * dialog. connect moves to CONNECTING and starts the session, whose callbacks advance the state
 * and notify VoiceModelListeners. onVoiceConnected applies a join-time or remembered mute state
 * each time a connection completes.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.citrix.saas.revuu.R;
import com.seltaren.gotomeeting.models.IVoiceModel;
import com.seltaren.revuu.IVoiceSession;

public class VoiceModel implements IVoiceModel, IVoiceSession.VoiceSessionListener
{
    private static VoiceModel instance;

    private Context context;
    private AlertDialog audioDialog;

    private IVoiceSession voiceSession = null;

    private ListenerCollection <VoiceModelListener> listeners = new ListenerCollection<>();

    /**
     * True from binding until the first completed connection. It picks between the join-time mute
     * rules and replaying muteState, and is passed to onMuteChanged.
     */
    private boolean firstConnection = true;

    private AudioType audioType = AudioType.VOIP;

    private ConnectionState connectionState = ConnectionState.DISCONNECTED;

    private MuteState muteState = MuteState.SELF_MUTED;

    /**
     * The getters expose connectionId as the VoIP id and organizerConnectionId as the PSTN id.
     */
    private int connectionId = 0;

    private int organizerConnectionId = 0;

    /**
     * connect() sets 0 for VoIP and 2 otherwise. The callbacks set 1 (VoIP connected), 3 (PSTN
     * connected) and 2 (network change), and disconnect() returns it to 0.
     */
    private int connectionStage = 0;

    private SessionLogger.SessionLogParams audioParams = new SessionLogger.SessionLogParams();

    private VoiceModel()
    {
    }

    public static synchronized VoiceModel getInstance()
    {
        if(instance==null)
        {
            instance = new VoiceModel();
        }
        return instance;
    }

    /**
     * The context supplies strings and dialogs. showMessageDialog casts it to Activity, so it must
     * be an Activity.
     */
    public void init(Context context)
    {
        this.context = context;
        audioParams.source("VoiceModel");
    }

    @Override
    public boolean bindVoiceService()
    {
       boolean isValid = true;

        // Binding uses the application context from AppContext, not the init context. The intent
        // is restricted to this app's package and named after the IVoiceSession interface.
        Context tempContext = AppContext.getInstance().getContext().getApplicationContext();

        if(!tempContext.bindService(new Intent( IVoiceSession.class.getName()).setPackage(tempContext.getPackageName()), serviceConnection, Context.BIND_AUTO_CREATE))
        {
            Logger2.error("Unable to launch VoiceService.\n");
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void unbindVoiceService()
    {
        // Unbinding happens only while bound and fully disconnected; otherwise the call is a no-op
        // and the binding stays.
        if((voiceSession != null) && (connectionState == ConnectionState.DISCONNECTED))
        {
            Context tempContext = AppContext.getInstance().getContext().getApplicationContext();

            tempContext.unbindService(serviceConnection);

            voiceSession = null;
        }
    }

    @Override
    public void joinAudio()
    {
        // Before init() the method does nothing at all.
        if(context != null)
        {
            AudioInfoSource.AudioMode audioMode = AudioInfo2.getInstance().getAudioMode();

            // Any previous audio dialog and the dialer are closed before a new choice is made.
            if (this.audioDialog != null && this.audioDialog.isShowing())
                DialogManager.getInstance().dismiss(this.audioDialog);

            DialerDialog dialerDialog = DialerDialog.getInstance();
            dialerDialog.dismiss();

            // Order matters: custom mode wins even during a call, and an active call blocks VoIP.
            // For example, VoIP mode while in a call shows the hang-up message instead of
            // connecting.
            if (audioMode == AudioInfoSource.AudioMode.eCustom)
            {
                String customMessage = AudioInfo2.getInstance().getCustomMessage();

                if (customMessage == null || customMessage.trim().equals(""))
                {
                    customMessage = context.getString(R.string.custom_conference_call_info_empty);
                }

                showMessageDialog(customMessage);
            }
            else if (NetworkStatus.getInstance().isInCall() == true)
            {
                showMessageDialog(context.getString(R.string.Audio_Hang_Up_Message));
            }
            else if (audioMode == AudioInfoSource.AudioMode.eVoip)
            {
                this.audioType = AudioType.VOIP;
                connect();
            }
            else if (audioMode == AudioInfoSource.AudioMode.eHybrid)
            {
                // Hybrid mode always connects over VoIP; the two empty conditional blocks have no
                // effect.
                if (CloudConfig.isVoipDefault() == false && NetworkStatus.getInstance().isInService() == true)
                {
                    // nothing to do for this case
                }

                this.audioType = AudioType.VOIP;
                connect();

                if (NetworkStatus.getInstance().isWifiConnected() == false &&
                        NetworkStatus.getInstance().isInService() == true &&
                        AudioInfo2.getInstance().isLocalNumberAvailable() == true)
                {
                    // nothing to do for this case
                }
            }
            else
            {
                // Any other mode only shows the cellular-service message.
                if (NetworkStatus.getInstance().isInService() == true)
                {
                    // nothing to do for this case
                }

                showMessageDialog(context.getString(R.string.Audio_Cellular_Service_Required_Message));
            }
        }
    }

    private void showMessageDialog(final String message)
    {
        ((Activity)this.context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the UI thread because joinAudio may be called from elsewhere. The built
                // dialog is queued through DialogManager rather than shown directly.
                AlertDialog.Builder builder = DialogHelper.buildDialog(
                        context,
                        3,
                        null, context.getString(R.string.voip_not_supported_dialog_title),
                        message);
                // Kept so joinAudio() can close it on the next call.
                audioDialog = builder.create();
                DialogManager.getInstance().enqueueDefault(
                        audioDialog,
                        context);
            }
        });
    }

    @Override
    public synchronized void connect()
    {
        Logger2.debug("In VoiceModel.connect()");

        // connect() returns early when no session is bound, when a phone call is active and the
        // type is VoIP, or when already connecting or connected. Being synchronized, two
        // overlapping calls cannot both start the session.
        if( voiceSession == null ||
                (PhoneStateMonitor.getInstance().isPhoneCallActive() && isPstn() == false) ||
                (connectionState == ConnectionState.CONNECTING || connectionState == ConnectionState.CONNECTED) )
        {
            return;
        }

        audioParams.message("Connecting to audio");
        audioParams.epAudio(audioType.name());
        audioParams.availableAudio(AudioInfo2.getInstance().getAudioMode().getLabel());
        audioParams.cellularConnection(NetworkStatus.getInstance().isInService());
        audioParams.canSurfAndTalk(NetworkStatus.getInstance().canSurfAndTalk());
        // The attempt is logged before the state changes, using the mode and network status at
        // this moment.
        SessionLogger.getInstance().postLog(audioParams.build(), null);

        connectionState = ConnectionState.CONNECTING;

        // The stage starts at 0 for VoIP and 2 otherwise. onVoipConnectionId, onPstnConnectionId and
        // onNetworkChange later set 1, 3 and 2.
        if(audioType == AudioType.VOIP)
            connectionStage = 0;
        else
            connectionStage = 2;

        synchronized (listeners)
        {
            for(VoiceModelListener listener : listeners)
            {
                if(listener!=null)
                {
                    listener.onConnectionChanged();
                }
            }
        }

        // The listener is set before start so that the connection-id callbacks reach this model.
        voiceSession.setListener(this);

        if (audioType == AudioType.VOIP)
            voiceSession.start(true, true);
        else
            voiceSession.start(false, false);
    }

    @Override
    public void disconnect()
    {
        // Only a bound, not-disconnected session is torn down. The ids and stage are reset, an
        // organizer mute becomes a self mute, and listeners get onDisconnected then
        // onConnectionChanged.
        if((voiceSession!=null) && (connectionState !=ConnectionState.DISCONNECTED))
        {
            Logger2.debug("In VoiceModel.disconnect(), disconnecting...");
            voiceSession.disconnect();

            connectionState = ConnectionState.DISCONNECTED;
            connectionId = 0;
            organizerConnectionId = 0;
            connectionStage = 0;

            if (muteState == MuteState.ORGANIZER_MUTED)
            {
                muteState = MuteState.SELF_MUTED;
            }

            synchronized (listeners)
            {
                for(VoiceModelListener listener : listeners)
                {
                    if(listener!=null)
                    {
                        listener.onDisconnected();
                        listener.onConnectionChanged();


                    }
                }
            }

        }
        else
        {
            Logger2.debug("In VoiceModel.disconnect(), Voice Session is null or voice state is already disconnected.");
        }
    }

    @Override
    public void forceMute(boolean mute, int connectionId)
    {
        Logger2.debug("In VoiceModel.forceMute, mute value is "+ mute + " connectionId is " + connectionId);

        // forceMute is a pass-through to the session; failures are only logged, and without a
        // session it does nothing.
        try
        {
            if(voiceSession != null)
            {
                voiceSession.forceMute(mute, connectionId);
            }
        }
        catch(Exception e)
        {
            Logger2.error("Unable to force mute state", e);
        }

    }

    @Override
    public void setMuted(boolean mute)
    {
        Logger2.debug("In VoiceModel.mute, mute value is "+ mute);

        try
        {
            // While organizer-muted, only an organizer may change the mute. If getMe() returns
            // null, the resulting exception lands in the catch below and nothing changes.
            if(muteState != MuteState.ORGANIZER_MUTED || ParticipantModel.getInstance().getMe().isOrganizer())
            {

                if(voiceSession != null)
                {
                    voiceSession.setMuted(mute);

                    if (mute == true)
                    {
                        muteState = MuteState.SELF_MUTED;
                    }
                    else
                    {
                        muteState = MuteState.UNMUTED;
                    }
                }

                // Listeners are notified even without a session, in which case muteState itself is
                // left unchanged.
                notifyMuteState(mute, firstConnection);
            }
        }
        catch(Exception e)
        {
            Logger2.error("Unable to set mute state", e);
        }

    }

    private void notifyMuteState(boolean selfMuted, boolean firstConnection)
    {
        Logger2.debug("In informSelfMuted, selfMute value is "+ selfMuted);

        synchronized (listeners)
        {
            for(VoiceModelListener listener : listeners)
            {
                if(listener!=null)
                {
                    listener.onMuteChanged(selfMuted, firstConnection);
                }
            }
        }
    }

    @Override
    public ConnectionState getConnectionState()
    {
        return connectionState;
    }

    @Override
    public MuteState getMuteState()
    {
        return muteState;
    }

    @Override
    public int getVoipConnectionId()
    {
        return connectionId;
    }

    @Override
    public int getPstnConnectionId()
    {
        return organizerConnectionId;
    }

    @Override
    public int getConnectionStage()
    {
        return connectionStage;
    }

    @Override
    public void setAudioType( AudioType audioType)
    {
        this.audioType = audioType;
    }

    @Override
    public AudioType getAudioType()
    {
        return audioType;
    }

    @Override
    public boolean isPstn()
    {
        return audioType==AudioType.PSTN;
    }

    @Override
    public void addListener( VoiceModelListener listener)
    {
        Logger2.error("DIALER voicemodel register listener");
        listeners.add(listener);
    }

    @Override
    public void removeListener( VoiceModelListener listener)
    {
        Logger2.error("DIALER voicemodel unregister listener");
        listeners.remove(listener);
    }

    /**
     * Links the Android service lifecycle to this model's fields.
     */
    protected final ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            Logger2.debug("Voice Service connected");
            // The cast assumes the service returns a binder that implements IVoiceSession.
            voiceSession = (IVoiceSession )service;

            firstConnection = true;
            connectionState = ConnectionState.DISCONNECTED;
            muteState = MuteState.SELF_MUTED;
            connectionId = 0;
            organizerConnectionId = 0;
            connectionStage = 0;

            if( CloudConfig.isVoipDefault())
                audioType = AudioType.VOIP;
            else
                audioType = AudioType.PSTN;

            // Listeners learn of the binding only after all state has been reset.
            for(VoiceModelListener listener : listeners)
                listener.onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            Logger2.debug("Voice Service Disconnected");

            // Only the session and connection state are cleared. Ids, stage and mute state keep
            // their last values until the next bind.
            if(voiceSession!=null)
            {
                connectionState = ConnectionState.DISCONNECTED;
                voiceSession = null;
            }
        }

    };

    /**
     * Over VoIP a reported VoIP id counts as connected: stage 1, with the id stored as
     * connectionId. Otherwise only the id is stored and the state stays CONNECTING.
     */
    @Override
    public void onVoipConnectionId(int voipConnectionId)
    {
        // The PSTN id is cleared so getPstnConnectionId reports 0 for a pure VoIP connection.
        if(audioType == AudioType.VOIP)
        {
            connectionStage = 1;
            connectionId = voipConnectionId;
            organizerConnectionId = 0;

            onVoiceConnected();
        }
        else
        {
            // In PSTN mode the VoIP id is recorded, but the stage and state are left for
            // onPstnConnectionId to complete.
            connectionId = voipConnectionId;

            synchronized (listeners)
            {
                for(VoiceModelListener listener : listeners)
                {
                    if(listener!=null)
                    {
                        listener.onConnectionChanged();
                    }
                }
            }
        }

    }

    /**
     * Records stage 3 and the PSTN connection id, then runs onVoiceConnected, so the state becomes
     * CONNECTED.
     */
    @Override
    public void onPstnConnectionId(int pstnConnectionId)
    {
        connectionStage = 3;
        organizerConnectionId = pstnConnectionId;

        onVoiceConnected();
    }

    /**
     * Notifies, then disconnect() resets the state to DISCONNECTED.
     */
    @Override
    public void onNetworkChange()
    {
        // Stage 2 and the cleared PSTN id are visible to listeners only during this notification.
        // disconnect() then resets the stage to 0, provided a session exists and the state was not
        // already DISCONNECTED.
        connectionStage = 2;
        organizerConnectionId = 0;

        synchronized (listeners)
        {
            for(VoiceModelListener listener : listeners)
            {
                if(listener!=null)
                {
                    listener.onConnectionChanged();
                }
            }
        }
        disconnect();
    }

    public void onVoiceConnected()
    {
        Logger2.debug("In VoiceModel.onVoiceConnected");

        audioParams.message("Connected to audio");
        audioParams.epAudio(audioType.name());
        SessionLogger.getInstance().postLog(audioParams.build(), null);

        // CONNECTED is set before listeners run, so onAudioConnected and the listeners see the new
        // state.
        connectionState = ConnectionState.CONNECTED;

        synchronized (listeners)
        {
            for(VoiceModelListener listener : listeners)
            {
                if(listener!=null)
                {
                    listener.onConnected();
                    listener.onConnectionChanged();
                }
            }
        }

        // Join-time rules in order: PSTN unmutes; then mute-on-join config mutes; then VoIP during
        // a non-idle phone state mutes; otherwise unmute. For example, VoIP with mute-on-join off
        // during a ringing call ends muted.
        if( firstConnection )
        {
            if(isPstn())
            {
                setMuted(false);
            }
            else if(CloudConfig.isMuteOnJoin())
            {
                setMuted(true);
            }
            else if(audioType == AudioType.VOIP && PhoneStateMonitor.getInstance().getPhoneState()!= CallStateListener.CallState.IDLE)
            {
                setMuted(true);
            }
            else
            {
                setMuted(false);
            }

            firstConnection = false;
        }
        else
        {
            // Later connections replay the remembered state. For ORGANIZER_MUTED, a
            // non-organizer's setMuted(true) is blocked by the check in setMuted, so the organizer
            // mute is kept.
            switch( muteState )
            {
            case ORGANIZER_MUTED:
                setMuted(true);
                break;
            case SELF_MUTED:
                setMuted(true);
                break;
            case UNMUTED:
                setMuted(false);
                break;
            }
        }
    }
    
    @Override
    public void onMuteEvent(int connectionId, Participant.MuteState muted)
    {
        Logger2.debug("In VoiceModel.handleMuteEvent, organizerMute value is " + muted);

        Participant me = ParticipantModel.getInstance().getMe();

        // Make sure the mute event corresponds to our connection, which is either the PSTN connectionId, or
        // the VoIP connectionId, in which case user is only on VoIP (not call through).
        if(connectionId == me.getPstnConnectionId() ||
                (connectionId == me.getVoipConnectionId() && !isPstn()) )
        {
            // Only a change in the forced status acts. For example, SELF_MUTED followed by
            // eUnmuted gives false and false, so the event is ignored.
            boolean organizerMuted = (muteState == MuteState.ORGANIZER_MUTED);
            boolean muteStatus = (muted == Participant.MuteState.eForced) ? true: false;

            if (organizerMuted != muteStatus)
            {
                if (isPstn())
                {
                    switch(muted)
                    {
                        case eUnmuted:
                            muteState = MuteState.UNMUTED;
                            break;

                        case eSelf:
                            muteState = MuteState.SELF_MUTED;
                            break;

                        case eForced:
                            muteState = MuteState.ORGANIZER_MUTED;
                            break;

                    }
                }
                else
                {
                    // Over VoIP a forced mute also mutes the session. Release only drops to
                    // SELF_MUTED, without unmuting the session.
                    muteState = muteStatus ? MuteState.ORGANIZER_MUTED : MuteState.SELF_MUTED;

                    if (muteStatus == true)
                    {
                        try
                        {
                            if(voiceSession != null)
                            {
                                voiceSession.setMuted(muteStatus);
                            }
                        }
                        catch(Exception e)
                        {
                            Logger2.error("Unable to set VoIP mute state", e);
                        }
                    }
                }

                // Listeners hear only about forced-mute changes, not about the ignored events.
                synchronized (listeners)
                {
                    for(VoiceModelListener listener : listeners)
                    {
                        if(listener!=null)
                        {
                            listener.onOrganizerMuteChanged();
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void onAudioDisconnected()
    {
        // A disconnected client does not keep an organizer mute; it drops to self mute.
        if(muteState == MuteState.ORGANIZER_MUTED)
        {
            muteState = MuteState.SELF_MUTED;
        }

        // The connection state is not changed here, and listeners get only onDisconnected, not
        // onConnectionChanged.
        synchronized (listeners)
        {
            for(VoiceModelListener listener : listeners)
            {
                if(listener!=null)
                {
                    listener.onDisconnected();
                }
            }
        }

    }
    
    @Override
    public void onAudioConnected()
    {
        // Forwarded only once this model already considers itself CONNECTED; otherwise listeners
        // are not told.
        synchronized (listeners)
        {
            for(VoiceModelListener listener : listeners)
            {
                if(listener!=null && connectionState == ConnectionState.CONNECTED)
                {
                    listener.onConnected();
                    listener.onConnectionChanged();

                }
            }
        }
    }
}
