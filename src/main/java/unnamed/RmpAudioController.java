/*
 * Exchanges organizer promotion data over the "RMP" chat port. promoteToOrganizer sets a
 * participant flag and sends a type-0 message holding the organizer token under "DT" and, unless
 * the audio mode is Private, an audio-parameters tree. onPortMessage receives the same envelope,
 * stores the token as the delegation token and writes the audio parameters into the shared meeting
 * model. The key names and layout of the tree depend on a version derived from the meeting build
 * number, and the build and apply methods for each version mirror each other.
 */
package unnamed;

import com.seltaren.android.gotomeeting.net.rest.meeting.audio.Codec;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.PhoneNumber;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.VGW;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** RMP Audio Controller
 *  
 *  Handles RMP port messages carrying the delegation token and the audio parameters.
 * 
 */

public class RmpAudioController implements OrganizerPromoter, ChatService.ChatPortListener
{
	/**
	 * Set in the constructor and used both to receive port messages, through this listener, and to
	 * send the promotion message.
	 */
	private ChatService messenger;
	/**
	 * Incoming ports are matched case-insensitively, so "rmp" is accepted; outgoing messages
	 * always use exactly this string.
	 */
	private final String protocolName = "RMP";
	
	public RmpAudioController()
	{
		messenger = ChatManager2.getInstance();
		// Registers this instance so that onPortMessage is called for port messages from the same
		// service that promoteToOrganizer sends through.
		messenger.addChatListener(this);
	}
	

	/**
	 * Handles RMP port messages
	 */
	@Override
	public void onPortMessage(final int senderId, final String port, final DataContainer container)
	{
		// Messages on other ports, and null containers, are dropped without logging.
		if (protocolName.equalsIgnoreCase(port) && container != null)
		{
			try
			{
				// An error while reading "type" is caught by the outer handler below; only type 0
				// is handled.
				final int type = container.getInt("type");
				switch (type)
				{
				    case 0:
				    {
				    	// Errors in the token or audio handling are logged here and do not reach
				    	// the outer handler, so the steps that ran before the failure stay
				    	// applied.
				    	try
				    	{
				    		// refresh the delegation token
				    	
				    		final DataContainer value = container.getContainer("value");
				    		
				    		// "DT" is the key under which promoteToOrganizer writes the organizer
				    		// token.
				    		final String delegationToken = value.getString("DT");
				    		// The token comes over the session, not from the legacy broker.
				    		DelegationAuthToken authToken = new DelegationAuthToken(delegationToken, false);
				    		MeetingModel meetingModel = MeetingModelImpl.getInstance();
				    		// The token is stored before the audio parameters are parsed, so a
				    		// later parse failure still leaves the new token in place.
				    		meetingModel.getSessionInfo().setDelegationToken(authToken);
						   
				    		MeetingModel meetingInfoModel = MeetingModelImpl.getInstance();
				    		// Uses the local model's initial mode, compared without regard to
				    		// case, the same check the sender makes before it includes the
				    		// parameters.
				    		if (meetingInfoModel.getAudioInfo().getInitialMode().compareToIgnoreCase("Private") != 0)
				    		{
					    		// The payload keys are chosen from the local build number, not
					    		// from any field in the message.
					    		final int version = getAudioParamsVersion();
				
					    		if (1 == version)
					    		{
					    			applyAudioParamsV1(value);
					    		}
					    		else if (2 == version)
					    		{
					    			applyAudioParamsV2(value);
					    		}
				    		}
				    		
				    	}
				    	catch (Exception e)
				    	{
				    		Logger2.error("Failed to parse AudioParams", e);
				    	}
				    	
				    	break;
				    }
				    	
				    // Any type other than 0 is only logged.
				    default:
				        Logger2.error("Unknown 'type' in organizer info event.");
				        break;
				}		        
			}
			catch (Exception e)
			{
				Logger2.error("Unable to parse integer 'type' in organizer info event.", e);
			}
		}
	}
	
	/**
	 * promotes an attendee
	 * 
	 *   1. sets the participant's flags
	 *   2. sends the delegation token (and the audio parameters unless the audio mode is private) to the attendee
	 * 
	 */
	@Override
	public boolean promoteToOrganizer(final int participantId)
	{
		// This stays false only when there is no organizer token, in which case nothing is sent.
		boolean success = false;
		
		final Session session = MCSConnector.getInstance().getSession();
		final MeetingModel meetingModel = MeetingModelImpl.getInstance();
		Logger2.info("Promoting Participant id = " + participantId + "participant name = " + ParticipantModel.getInstance().getParticipant(participantId).getName());
		// The flag is set before the token is checked, so it stays set even when the method
		// returns false.
		session.setParticipantFlag(participantId, 273);

		// Inner payload: the optional audio parameters plus "DT", later wrapped in the type/value
		// envelope that onPortMessage unwraps.
		DataContainer value = new DataContainer(new JsonDocument());
		
		String organizerToken = meetingModel.getSessionInfo().getOrganizerToken();

		if (organizerToken == null)
		{
			Logger2.error("Delegation Token is null. Unable to properly promote attendee to organizer.");
		}
		else
		{
			if (meetingModel.getAudioInfo().getInitialMode().compareToIgnoreCase("Private") != 0)
    		{
				final int version = getAudioParamsVersion();
				final String audioParamsString;
				// The key casing must match the one applyAudioParamsV1 or applyAudioParamsV2
				// reads: "AudioParameters" for version 1 and "audioParameters" for version 2.
				if (1 == version)
				{
					audioParamsString = "AudioParameters";
				}
				else if (2 == version)
				{
					audioParamsString = "audioParameters";
				}
				else
				{
					throw new RuntimeException("Audio parameter version is an unexpected value. (Value=" + version + ")");
				}
				
				// buildAudioParams computes the version again from the same build value, so the
				// key and the tree layout agree.
				value.put(audioParamsString, buildAudioParams());
				
    		}
			
			value.put("DT", organizerToken);
			
			DataContainer container = new DataContainer(new JsonDocument());
			// Type 0 is the only type onPortMessage acts on.
			container.put("type", 0);
			container.put("value", value);
			
			// Sent only to the promoted participant.
			messenger.sendPortMessage(participantId, protocolName, container);
			success = true;
		}

		return success;
	}
	
	/**
	 * Build 953 or higher gives version 2, and anything lower gives 1; for example build 952 gives
	 * 1 and build 953 gives 2. Only these two values are returned.
	 */
	private int getAudioParamsVersion()
	{
		final int version;
		final SessionSettings meetingInfoObj = MeetingModelImpl.getInstance().getMeetingInfo();
		if (meetingInfoObj.getBuild() >= 953)
		{
			version = 2;
		}
		else
		{
			version = 1;
		}
		return version;
	}

	private DataContainer buildAudioParams()
	{
		final DataContainer audioParams;
		
		final int version = getAudioParamsVersion();
		
		if (1 == version)
		{
			audioParams = buildAudioParamsV1();
		}
		else if (2 == version)
		{
			audioParams = buildAudioParamsV2();
		}
		else
		{
			throw new RuntimeException("Audio parameter version is an unexpected value. (Value=" + version + ")");
		}
		
		return audioParams;
	}
	
	/**
	 * Produces CommParams{disableUdp, vgwList} and ConferenceParams{ModeratorInfo,
	 * VCBParams{Codec, Options, VCB}, authToken, initialMode, privateMessage,
	 * sessionCorrelationKey, supportedModes, userId}, the capitalised layout that
	 * applyAudioParamsV1 reads. All containers share one JsonDocument.
	 */
	private DataContainer buildAudioParamsV1()
	{
		JsonDocument document = new JsonDocument();
		
		AudioSettings audioInfo = MeetingModelImpl.getInstance().getAudioInfo();
		
		// Entries are kept in a HashSet, so their output order is not guaranteed to follow the
		// phone list.
		Set<DataContainer> phoneInfo = new HashSet<DataContainer>();
		
		List<PhoneNumber> phoneNumbers = audioInfo.getPhoneNumbers();
		for (PhoneNumber phone : phoneNumbers)
		{
			DataContainer phoneContainer = new DataContainer(document);
			phoneContainer.put("description", phone.getCountryCode());
			phoneContainer.put("number", phone.getNumber());
			
			phoneInfo.add(phoneContainer);
		}
		
		DataContainer moderatorInfo = new DataContainer(document);
		moderatorInfo.put("PhoneInfo", phoneInfo);
		moderatorInfo.put("accessCode", audioInfo.getAccessCode());
		// Written with putOptionalString; the receiving side reads it back with getOptionalString.
		moderatorInfo.putOptionalString("authToken", audioInfo.getSpeakerAuthToken());
		
		Set<DataContainer> codecsSet = new HashSet<DataContainer>();
		
		// If a codec fails partway through, the error is logged, the codecs added before it stay
		// in the set, and the parameters are still built.
		try
		{
			List<Codec> codecs = MeetingModelImpl.getInstance().getAudioInfo().getCodecs();
			
			// A null codec list yields an empty "Codec" set.
			if (codecs != null)
			{
				for (Codec audioCodec : codecs)
				{
					DataContainer codec = new DataContainer(document);
					codec.put("bitrate", audioCodec.getBitrate());
					codec.put("channels", audioCodec.getChannels());
					codec.put("frameLength", audioCodec.getFrameLength());
					codec.put("name", audioCodec.getName());
					codec.put("payloadType", audioCodec.getPayloadType());
					codec.put("samplingRate", audioCodec.getSamplingRate());
					
					codecsSet.add(codec);
				}
			}
		}
		catch (Exception e)
		{
			Logger2.error("Error unmarshalling codec JSON object", e);
		}

		DataContainer options = new DataContainer(document);
		options.put("asUpdates", audioInfo.getAsUpdates());
		options.put("dtx", audioInfo.getDtx());
		options.put("rtUpdates", audioInfo.getRtUpdates());
		
		DataContainer vcb = new DataContainer(document);
		vcb.put("ipAddr", audioInfo.getVCBIP());
		vcb.put("port", audioInfo.getVCBPort());
		
		DataContainer VCBParams = new DataContainer(document);
		VCBParams.put("Codec", codecsSet);
		VCBParams.put("Options", options);
		VCBParams.put("VCB", vcb);
				
		DataContainer conferenceParams = new DataContainer(document);
		conferenceParams.put("ModeratorInfo", moderatorInfo);
		conferenceParams.put("VCBParams", VCBParams);
		conferenceParams.putOptionalString("authToken",MeetingModelImpl.getInstance().getSessionInfo().getAuthToken());
		conferenceParams.put("initialMode", audioInfo.getInitialMode());
		conferenceParams.put("privateMessage", audioInfo.getPrivateMessage());
		conferenceParams.put("sessionCorrelationKey",audioInfo.getSessionCorrelationKey());
		conferenceParams.put("supportedModes", audioInfo.getSupportedModes());
		conferenceParams.put("userId", MeetingModelImpl.getInstance().getSessionInfo().getUserId());
		
		Set<DataContainer> vgwSet = new HashSet<DataContainer>();
		
		// All gateways go into a single container with one shared port list. That container is
		// added to vgwSet only at the end, so any failure in this block leaves vgwList empty.
		try
		{
			List<VGW> vgwList = audioInfo.getVgws();
		
			DataContainer container = new DataContainer(document);
			
			Set<DataContainer> ipIspList = new HashSet<DataContainer>();
			for (VGW vgwObj : vgwList)
			{
				DataContainer ipIsp = new DataContainer(document);
				ipIsp.put("ip", vgwObj.getIp());
				ipIsp.put("isp", vgwObj.getName());
				
				ipIspList.add(ipIsp);
			}

			IntSet ports = new IntSet();
			for (Integer portNum : audioInfo.getVgwPorts()) 
			{			
				ports.add(portNum);
			}
			
			container.put("ipIspList", ipIspList);
			container.put("ports", ports);
			vgwSet.add(container);
		}
		catch (Exception e)
		{
			Logger2.error("Error unmarshalling vgwList JSON object", e);
		}
	
		DataContainer commParams = new DataContainer(document);
		commParams.put("disableUdp", audioInfo.isDisableUdp());
		commParams.put("vgwList", vgwSet);
		DataContainer audioParameters = new DataContainer(document);
		audioParameters.put("CommParams", commParams);
		audioParameters.put("ConferenceParams",conferenceParams);
		
		return audioParameters;
	}

	/**
	 * Same data as version 1 but with lower-camel keys and renamed nodes (codecs, options,
	 * vcbInfo, moderatorInfo, vcbParams, commParams, conferenceParams, vgwParams). It leaves out
	 * the session authToken, sessionCorrelationKey and userId, matching what applyAudioParamsV2
	 * reads.
	 */
	private DataContainer buildAudioParamsV2()
	{
		JsonDocument document = new JsonDocument();
		
		final AudioSettings audioInfo = MeetingModelImpl.getInstance().getAudioInfo();
		
		Set<DataContainer> phoneInfo = new HashSet<DataContainer>();
		
		List<PhoneNumber> phoneNumbers = audioInfo.getPhoneNumbers();
		for (final PhoneNumber phone : phoneNumbers)
		{
			DataContainer phoneContainer = new DataContainer(document);
			phoneContainer.put("description", phone.getCountryCode());
			phoneContainer.put("number", phone.getNumber());
			
			phoneInfo.add(phoneContainer);
		}
		
		DataContainer moderatorInfo = new DataContainer(document);
		moderatorInfo.put("PhoneInfo", phoneInfo);
		moderatorInfo.put("accessCode", audioInfo.getAccessCode());
		moderatorInfo.putOptionalString("authToken", audioInfo.getSpeakerAuthToken());
		
		final Set<DataContainer> codecs = new HashSet<DataContainer>();
		
		try
		{
			// There is no null check here; if the codec list is null, the exception is caught
			// below and "codecs" goes out empty.
			for (final Codec codec : audioInfo.getCodecs())
			{
				final DataContainer audioCodec = new DataContainer(document);
				audioCodec.put("bitrate", codec.getBitrate());
				audioCodec.put("channels", codec.getChannels());
				audioCodec.put("frameLength", codec.getFrameLength());
				audioCodec.put("name", codec.getName());
				audioCodec.put("payloadType", codec.getPayloadType());
				audioCodec.put("samplingRate", codec.getSamplingRate());
				
				codecs.add(audioCodec);
			}
		}
		catch (final Exception e)
		{
			Logger2.error("Error unmarshalling codec JSON object", e);
		}

		DataContainer options = new DataContainer(document);
		options.put("asUpdates", audioInfo.getAsUpdates());
		options.put("dtx", audioInfo.getDtx());
		options.put("rtUpdates", audioInfo.getRtUpdates());
		
		DataContainer vcb = new DataContainer(document);
		vcb.put("ipAddr", audioInfo.getVCBIP());
		vcb.put("port", audioInfo.getVCBPort());
		
		DataContainer VCBParams = new DataContainer(document);
		VCBParams.put("codecs", codecs);
		VCBParams.put("options", options);
		VCBParams.put("vcbInfo", vcb);
				
		DataContainer conferenceParams = new DataContainer(document);
		conferenceParams.put("moderatorInfo", moderatorInfo);
		conferenceParams.put("vcbParams", VCBParams);
		conferenceParams.put("initialMode", audioInfo.getInitialMode());
		conferenceParams.put("privateMessage", audioInfo.getPrivateMessage());
		conferenceParams.put("supportedModes", audioInfo.getSupportedModes());
		
		// the VGW parameters are sent empty
		Set<DataContainer> vgwList = new HashSet<DataContainer>();
	
		DataContainer commParams = new DataContainer(document);
		commParams.put("disableUdp", audioInfo.isDisableUdp());
		commParams.put("vgwParams", vgwList);
		DataContainer audioParameters = new DataContainer(document);
		audioParameters.put("commParams", commParams);
		audioParameters.put("conferenceParams",conferenceParams);
		
		return audioParameters;
	}

	
	/**
	 * applies the audio params provided by the port message event
	 * 
	 * @param value the port message value holding "AudioParameters"
	 */
	private void applyAudioParamsV1(final DataContainer value)
	{
		final AudioSettings audioInfo = MeetingModelImpl.getInstance().getAudioInfo();
		final SessionInfo sessionInfo = MeetingModelImpl.getInstance().getSessionInfo();
		
		// The keys read below mirror buildAudioParamsV1; a missing node throws to onPortMessage's
		// inner catch.
		final DataContainer audioParams = value.getContainer("AudioParameters");
		
		//////////////////////////////////////////////////
		// 		VGW List
		//////////////////////////////////////////////////
		// ISP/IP pairs are JSON objects with the following labels: "isp" and "ip"	
		
		try
		{
			// The VGW settings are replaced only after the whole loop succeeds; on failure the
			// error is logged and the previous VGWs and ports are kept.
			final Set<DataContainer> vgwList = audioParams.getContainer("CommParams").getContainerSet("vgwList");
			
			List<VGW> vgwArrayList = new ArrayList<VGW>();
			List<Integer> portList = new ArrayList<Integer>();
			
			for (final DataContainer vgw : vgwList)
			{
				final Set<DataContainer> ipIspList = vgw.getContainerSet("ipIspList");
				final IntSet ports = vgw.getIntSet("ports");
				
				// Each ip/isp pair becomes its own VGW, flattening the per-container lists into
				// one list.
				for (final DataContainer ipIsp : ipIspList)
				{
					final VGW vgwObj = new VGW();
					vgwObj.setIp(ipIsp.getString("ip"));
					vgwObj.setName(ipIsp.getString("isp"));
					vgwArrayList.add(vgwObj);
				}
				
				// Ports from every gateway container are appended into one list in iteration
				// order.
				for (final IntSet.IntSetIterator itr = ports.iterator(); itr.hasNext(); )
				{
					portList.add(itr.next());
				}
			}
			
			audioInfo.setVgws(vgwArrayList);
			audioInfo.setVgwPorts(portList);
		}
		catch (final Exception e)
		{
			Logger2.error("Error constructing vgwList JSON Array", e);
		}
		
		// This part sits outside any local catch, so a missing node aborts the method and leaves
		// the settings applied up to that point; for example, a missing "Options" keeps the new
		// codecs but leaves the old options.
		final DataContainer commParams = audioParams.getContainer("CommParams");
		audioInfo.setDisableUdp(commParams.getBoolean("disableUdp"));
		final Set<DataContainer> vgwList = commParams.getContainerSet("vgwList");
		
		final DataContainer conferenceParams = audioParams.getContainer("ConferenceParams");
		final DataContainer moderatorInfo = conferenceParams.getContainer("ModeratorInfo");
		audioInfo.setAccessCode(moderatorInfo.getString("accessCode"));
		audioInfo.setSpeakerAuthToken(moderatorInfo.getOptionalString("authToken"));
		
		final DataContainer vcbParams = conferenceParams.getContainer("VCBParams");
		final Set<DataContainer> codecs = vcbParams.getContainerSet("Codec");
		List<Codec> codecList = new ArrayList<Codec>();
		try 
		{
			// A failing codec stops the loop, but setCodecs still receives the codecs converted
			// before it.
			for (final DataContainer container : codecs) 
			{
				codecList.add(toCodec(container));
			}
		} 
		catch (final Exception e) 
		{
			Logger2.error("Error constructing codec JSON array", e);
		}
		audioInfo.setCodecs(codecList);
		
		final DataContainer options = vcbParams.getContainer("Options");
		audioInfo.setAsUpdates(options.getBoolean("asUpdates"));
		audioInfo.setDtx(options.getBoolean("dtx"));
		audioInfo.setRtUpdates(options.getBoolean("rtUpdates"));
		
		final DataContainer vcb = vcbParams.getContainer("VCB");
		audioInfo.setVCBIP(vcb.getString("ipAddr"));
		audioInfo.setVCBPort(vcb.getInt("port"));
		
		// Unlike version 2, version 1 also updates the session's auth token and user ID.
		sessionInfo.setAuthToken(conferenceParams.getOptionalString("authToken"));
		audioInfo.setInitialMode(conferenceParams.getString("initialMode"));
		audioInfo.setPrivateMessage(conferenceParams.getString("privateMessage"));
		audioInfo.setSessionCorrelationKey(conferenceParams.getString("sessionCorrelationKey"));
		audioInfo.setSupportedModes(conferenceParams.getString("supportedModes"));
		sessionInfo.setUserId(conferenceParams.getString("userId"));
	}

	/**
	 * applies the audio params provided by the port message event
	 * 
	 * @param value the port message value holding "audioParameters"
	 */
	private void applyAudioParamsV2(final DataContainer value)
	{
		final AudioSettings audioInfo = MeetingModelImpl.getInstance().getAudioInfo();
		
		// No VGW data is read in this version, so the stored VGWs and ports are left unchanged.
		final DataContainer audioParams = value.getContainer("audioParameters");
		final DataContainer commParams = audioParams.getContainer("commParams");
		audioInfo.setDisableUdp(commParams.getBoolean("disableUdp"));
				
		final DataContainer conferenceParams = audioParams.getContainer("conferenceParams");
		final DataContainer moderatorInfo = conferenceParams.getContainer("moderatorInfo");
		MeetingModelImpl.getInstance().getAudioInfo().setAccessCode(moderatorInfo.getString("accessCode"));
		audioInfo.setSpeakerAuthToken(moderatorInfo.getOptionalString("authToken"));
			
		final DataContainer vcbParams = conferenceParams.getContainer("vcbParams");
		final Set<DataContainer> codecs = vcbParams.getContainerSet("codecs");
		JSONArray codecsJSON = new JSONArray();
		List<Codec> codecList = new ArrayList<Codec>();
		// Only JSONException is caught here; any other failure propagates to onPortMessage's inner
		// catch before setCodecs runs.
		try 
		{
			for (DataContainer codec: codecs) 
			{
				JSONObject codecJSON = new JSONObject();
				codecJSON.put("bitrate", codec.getInt("bitrate"));
				codecJSON.put("channels", codec.getInt("channels"));
				codecJSON.put("frameLength", codec.getInt("frameLength"));
				codecJSON.put("name", codec.getString("name"));
				codecJSON.put("payloadType", codec.getInt("payloadType"));
				codecJSON.put("samplingRate", codec.getInt("samplingRate"));
				codecsJSON.put(codecJSON);
				codecList.add(toCodec(codec));
			}
		} 
		catch (JSONException e) 
		{
			Logger2.error("Error constructing codec JSON array", e);
		}
		
		audioInfo.setCodecs(codecList);
		
		final DataContainer options = vcbParams.getContainer("options");
		audioInfo.setAsUpdates(options.getBoolean("asUpdates"));
		audioInfo.setDtx(options.getBoolean("dtx"));
		audioInfo.setRtUpdates(options.getBoolean("rtUpdates"));
		
		final DataContainer vcb = vcbParams.getContainer("vcbInfo");
		audioInfo.setVCBIP(vcb.getString("ipAddr"));
		audioInfo.setVCBPort(vcb.getInt("port"));
		
		audioInfo.setInitialMode(conferenceParams.getString("initialMode"));
		audioInfo.setPrivateMessage(conferenceParams.getString("privateMessage"));
		audioInfo.setSupportedModes(conferenceParams.getString("supportedModes"));
	}

	/** The codec that an audio parameters' codec container describes. */
	private static Codec toCodec(final DataContainer container)
	{
		// Reads the six codec keys that both build methods write.
		final Codec codec = new Codec();
		codec.setBitrate(container.getInt("bitrate"));
		codec.setChannels(container.getInt("channels"));
		codec.setFrameLength(container.getInt("frameLength"));
		codec.setName(container.getString("name"));
		codec.setPayloadType(container.getInt("payloadType"));
		codec.setSamplingRate(container.getInt("samplingRate"));
		return codec;
	}
}
