/*
 * Voice session that builds connection parameters from the MeetingModelImpl singleton, hands them
 * as a string to native _connect together with the shared static dispatch handler, and relays
 * native callbacks to the registered listeners. start must come first: onVoiceAssociation then
 * records the VoIP and PSTN connection ids that setMuted needs, and disconnect unregisters and
 * tears down. muteSequence is static, so every instance draws transaction ids from one counter.
 */
package com.seltaren.gotomeeting;

import android.os.Binder;
import android.os.Build;

import com.seltaren.android.gotomeeting.net.rest.meeting.audio.Codec;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.VGW;
import com.seltaren.android.gotomeeting.voice.IJNIDispatchHandler;
import com.seltaren.android.gotomeeting.voice.MVoiceSessionParams;
import com.seltaren.android.util.TContainer;
import com.seltaren.revuu.IVoiceSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import unnamed.AudioSettings;
import unnamed.DispatchHandler;
import unnamed.ErrorCode;
import unnamed.LocaleManager;
import unnamed.Logger2;
import unnamed.MeetingModelImpl;
import unnamed.Participant;
import unnamed.ParticipantModel;
import unnamed.ServerErrorCode;
import unnamed.SessionCallbacks;
import unnamed.SessionInfo;
import unnamed.MeetingModel;
import unnamed.VoiceModel;
import unnamed.ListenerCollection;

public class VoipSession extends Binder implements IVoiceSession, SessionCallbacks {

    /**
     * Rebuilt from scratch on each start by prepareParams.
     */
    private MVoiceSessionParams p;
    /**
     * Shared by all sessions. Each session registers itself in start and unregisters in disconnect.
     */
    private static final DispatchHandler dispatchHandler = new DispatchHandler();
    /**
     * 0 means the id has not been reported; onVoiceAssociation only stores non-zero ids, so an
     * earlier id survives a callback that carries 0.
     */
    private int voipConnectionId = 0;
    private int pstnConnectionId = 0;
    /**
     * Incremented after each mute request, so transaction ids keep rising across all sessions.
     */
    static int muteSequence = 0;
    private boolean recvMode, sendMode;
    /**
     * The value 1 makes onVoiceAssociation report the VoIP id; any other value reports the PSTN
     * id.
     */
    private int connectionType = 0;
    private ListenerCollection<VoiceSessionListener> listeners = new ListenerCollection<VoiceSessionListener>();

    /**
     * The modes are stored before prepareParams because fillVcbConfig copies them into the
     * options. The connection is attempted only when prepareParams returns CODE_2000, and the
     * session registers with the dispatch handler before _connect, so the handler already knows it
     * when native code starts reporting. The native result code is returned wrapped in an
     * ErrorCode.
     */
    @Override
    public ErrorCode start(boolean sendMode, boolean recvMode) {
        this.sendMode = sendMode;
        this.recvMode = recvMode;
        ErrorCode result = prepareParams();
        if (result.getCode() == ServerErrorCode.CODE_2000.getCode()) {
            TContainer jniParams = new TContainer();
            p.buildParams(jniParams);
            // Runs after buildParams because it edits the container that buildParams produced.
            applyVcbOverrides(jniParams);
            dispatchHandler.registerListener(this);
            result = new ErrorCode(_connect(jniParams.toString(), dispatchHandler));
        }
        return result;
    }

    /**
     * Unregisters before the native disconnect, so later native callbacks no longer reach this
     * session.
     */
    @Override
    public ErrorCode disconnect() {
        Logger2.debug("VoiceModel: disconnect started");
        dispatchHandler.unregisterListener(this);
        return new ErrorCode(_disconnect());
    }

    private native int _disconnect();
    private native int _connect(String params, IJNIDispatchHandler dh);

    private native int _mute(boolean mute, int phoneId, boolean self, int transId);
    private native int _enableEchoCancellation(boolean enable);

    /**
     * Expects nested ConferenceParams, VCBParams and Codec entries, and at least one codec, since
     * firstElement throws on an empty Vector. It sets the delay from getVcbDelay and a tail length
     * of 270, forces the first codec to SPEEX-WB at 16000 Hz and 24000 bps, and the second, if
     * present, to iLBC at 8000 Hz; entries after the second are untouched. start ignores the
     * returned code.
     */
    private ErrorCode applyVcbOverrides(TContainer jniParams) {
        TContainer conferenceParams = (TContainer) jniParams.get("ConferenceParams");
        TContainer vcbParams = (TContainer) conferenceParams.get("VCBParams");
        vcbParams.put("delay", getVcbDelay());
        vcbParams.put("tailLength", 270);
        @SuppressWarnings("unchecked")
        Vector<TContainer> vcbCodecs = (Vector<TContainer>) vcbParams.get("Codec");
        TContainer firstCodec = vcbCodecs.firstElement();
        firstCodec.put("payloadType", 107);
        firstCodec.put("frameLength", 20);
        firstCodec.put("name", "SPEEX-WB");
        firstCodec.put("samplingRate", 16000);
        firstCodec.put("bitrate", 24000);
        if (vcbCodecs.size() > 1) {
            TContainer secondCodec = vcbCodecs.elementAt(1);
            secondCodec.put("payloadType", 97);
            secondCodec.put("frameLength", 30);
            secondCodec.put("name", "iLBC");
            secondCodec.put("samplingRate", 8000);
            secondCodec.put("bitrate", 13333);
        }
        return ServerErrorCode.CODE_2000;
    }

    /**
     * Fills a fresh parameter object on every call.
     */
    private ErrorCode prepareParams() {
        p = new MVoiceSessionParams();
        fillCommConfig(p.comm);
        fillConferenceParams(p.conference);
        return ServerErrorCode.CODE_2000;
    }

    /**
     * Ports and ISP entries are appended only when the port list is non-null, and the VGW list is
     * then iterated as well; disableUdp is copied in every case.
     */
    private void fillCommConfig(MVoiceSessionParams.CommConfig params) {
        MeetingModel m = MeetingModelImpl.getInstance();
        List<Integer> ports = m.getAudioInfo().getVgwPorts();
        if (ports != null) {
            List<VGW> audioIsps = m.getAudioInfo().getVgws();
            for (Integer port : ports) {
                params.ports.add(port);
            }
            for (VGW audioIsp : audioIsps) {
                MVoiceSessionParams.CommConfig.IpIspEntry ipIspEntry = new MVoiceSessionParams.CommConfig.IpIspEntry();
                ipIspEntry.ip = audioIsp.getIp();
                ipIspEntry.isp = audioIsp.getName();
                params.ipIspList.add(ipIspEntry);
            }
        }
        params.disableUdp = m.getAudioInfo().isDisableUdp();
    }

    private void fillConferenceParams(MVoiceSessionParams.ConferenceParams params) {
        SessionInfo si = MeetingModelImpl.getInstance().getSessionInfo();
        AudioSettings audioInfo = MeetingModelImpl.getInstance().getAudioInfo();
        params.sessionCorrelationKey = audioInfo.getSessionCorrelationKey();

        fillDialInfo(params.dialInfo);

        params.userId = si.getUserId();
        params.authToken = si.getAuthToken();
        params.audioKey = audioInfo.getAudioPin();
        fillVcbConfig(params.vcb);
    }

    /**
     * Takes the first phone number only; an empty list makes get(0) throw.
     */
    private void fillDialInfo(MVoiceSessionParams.DialInfo params) {
        MeetingModel m = MeetingModelImpl.getInstance();
        params.number = m.getAudioInfo().getPhoneNumbers().get(0).getNumber();
        params.authToken = m.getAudioInfo().getSpeakerAuthToken();
        params.accessCode = m.getAudioInfo().getAccessCode();
    }

    /**
     * The send and recv options come from the flags stored by start, and the language from the
     * current locale.
     */
    private void fillVcbConfig(MVoiceSessionParams.VcbConfig params) {
        fillCodecs(params.codecs);
        AudioSettings audioInfo = MeetingModelImpl.getInstance().getAudioInfo();
        params.ipAddr = audioInfo.getVCBIP();
        params.port = audioInfo.getVCBPort();
        params.options.asUpdates = audioInfo.getAsUpdates();
        params.options.rtUpdates = audioInfo.getRtUpdates();
        params.options.dtx = audioInfo.getDtx();
        params.options.send = this.sendMode;
        params.options.recv = this.recvMode;
        params.options.language = LocaleManager.getLocale().getLanguage();
    }

    /**
     * A null codec list from the model leaves codecs empty.
     */
    private void fillCodecs(ArrayList<MVoiceSessionParams.CodecParams> codecs) {
        List<Codec> audioCodecs = MeetingModelImpl.getInstance().getAudioInfo().getCodecs();
        if (audioCodecs != null) {
            for (Codec audioCodec : audioCodecs) {
                MVoiceSessionParams.CodecParams codecParams = new MVoiceSessionParams.CodecParams();
                codecParams.payloadType = audioCodec.getPayloadType();
                codecParams.frameLength = audioCodec.getFrameLength();
                codecParams.name = audioCodec.getName();
                codecParams.bitrate = audioCodec.getBitrate();
                codecParams.channels = audioCodec.getChannels();
                codecParams.samplingRate = audioCodec.getSamplingRate();
                codecs.add(codecParams);
            }
        }
    }

    /**
     *  Mutes or unmutes the current user
     *  @param state - a boolean indicating mute or not
     * @throws Exception if the mute operation fails
     */
    @Override
    public void setMuted(boolean state) throws Exception { 
        // Targets the PSTN connection when VoiceModel reports PSTN, otherwise the VoIP one. An id
        // of 0 means onVoiceAssociation has not reported that connection yet, and nothing is sent.
        if(pstnConnectionId!=0&&VoiceModel.getInstance().isPstn()){
            applyMute(state, true, pstnConnectionId);
        }
        if(voipConnectionId!=0&&!VoiceModel.getInstance().isPstn()){
            applyMute(state, true, voipConnectionId);
        }

    }

    @Override
    public void forceMute(boolean muted, int connectionId) throws Exception {
        applyMute(muted, false, connectionId);
    }

    /**
     * self is true when called from setMuted and false from forceMute. Each call uses up one
     * sequence number, even when it fails, and any native result other than CODE_2000 becomes an
     * Exception.
     */
    private void applyMute(boolean state, boolean self, int connectionId) throws Exception {
        Logger2.debug("User has " + (state ? "" : "un") + "muted themselves");
        int res = _mute(state, connectionId, self, muteSequence++);
        ErrorCode err = new ErrorCode(res);
        if (err.getCode() != ServerErrorCode.CODE_2000.getCode())
            throw new Exception("Mute operation failed!." + 
            " If running on emulator, this should always fail");
    }

    /**
     * Adds to the collection; earlier listeners stay registered and all of them receive events.
     */
    @Override
    public void setListener(VoiceSessionListener listener) {
        this.listeners.add(listener);
    }
    /**
     * Enables or disables echo cancellation. Setting enabled to true when echo cancellation is unsupported will not
     * cause any exceptions to be thrown; we will just quietly not enable echo cancellation.
     *
     * @param enabled whether echo cancellation should be on
     */
    public void setEchoCancellation(boolean enabled) {
        // The native call is made even without hardware support, with false, and a failure is only
        // logged, not thrown.
        boolean canCancelEcho = supportsEchoCancellation();

        if (canCancelEcho) {
            Logger2.debug("This session has turned echo cancellation " + (enabled ? "on" : "off"));
        } else {
            Logger2.debug("This phone's hardware does not support echo cancellation");
        }

        int res = _enableEchoCancellation(enabled && canCancelEcho);
        ErrorCode err = new ErrorCode(res);
        if (err.getCode() != ServerErrorCode.CODE_2000.getCode())
            Logger2.error("Failed to enable or disable echo cancellation (" + err.getCode() + ")");
    }

    /**
     * Echo cancellation is only supported on armeabi-v7a devices.
     *
     * @return true if the device's CPU ABI is armeabi-v7a
     */
    private boolean supportsEchoCancellation() {
        return Build.CPU_ABI.equals("armeabi-v7a");
    }

    /**
     * The VCB delay depends on the phone model.
     * This method returns the delay for the current model.
     * @return delay time for the VCB server
     */
    private int getVcbDelay() {
        // Models not listed here get 330; e.g. a Xoom gets 245. The value goes into the VCB
        // parameters as delay.
        int delay = 330;
        if(Build.MODEL.equals("DROID3")) {
            delay = 245;
        }
        else if(Build.MODEL.equals("ADR6400L")) {
            delay = 300;
        } else if(Build.MODEL.equals("Xoom")) {
            delay = 245;
        }
        else if(Build.MODEL.equals("Transformer TF101")) {
            delay = 260;
        }
        return delay;
    }

    /**
     * Echo cancellation is requested again on every association, and listeners are notified while
     * holding the collection's lock.
     */
    @Override
    public ErrorCode onVoiceAssociation(int voipConnId, int pstnConnId, int connType) {
        if(voipConnId!=0) {
            this.voipConnectionId=voipConnId;
        }
        if(pstnConnId!=0) {
            this.pstnConnectionId=pstnConnId;
        }
        connectionType=connType;
        setEchoCancellation(true);
        synchronized (listeners) {
            for (VoiceSessionListener listener : listeners) {
                if (listener != null) {
                    // Type 1 reports the VoIP id through onVoipConnectionId. Any other type reports
                    // the PSTN id through onPstnConnectionId.
                    if (connectionType == 1) {
                        listener.onVoipConnectionId(voipConnectionId);
                    } else {
                        listener.onPstnConnectionId(pstnConnectionId);
                    }

                }
            }
        }
        return ServerErrorCode.CODE_2000;
    }
    /**
     * Listeners are notified first, then ParticipantModel, all while holding the listeners lock.
     */
    @Override
    public ErrorCode onMuteChanged(int connId, Participant.MuteState muteState) {
        synchronized (listeners) {
            for (VoiceSessionListener listener : listeners) {
                if (listener != null) {
                    listener.onMuteEvent(connId, muteState);
                }
            }
            ParticipantModel.getInstance().handleMuteEvent(connId, muteState);
        }
        return ServerErrorCode.CODE_2000;
    }
    @Override
    public void onConnectionsDropped(List<Integer> connectionIds) {
        for (Integer i : connectionIds) {
            if (i == pstnConnectionId) {
                synchronized (listeners) {
                    for (VoiceSessionListener listener : listeners) {
                        if (listener != null) {
                            listener.onNetworkChange();
                        }
                    }
                }
            break;
            }
        }
    }
    @Override
    public void onVoiceDisconnected() {
        synchronized (listeners) {
            for (VoiceSessionListener listener : listeners) {
                if (listener != null) {
                    listener.onAudioDisconnected();
                }
            }
        }
    }
    @Override
    public void onVoiceConnected() {
        synchronized (listeners) {
            for (VoiceSessionListener listener : listeners) {
                if (listener != null) {
                    listener.onAudioConnected();
                }
            }
        }
    }
}
