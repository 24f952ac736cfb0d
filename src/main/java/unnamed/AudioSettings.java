/*
 * Declares the audio settings contract that AudioInfo implements: a getter and setter pair for
 * each setting, plus the derived isHybrid. Implementations must keep these exact accessor names,
 * including their odd prefixes and casing.
 */
package unnamed;

import com.seltaren.android.gotomeeting.net.rest.meeting.audio.AccessCodes;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.Codec;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.PhoneNumber;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.PrivateMessages;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.VGW;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.VoipTickets;

import java.util.List;

/**
 * The audio settings of the meeting being joined.
 */
public interface AudioSettings {
    String getAccessCode();
    void setAccessCode(String accessCode);
    AccessCodes getAccessCodes();
    void setAccessCodes(AccessCodes accessCodes);
    /**
     * Boolean accessors mix the get and is prefixes; implementations must match each name as
     * written.
     */
    boolean getAsUpdates();
    void setAsUpdates(boolean asUpdates);
    /**
     * Integer rather than int, so an implementation can report an absent PIN as null.
     */
    Integer getAudioPin();
    void setAudioPin(Integer audioPin);
    String getAudioType();
    void setAudioType(String audioType);
    List<Codec> getCodecs();
    void setCodecs(List<Codec> codecs);
    boolean isDisableUdp();
    void setDisableUdp(boolean disableUdp);
    boolean getDtx();
    void setDtx(boolean dtx);
    List<String> getFepIps();
    void setFepIps(List<String> fepIps);
    Integer getFepPort();
    void setFepPort(Integer fepPort);
    String getInitialMode();
    void setInitialMode(String initialMode);
    String getItfBillingId();
    void setItfBillingId(String itfBillingId);
    List<PhoneNumber> getPhoneNumbers();
    void setPhoneNumbers(List<PhoneNumber> phoneNumbers);
    String getPrivateMessage();
    void setPrivateMessage(String privateMessage);
    PrivateMessages getPrivateMessages();
    void setPrivateMessages(PrivateMessages privateMessages);
    boolean getRtUpdates();
    void setRtUpdates(boolean rtUpdates);
    String getSessionCorrelationKey();
    void setSessionCorrelationKey(String sessionCorrelationKey);
    String getSpeakerAuthToken();
    void setSpeakerAuthToken(String speakerAuthToken);
    String getSupportedModes();
    void setSupportedModes(String supportedModes);
    /**
     * Upper-case VCBIP and VCBPort are the accessor names; AudioInfo maps them to its vcbIp and
     * vcbPort fields.
     */
    String getVCBIP();
    void setVCBIP(String vcbIp);
    Integer getVCBPort();
    void setVCBPort(Integer vcbPort);
    List<Integer> getVgwPorts();
    void setVgwPorts(List<Integer> vgwPorts);
    List<VGW> getVgws();
    void setVgws(List<VGW> vgws);
    boolean isVoip();
    void setVoip(boolean voip);
    boolean isPstn();
    void setPstn(boolean pstn);
    boolean isPrivate();
    /**
     * The parameter is privateAudio because private is a reserved word in Java.
     */
    void setPrivate(boolean privateAudio);
    VoipTickets getVoipTickets();
    void setVoipTickets(VoipTickets voipTickets);
    /**
     * Has no setter: AudioInfo derives it, and it is true only when isVoip and isPstn are both
     * true.
     */
    boolean isHybrid();
}
