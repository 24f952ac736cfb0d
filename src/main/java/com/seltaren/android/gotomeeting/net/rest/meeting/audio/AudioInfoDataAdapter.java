/*
 * Turns a meeting's audio JSON into an AudioSettings object in one pass of setAudioInfo, and
 * getAudioInfo returns null until that has run. Optional sections are read in a fixed order, and
 * later top-level keys overwrite values taken earlier from connectionParameters, so the order of
 * the blocks decides which source wins. Once the raw fields are set, it derives the mode list, the
 * initial mode, the active access code, private message and auth token, and the bridge address.
 * Webinars take the listener entries and other meetings the moderator entries. Any failure is
 * logged and surfaced as an IOException.
 */
package com.seltaren.android.gotomeeting.net.rest.meeting.audio;

import android.text.TextUtils;

import com.citrix.saas.revuu.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AudioSettings;
import unnamed.LocaleManager;
import unnamed.NetworkStatus;
import unnamed.AppContext;
import unnamed.Logger2;

public class AudioInfoDataAdapter {
    /**
     * Replaced at the start of every setAudioInfo call, so if parsing throws, getAudioInfo returns
     * the new, partly filled object rather than the previous one.
     */
    private AudioSettings _audioInfo;
    /**
     * The full mode list, stored as the supported modes unless the parsed meeting offers Private
     * alone.
     */
    private final String _supportedModes = "VoIP,PSTN,Private";

    /**
     * isWebinar picks which role's access code, message and ticket become the active ones. Keys
     * read without a has check are required, and a missing one aborts the whole parse: isVoip,
     * isPstn and isPrivate when audioType is absent, country and tollFree for each phone number,
     * audioPin and the three bridge flags inside connectionParameters.
     */
    public void setAudioInfo(JSONObject json, boolean isWebinar) throws IOException
    {
        try
        {
            _audioInfo = new AudioInfo();
            // audioType is matched by substring, so one string can turn on several modes; for
            // example "voipAndPstn" sets both VoIP and PSTN, which is why both "pstn" and "Pstn"
            // are tested.
            if(json.has("audioType"))
            {
                String audioType = json.getString("audioType");
                _audioInfo.setAudioType(audioType);
                // All three flags are cleared first, so only the substrings that are present turn
                // modes on.
                _audioInfo.setVoip(false);
                _audioInfo.setPstn(false);
                _audioInfo.setPrivate(false);
                if(audioType.contains("voip")){
                    _audioInfo.setVoip(true);
                }
                if(audioType.contains("pstn")){
                    _audioInfo.setPstn(true);
                }
                if(audioType.contains("Pstn")){
                    _audioInfo.setPstn(true);
                }
                if(audioType.contains("private")){
                    _audioInfo.setPrivate(true);
                }
            }
            else
            {
                _audioInfo.setVoip(json.getBoolean("isVoip"));
                _audioInfo.setPstn(json.getBoolean("isPstn"));
                _audioInfo.setPrivate(json.getBoolean("isPrivate"));
            }
            // A single accessCode fills only the moderator slot, while an accessCodes object can
            // fill all three roles; lower-case keys win over upper-case ones when both exist.
            if (json.has("accessCode"))
            {
                AccessCodes accessCodes = new AccessCodes();
                accessCodes.setModerator(json.getString("accessCode"));
                _audioInfo.setAccessCodes(accessCodes);
            }
            else if (json.has("accessCodes")) 
            {
            	AccessCodes accessCodes = new AccessCodes();
            	JSONObject accessCodesJson = json.getJSONObject("accessCodes");
            	if(accessCodesJson.has("moderator")){
            		accessCodes.setModerator(accessCodesJson.getString("moderator"));
            	}else if(accessCodesJson.has("MODERATOR")){
            		accessCodes.setModerator(accessCodesJson.getString("MODERATOR"));
            	}
            	if(accessCodesJson.has("speaker")){
            		accessCodes.setSpeaker(accessCodesJson.getString("speaker"));
            	}else if(accessCodesJson.has("SPEAKER")){
            		accessCodes.setSpeaker(accessCodesJson.getString("SPEAKER"));
            	}
            	if(accessCodesJson.has("listener")){
            		accessCodes.setListener(accessCodesJson.getString("listener"));
            	}else if(accessCodesJson.has("LISTENER")){
            		accessCodes.setListener(accessCodesJson.getString("LISTENER"));
            	}
            	_audioInfo.setAccessCodes(accessCodes);
            }

            if (json.has("phoneNumbers"))
            {
                JSONArray phoneNumberJsonArray = json.getJSONArray("phoneNumbers");
                int length = phoneNumberJsonArray.length();
                List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>(length);
                for (int index = 0; index < length; index++)
                {
                    JSONObject phoneNumberJson = phoneNumberJsonArray.getJSONObject(index);
                    PhoneNumber phoneNumber = new PhoneNumber();
                    phoneNumber.setCountryCode(phoneNumberJson.getString("country"));

                    phoneNumber.setTollFree(phoneNumberJson.getBoolean("tollFree"));
                    if (phoneNumberJson.has("displayNumber"))
                    {
                        phoneNumber.setNumber(phoneNumberJson.getString("displayNumber"));
                    }
                    else
                    {
                        phoneNumber.setNumber(phoneNumberJson.getString("number"));
                    }
                    // Removes every " (0)", so for example "+49 (0)30 123" becomes "+4930 123".
                    if (phoneNumber.getNumber().contains(" (0)"))
                    {
                        phoneNumber.setNumber(phoneNumber.getNumber().replace(" (0)", ""));
                    }

                    String countryCode = phoneNumber.getCountryCode();
                    String localCountryCode = NetworkStatus.getInstance().getCountryCode();
                    // Any number whose country matches the network country, compared
                    // case-insensitively, is flagged default, so several numbers from that country
                    // would all be flagged.
                    if (localCountryCode.equalsIgnoreCase(countryCode))
                    { 
                        phoneNumber.setDefault();
                    }
                    String strDisplayCountry = LocaleManager.getCountryName(countryCode);
                    // The localized toll-free label is appended, so a toll and a toll-free number
                    // for the same country get different display names and are not equal under
                    // PhoneNumber.equals.
                    if (phoneNumber.isTollFree())
                    {
                        strDisplayCountry = strDisplayCountry + " " + AppContext.getInstance().getContext().getString(R.string.Audio_Toll_Free);

                    }
                    // An empty name is only logged; the display name stays unset and the number is
                    // still added.
                    if (!(TextUtils.isEmpty(strDisplayCountry)))
                    {
                        phoneNumber.setCountryDisplayName(strDisplayCountry);
                    }
                    else
                    {
                        Logger2.error("Unable to convert the country name for country code :" + countryCode);
                    }
                    phoneNumbers.add(phoneNumber);
                }
                // Orders the numbers by display name through PhoneNumber.compareTo.
                Collections.sort(phoneNumbers);
                _audioInfo.setPhoneNumbers(phoneNumbers);
            }

            // The pin starts at 0, so it has a value even when neither connectionParameters nor a
            // top-level audioPin supplies one.
            _audioInfo.setAudioPin(new Integer(0));
            if (json.has("connectionParameters"))
            {
                JSONObject connectionParameters = json.getJSONObject("connectionParameters");
                _audioInfo.setAudioPin(connectionParameters.getInt("audioPin"));

                VoipTickets voipTickets = new VoipTickets();

                // The single voipTicket fills only the moderator ticket; a top-level voipTickets
                // object parsed later replaces this whole object.
                if (connectionParameters.has("voipTicket"))
                {
                    voipTickets.setModeratorBase64(connectionParameters.getString("voipTicket"));
                    _audioInfo.setVoipTickets(voipTickets);
                }
                // Top-level billingId wins over itfBillingId here, and the same choice is made
                // again after this block, so a top-level billingId wins either way.
                if (json.has("billingId"))
                {
                    _audioInfo.setItfBillingId(json.getString("billingId"));
                }
                else if(connectionParameters.has("itfBillingId"))
                {
                    _audioInfo.setItfBillingId(connectionParameters.getString("itfBillingId"));
                }

                if (connectionParameters.has("voiceConferenceBridge"))
                {
                    JSONObject voiceConferenceBridge = connectionParameters.getJSONObject("voiceConferenceBridge");
                    // These three flags are required inside voiceConferenceBridge and are
                    // overwritten by the top-level dtx, asUpdates and rtUpdates keys further down.
                    _audioInfo.setAsUpdates(voiceConferenceBridge.getBoolean("activeSpeakerUpdates"));
                    _audioInfo.setRtUpdates(voiceConferenceBridge.getBoolean("realTimeUpdates"));
                    _audioInfo.setDtx(voiceConferenceBridge.getBoolean("discontinuousTransmission"));
                    if (voiceConferenceBridge.has("codecs"))
                    {
                        JSONArray codecJsonArray = voiceConferenceBridge.getJSONArray("codecs");
                        int length = codecJsonArray.length();
                        List<Codec> codecList = new ArrayList<Codec>(length);
                        for (int index = 0; index < length; index++)
                        {
                            JSONObject codecJson = codecJsonArray.getJSONObject(index);
                            Codec codec = new Codec();
                            codec.setBitrate(codecJson.getInt("bitrate"));
                            codec.setChannels(codecJson.getInt("channels"));
                            codec.setFrameLength(codecJson.getInt("frameLength"));
                            codec.setName(codecJson.getString("name"));
                            codec.setPayloadType(codecJson.getInt("payloadType"));
                            codec.setSamplingRate(codecJson.getInt("samplingRate"));
                            codecList.add(codec);
                        }
                        _audioInfo.setCodecs(codecList);
                    }
                    if (voiceConferenceBridge.has("frontEndProcessors")) 
                    {
                    	JSONArray fepIpsJsonArray = voiceConferenceBridge.getJSONArray("frontEndProcessors");
                    	int length = fepIpsJsonArray.length();
                    	// Reassigned on each pass, so the port kept is the first entry of the last
                    	// processor's ports array; with no processors it stays null.
                    	Integer fepPort=null;
                    	List<String> fepIpList = new ArrayList<String>(length);
                    	for (int index = 0; index < length; index++) 
                    	{
                    		JSONObject fepIpsJsonObj = (JSONObject) fepIpsJsonArray.get(index);
                    		fepIpList.add(fepIpsJsonObj.getString("ipAddress"));
                    		JSONArray portsJson = fepIpsJsonObj.getJSONArray("ports");
                    		fepPort = (Integer)portsJson.get(0);
                    	}
                    	_audioInfo.setFepPort(fepPort);
                    	_audioInfo.setFepIps(fepIpList);
                    }
                }
            }
            
            if(json.has("voipTickets"))
            {
            	VoipTickets voipTickets = new VoipTickets();
            	JSONObject voipTicketsJson = json.getJSONObject("voipTickets");
            	if(voipTicketsJson.has("moderator")){
            		voipTickets.setModeratorBase64(voipTicketsJson.getString("moderator"));
            	}else if(voipTicketsJson.has("MODERATOR")){
            		voipTickets.setModeratorBase64(voipTicketsJson.getString("MODERATOR"));
            	}
            	if(voipTicketsJson.has("speaker")){
            		voipTickets.setSpeakerBase64(voipTicketsJson.getString("speaker"));
            	}else if(voipTicketsJson.has("SPEAKER")){
            		voipTickets.setSpeakerBase64(voipTicketsJson.getString("SPEAKER"));
            	}
            	if(voipTicketsJson.has("listener")){
            		voipTickets.setListenerBase64(voipTicketsJson.getString("listener"));
            	}else if(voipTicketsJson.has("LISTENER")){
            		voipTickets.setListenerBase64(voipTicketsJson.getString("LISTENER"));
            	}
            	_audioInfo.setVoipTickets(voipTickets);
            }

            // From here on, top-level keys overwrite what connectionParameters set above; for
            // example a top-level fepPort replaces the processor port.
            if (json.has("fepPort"))
            {
                _audioInfo.setFepPort(json.getInt("fepPort"));
            }

            if (json.has("dtx"))
            {
                _audioInfo.setDtx(json.getBoolean("dtx"));
            }

            if (json.has("asUpdates"))
            {
                _audioInfo.setAsUpdates(json.getBoolean("asUpdates"));
            }

            if (json.has("rtUpdates"))
            {
                _audioInfo.setRtUpdates(json.getBoolean("rtUpdates"));
            }

            if (json.has("disableUdp"))
            {
                _audioInfo.setDisableUdp(json.getBoolean("disableUdp"));
            }

            if (json.has("billingId"))
            {
                _audioInfo.setItfBillingId(json.getString("billingId"));
            }
            else if (json.has("itfBillingId"))
            {
                _audioInfo.setItfBillingId(json.getString("itfBillingId"));
            }

            if (json.has("audioPin"))
            {
                _audioInfo.setAudioPin(json.getInt("audioPin"));
            }

            if (json.has("privateMessage"))
            {
                PrivateMessages privateMessages = new PrivateMessages();
                privateMessages.setModerator(json.getString("privateMessage"));
                _audioInfo.setPrivateMessages(privateMessages);
            }
            else if (json.has("privateMessages"))
            {
            	PrivateMessages privateMessages = new PrivateMessages();
            	JSONObject privateMessagesJson = json.getJSONObject("privateMessages");
            	if(privateMessagesJson.has("moderator")){
            		privateMessages.setModerator(privateMessagesJson.getString("moderator"));
            	}else if(privateMessagesJson.has("MODERATOR")){
            		privateMessages.setModerator(privateMessagesJson.getString("MODERATOR"));
            	}
            	
            	if(privateMessagesJson.has("speaker")){
            		privateMessages.setSpeaker(privateMessagesJson.getString("speaker"));
            	}else if(privateMessagesJson.has("SPEAKER")){
            		privateMessages.setSpeaker(privateMessagesJson.getString("SPEAKER"));
            	}
            	
            	if(privateMessagesJson.has("listener")){
            		privateMessages.setListener(privateMessagesJson.getString("listener"));
            	}else if(privateMessagesJson.has("LISTENER")){
            		privateMessages.setListener(privateMessagesJson.getString("LISTENER"));
            	}
            	
            	_audioInfo.setPrivateMessages(privateMessages);
            }

            if (json.has("voiceGateway")) {
            	JSONObject voiceGateway = json.getJSONObject("voiceGateway");
            	// udpEnabled is inverted into disableUdp, and because it comes after the
            	// disableUdp key it overrides that key.
            	_audioInfo.setDisableUdp(!voiceGateway.getBoolean("udpEnabled"));
            	JSONArray vgwsJsonArray = voiceGateway.getJSONArray("servers");
            	int length = vgwsJsonArray.length();
            	List<VGW> vgwList = new ArrayList<VGW>(length);
            	for (int index = 0; index < length; index++) {
            		JSONObject vgwJson = vgwsJsonArray.getJSONObject(index);
            		VGW vgw = new VGW();
            		vgw.setIp(vgwJson.getString("ipAddress"));
            		vgw.setName(vgwJson.getString("name"));
            		JSONArray vgwPortJsonArray = vgwJson.getJSONArray("ports");
            		int noOfPorts = vgwPortJsonArray.length();
            		List<Integer> vgwPortList = new ArrayList<Integer>(length);
            		for(int i=0;i<noOfPorts;i++){
						vgwPortList.add(vgwPortJsonArray.getInt(i));
					}
            		// Ports are stored on the settings, not on each VGW, so after the loop only
            		// the last server's list remains; a top-level vgwPorts parsed later replaces
            		// it.
            		_audioInfo.setVgwPorts(vgwPortList);
            		vgwList.add(vgw);
            	}
            	_audioInfo.setVgws(vgwList);
            }
            
            // A top-level codecs array replaces any codecs taken from the bridge section.
            if(json.has("codecs")){
            	JSONArray codecJsonArray = json.getJSONArray("codecs");
                int length = codecJsonArray.length();
                List<Codec> codecList = new ArrayList<Codec>(length);
            	for(int index = 0;index<length;index++){
            		JSONObject codecJson = codecJsonArray.getJSONObject(index);
            		Codec codec = new Codec();
                    codec.setBitrate(codecJson.getInt("bitrate"));
                    codec.setChannels(codecJson.getInt("channels"));
                    codec.setFrameLength(codecJson.getInt("frameLength"));
                    codec.setName(codecJson.getString("name"));
                    codec.setPayloadType(codecJson.getInt("payloadType"));
                    codec.setSamplingRate(codecJson.getInt("samplingRate"));
                    codecList.add(codec);
            	}
            	_audioInfo.setCodecs(codecList);
            }
            
            if(json.has("fepIps")){
            	JSONArray fepIpsJsonArray = json.getJSONArray("fepIps");
                int length = fepIpsJsonArray.length();
                List<String> fepIpList = new ArrayList<String>(length);
            	for(int index = 0;index<length;index++){
            		fepIpList.add(fepIpsJsonArray.getString(index));
            	}
            	_audioInfo.setFepIps(fepIpList);
            }
            
            if (json.has("vgwPorts"))
            {
                JSONArray vgwPortJsonArray = json.getJSONArray("vgwPorts");
                int length = vgwPortJsonArray.length();
                List<Integer> vgwPortList = new ArrayList<Integer>(length);
                for (int index = 0; index < length; index++)
                {
                    vgwPortList.add(vgwPortJsonArray.getInt(index));
                }
                _audioInfo.setVgwPorts(vgwPortList);
            }

            // A top-level vgws array replaces the servers taken from voiceGateway, and its entries
            // use the key ip rather than ipAddress.
            if (json.has("vgws"))
            {
                JSONArray vgwsJsonArray = json.getJSONArray("vgws");
                int length = vgwsJsonArray.length();
                List<VGW> vgwList = new ArrayList<VGW>(length);
                for (int index = 0; index < length; index++)
                {
                    JSONObject vgwJson = vgwsJsonArray.getJSONObject(index);
                    VGW vgw = new VGW();
                    vgw.setIp(vgwJson.getString("ip"));
                    vgw.setName(vgwJson.getString("name"));
                    vgwList.add(vgw);
                }
                _audioInfo.setVgws(vgwList);
            }
            
            // Modes are appended in the order Private, PSTN, VoIP, and initialMode keeps the last
            // one set. For example, PSTN plus VoIP gives "PSTN,VoIP" with initial mode VoIP, and
            // isHybrid, checked last, overrides all of them.
            StringBuffer modesString = new StringBuffer("");
            String initialMode = "";
          
            if(_audioInfo.isPrivate())
            {
            	modesString.append("Private");
            	initialMode = "Private";
            }
            if(_audioInfo.isPstn())
            {
            	if(modesString.length()>0)
            	{
            		modesString.append(",");
            	}
            	modesString.append("PSTN");
            	initialMode = "PSTN";
            }
            if(_audioInfo.isVoip())
            {
            	if(modesString.length()>0)
            	{
            		modesString.append(",");
            	}
            	modesString.append("VoIP");
            	initialMode = "VoIP";
            }
            if(_audioInfo.isHybrid())
            {
                initialMode = "Hybrid";
            }

            String privateMessage;
            String accessCode;
            // A missing container or role entry falls back to an empty string, so both values are
            // never null afterwards.
            if(isWebinar)
            {
            	if(_audioInfo.getPrivateMessages() != null && _audioInfo.getPrivateMessages().getListener() != null)
            	{
            		privateMessage = _audioInfo.getPrivateMessages().getListener();
            	}
            	else
            	{
            		privateMessage = "";
            	}
            	if(_audioInfo.getAccessCodes() != null && _audioInfo.getAccessCodes().getListener() != null)
            	{
            		accessCode = _audioInfo.getAccessCodes().getListener();
            	}
            	else
            	{
            		accessCode = "";
            	}
            }
            else
            {
            	if(_audioInfo.getPrivateMessages() != null && _audioInfo.getPrivateMessages().getModerator() != null)
            	{
            		privateMessage = _audioInfo.getPrivateMessages().getModerator();
            	}
            	else
            	{
            		privateMessage = "";
            	}
            	if(_audioInfo.getAccessCodes() != null && _audioInfo.getAccessCodes().getModerator() != null)
            	{
            		accessCode = _audioInfo.getAccessCodes().getModerator();
            	}
            	else
            	{
            		accessCode = "";
            	}
            }
            
            // Only a private-only meeting narrows the supported modes
            if(modesString.toString().compareToIgnoreCase("Private")==0)
            {
            	_audioInfo.setSupportedModes(modesString.toString());
            }
            else
            {
            	// Also reached when no mode flag is set, because an empty modes string differs
            	// from "Private".
            	_audioInfo.setSupportedModes(this._supportedModes);
            }
               
            _audioInfo.setInitialMode(initialMode);
            // Only the private message is trimmed; the access code is stored as parsed.
            _audioInfo.setPrivateMessage(privateMessage.trim());
            _audioInfo.setAccessCode(accessCode);
            // The bridge port mirrors the final fepPort, which may be null; the bridge IP is taken
            // from the first front-end address only when that list is non-empty.
            _audioInfo.setVCBPort(_audioInfo.getFepPort());
            
            if(_audioInfo.getFepIps()!=null && !_audioInfo.getFepIps().isEmpty())
            {
            	_audioInfo.setVCBIP(_audioInfo.getFepIps().get(0));
            }
            
            // The token comes from the same role as the access code: the listener ticket for
            // webinars, the moderator ticket otherwise, and an empty string when it is absent.
            String authToken = "";
            if(isWebinar)
            {
            	if(_audioInfo.getVoipTickets() != null && _audioInfo.getVoipTickets().getListenerBase64() != null)
            	{
            		authToken = _audioInfo.getVoipTickets().getListenerBase64(); 
            	}
            }
            else
            {
            	if(_audioInfo.getVoipTickets() != null && _audioInfo.getVoipTickets().getModeratorBase64() != null)
            	{
            		authToken = _audioInfo.getVoipTickets().getModeratorBase64(); 
            	}
            }
            _audioInfo.setSpeakerAuthToken(authToken);
        }

        catch (Exception e)
        {
            // Any exception, including JSON errors from required keys, is logged with its cause
            // and rethrown as an IOException with a fixed message.
            Logger2.error("Could not construct AudioInfo object", e);
            throw new IOException("Could not construct Domain objects");
        }
    }

    public AudioSettings getAudioInfo(){
        return _audioInfo;
    }

}
