/*
 * Holds a meeting's audio settings as a mutable bean behind the AudioSettings interface: each
 * setter stores its argument and each getter returns it, with no checks and no copying. The only
 * derived value is isHybrid, computed from the voip and pstn flags. Object fields stay null and
 * boolean flags stay false until something sets them, so readers must be ready for either.
 */
package com.seltaren.android.gotomeeting.net.rest.meeting.audio;

import java.util.List;

import unnamed.AudioSettings;

/**
 * A meeting's audio: its modes, dial-in numbers, access codes and the voice conference bridge,
 * as AudioInfoDataAdapter and JoinResponseParser fill it in.
 */
public class AudioInfo implements AudioSettings {
    /**
     * A single code kept beside the per-role accessCodes object; the two are set separately and
     * nothing here keeps them in step.
     */
    private String accessCode;
    private AccessCodes accessCodes;
    /**
     * Boolean flags default to false, so a flag the source never set reads as off and cannot be
     * told apart from an explicit false.
     */
    private boolean asUpdates;
    /**
     * Boxed so that an absent PIN stays null rather than 0; unboxing it into an int while it is
     * null throws NullPointerException.
     */
    private Integer audioPin;
    private String audioType;
    /**
     * Lists are held by reference: changes the caller makes to a list after setting it show
     * through the getter, and a getter's result can be changed in place.
     */
    private List<Codec> codecs;
    private boolean disableUdp;
    private boolean dtx;
    private List<String> fepIps;
    /**
     * Null until set, like vcbPort below; callers that unbox it must check for null first.
     */
    private Integer fepPort;
    private String initialMode;
    private String itfBillingId;
    private List<PhoneNumber> phoneNumbers;
    private String privateMessage;
    private PrivateMessages privateMessages;
    private boolean rtUpdates;
    private String sessionCorrelationKey;
    private String speakerAuthToken;
    private String supportedModes;
    /**
     * Backs getVCBIP and setVCBIP; the accessor names differ in case from the field because
     * AudioSettings fixes them.
     */
    private String vcbIp;
    private Integer vcbPort;
    private List<Integer> vgwPorts;
    private List<VGW> vgws;
    private boolean voip;
    private boolean pstn;
    /**
     * Named privateAudio because private is a Java keyword; it is exposed through isPrivate and
     * setPrivate.
     */
    private boolean privateAudio;
    private VoipTickets voipTickets;

    @Override
    public String getAccessCode() {
        return accessCode;
    }

    @Override
    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    @Override
    public AccessCodes getAccessCodes() {
        return accessCodes;
    }

    @Override
    public void setAccessCodes(AccessCodes accessCodes) {
        this.accessCodes = accessCodes;
    }

    /**
     * Boolean getters mix the get and is prefixes exactly as AudioSettings declares them, so
     * renaming one breaks the interface.
     */
    @Override
    public boolean getAsUpdates() {
        return asUpdates;
    }

    @Override
    public void setAsUpdates(boolean asUpdates) {
        this.asUpdates = asUpdates;
    }

    @Override
    public Integer getAudioPin() {
        return audioPin;
    }

    @Override
    public void setAudioPin(Integer audioPin) {
        this.audioPin = audioPin;
    }

    @Override
    public String getAudioType() {
        return audioType;
    }

    @Override
    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    @Override
    public List<Codec> getCodecs() {
        return codecs;
    }

    @Override
    public void setCodecs(List<Codec> codecs) {
        // Stores the caller's list itself, so a later change to it alters these settings too.
        this.codecs = codecs;
    }

    @Override
    public boolean isDisableUdp() {
        return disableUdp;
    }

    @Override
    public void setDisableUdp(boolean disableUdp) {
        this.disableUdp = disableUdp;
    }

    @Override
    public boolean getDtx() {
        return dtx;
    }

    @Override
    public void setDtx(boolean dtx) {
        this.dtx = dtx;
    }

    @Override
    public List<String> getFepIps() {
        return fepIps;
    }

    @Override
    public void setFepIps(List<String> fepIps) {
        this.fepIps = fepIps;
    }

    @Override
    public Integer getFepPort() {
        return fepPort;
    }

    @Override
    public void setFepPort(Integer fepPort) {
        this.fepPort = fepPort;
    }

    @Override
    public String getInitialMode() {
        return initialMode;
    }

    @Override
    public void setInitialMode(String initialMode) {
        this.initialMode = initialMode;
    }

    @Override
    public String getItfBillingId() {
        return itfBillingId;
    }

    @Override
    public void setItfBillingId(String itfBillingId) {
        this.itfBillingId = itfBillingId;
    }

    @Override
    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    @Override
    public void setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public String getPrivateMessage() {
        return privateMessage;
    }

    @Override
    public void setPrivateMessage(String privateMessage) {
        this.privateMessage = privateMessage;
    }

    @Override
    public PrivateMessages getPrivateMessages() {
        return privateMessages;
    }

    @Override
    public void setPrivateMessages(PrivateMessages privateMessages) {
        this.privateMessages = privateMessages;
    }

    @Override
    public boolean getRtUpdates() {
        return rtUpdates;
    }

    @Override
    public void setRtUpdates(boolean rtUpdates) {
        this.rtUpdates = rtUpdates;
    }

    @Override
    public String getSessionCorrelationKey() {
        return sessionCorrelationKey;
    }

    @Override
    public void setSessionCorrelationKey(String sessionCorrelationKey) {
        this.sessionCorrelationKey = sessionCorrelationKey;
    }

    @Override
    public String getSpeakerAuthToken() {
        return speakerAuthToken;
    }

    @Override
    public void setSpeakerAuthToken(String speakerAuthToken) {
        this.speakerAuthToken = speakerAuthToken;
    }

    @Override
    public String getSupportedModes() {
        return supportedModes;
    }

    @Override
    public void setSupportedModes(String supportedModes) {
        this.supportedModes = supportedModes;
    }

    /**
     * Returns the vcbIp field; null when no bridge address was set.
     */
    @Override
    public String getVCBIP() {
        return vcbIp;
    }

    @Override
    public void setVCBIP(String vcbIp) {
        this.vcbIp = vcbIp;
    }

    @Override
    public Integer getVCBPort() {
        return vcbPort;
    }

    @Override
    public void setVCBPort(Integer vcbPort) {
        this.vcbPort = vcbPort;
    }

    @Override
    public List<Integer> getVgwPorts() {
        return vgwPorts;
    }

    @Override
    public void setVgwPorts(List<Integer> vgwPorts) {
        this.vgwPorts = vgwPorts;
    }

    @Override
    public List<VGW> getVgws() {
        return vgws;
    }

    @Override
    public void setVgws(List<VGW> vgws) {
        this.vgws = vgws;
    }

    @Override
    public boolean isVoip() {
        return voip;
    }

    @Override
    public void setVoip(boolean voip) {
        this.voip = voip;
    }

    @Override
    public boolean isPstn() {
        return pstn;
    }

    @Override
    public void setPstn(boolean pstn) {
        this.pstn = pstn;
    }

    /**
     * Reads privateAudio, which is false until setPrivate(true) is called.
     */
    @Override
    public boolean isPrivate() {
        return privateAudio;
    }

    @Override
    public void setPrivate(boolean privateAudio) {
        this.privateAudio = privateAudio;
    }

    @Override
    public VoipTickets getVoipTickets() {
        return voipTickets;
    }

    @Override
    public void setVoipTickets(VoipTickets voipTickets) {
        this.voipTickets = voipTickets;
    }

    /**
     * Both computer and phone audio are offered.
     */
    @Override
    public boolean isHybrid() {
        // For example, voip true and pstn false gives false, while both true gives true;
        // supportedModes and audioType play no part.
        return voip && pstn;
    }
}
