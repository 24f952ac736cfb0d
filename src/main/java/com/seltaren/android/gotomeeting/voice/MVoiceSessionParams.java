/*
 * Collects voice-session settings in public mutable holder classes and writes them into a nested
 * TContainer tree. Callers fill the public comm and conference fields, then call buildParams,
 * which adds a CommParams entry and then a ConferenceParams entry to the given root container.
 * While building the conference entry, the code reads meeting-wide state from MeetingModelImpl and
 * UserRoleManager to choose the key the dial-in block is stored under. Every add method returns
 * ResultCode.SUCCESS.
 */
package com.seltaren.android.gotomeeting.voice;

import com.seltaren.android.util.TContainer;

import java.util.ArrayList;
import java.util.Vector;

import unnamed.MeetingModelImpl;
import unnamed.Result;
import unnamed.ResultCode;
import unnamed.UserRoleController;
import unnamed.UserRoleManager;

public class MVoiceSessionParams 
{
	/**
	 * Network settings for the CommParams entry; ports and ipIspList start empty, and
	 * addCommParams puts both into its single gateway entry.
	 */
	public static class CommConfig 
	{
		public boolean disableUdp;
		public ArrayList<Integer> ports = new ArrayList<Integer>();
        public ArrayList<IpIspEntry>ipIspList = new ArrayList<IpIspEntry>();
        
        public static class IpIspEntry 
        {
        	public String ip;
        	public String isp;
        }
	}

	/**
	 * Per-user conference data; dialInfo and vcb are created with the object, so the add methods
	 * can read their fields without null checks.
	 */
	public static class ConferenceParams 
	{
        public DialInfo dialInfo = new DialInfo();
		public String sessionCorrelationKey;
		public String userId;
		public String authToken;
		public int audioKey;
        public VcbConfig vcb = new VcbConfig();
	}
	
	public static class DialInfo 
	{
		public String number;
        public String authToken;
        public String accessCode;
	}
	
	public static class VcbConfig 
	{
		public int    port;
		public String ipAddr;
        public CodecOptions options = new CodecOptions();
        public ArrayList<CodecParams> codecs = new ArrayList<CodecParams>();
	}
	
	public static class CodecOptions 
	{
		public boolean asUpdates;
		public boolean rtUpdates;
		public boolean dtx;
		public boolean recv;
		public boolean send;
		public String  language;
	}
	
    public static class CodecParams 
        {
        	public String name;
        	public int payloadType;
        	public int frameLength;
        	public int bitrate;
        	public int channels;
        	public int samplingRate;
	}
    
	public ConferenceParams conference;
	public CommConfig comm;
	
	/**
	 * Creating both holders here lets buildParams run on a fresh instance; any field left unset is
	 * passed to put as null, or as 0 or false.
	 */
	public MVoiceSessionParams()
	{
		conference = new ConferenceParams();
		comm = new CommConfig();
	}

	/**
	 * CommParams is added first, then ConferenceParams; the results of the two add calls are not
	 * checked, so this always returns SUCCESS.
	 */
	public Result buildParams(TContainer rootContainer) 
	{
		addCommParams(rootContainer);
		addConferenceParams(rootContainer);
		return ResultCode.SUCCESS;
	}

	@SuppressWarnings("unchecked")
	private Result addCommParams(TContainer container) 
    {
		// Each IpIspEntry becomes its own container with ip and isp keys; an empty ipIspList
		// yields an empty Vector under the ipIspList key.
		Vector<TContainer> ipIspList = new Vector<TContainer>();
		TContainer ipIspContainer = null;
		for (CommConfig.IpIspEntry ipIsp: this.comm.ipIspList)
		{
			ipIspContainer = new TContainer();
			ipIspContainer.put("ip", ipIsp.ip);
			ipIspContainer.put("isp", ipIsp.isp);
            ipIspList.add(ipIspContainer);
		}

        Vector<Integer> ports = new Vector<Integer>();
        // Copies the ports into a new Vector, so later changes to comm.ports do not alter the tree
        // already built.
        ports.addAll(comm.ports);
		TContainer vgw = new TContainer();
        vgw.put("ports", ports);
        vgw.put("ipIspList", ipIspList);
        
        // vgwList always holds exactly one gateway entry carrying every port and every ip/isp
        // pair, e.g. ports [443, 80] gives {vgwList: [{ports: [443, 80], ipIspList: [...]}],
        // disableUdp: false}.
        Vector<TContainer> vgwList = new Vector<TContainer>();
        vgwList.add(vgw);
        
        TContainer wrapper = new TContainer();
        wrapper.put("vgwList", vgwList);
        wrapper.put("disableUdp", Boolean.valueOf((this.comm.disableUdp) ? true : false ));
 
        container.put("CommParams", wrapper);
	
        return ResultCode.SUCCESS;
    }
	
	private Result addConferenceParams(TContainer container) 
	{
		TContainer conferenceParams = new TContainer();
		
		conferenceParams.put("sessionCorrelationKey", this.conference.sessionCorrelationKey);
		// addSpeakerInfo writes its role-specific key into this same conferenceParams container,
		// next to userId and authToken.
		addSpeakerInfo(conferenceParams);
		conferenceParams.put("userId", this.conference.userId);
		// Both authToken values, this one and the one under the role key, are wrapped in
		// TContainer.Base64; every other string goes in as a plain string.
		conferenceParams.put("authToken", new TContainer.Base64(this.conference.authToken));
		conferenceParams.put("audioKey", Integer.valueOf(this.conference.audioKey));
	
		addVcbParams(conferenceParams);
	
		container.put("ConferenceParams", conferenceParams);
		
		return ResultCode.SUCCESS;
	}

	private Result addSpeakerInfo(TContainer container) 
	{
		TContainer		dialInfo;
		
		dialInfo = new TContainer();
		// Exactly one phone entry is sent, with the fixed description "Default" and the configured
		// number.
		dialInfo.put("description", "Default");
		dialInfo.put("number", this.conference.dialInfo.number);
	
		Vector<TContainer> dialInfoList = new Vector<TContainer>();
		dialInfoList.add(dialInfo);
	
		TContainer speakerInfo = new TContainer();
		speakerInfo.put("PhoneInfo", dialInfoList);
		speakerInfo.put("authToken", new TContainer.Base64(this.conference.dialInfo.authToken));
		speakerInfo.put("accessCode", this.conference.dialInfo.accessCode);
		
		// The listener check runs first, so exactly one of ListenerInfo, ModeratorInfo or
		// SpeakerInfo is written; a listener who is also ORGANIZER still gets ListenerInfo, and
		// anyone neither listener nor organizer gets SpeakerInfo.
		if(MeetingModelImpl.getInstance().getMeetingInfo().isListener())
		{
			container.put("ListenerInfo", speakerInfo);
		}
		// let's see if we are organizer
		else if(UserRoleManager.getInstance().getRole() == UserRoleController.UserRole.ORGANIZER )
		{
			container.put("ModeratorInfo", speakerInfo);
		}
		// I am speaker 
		else
		{
			container.put("SpeakerInfo", speakerInfo);
		}
		
		return ResultCode.SUCCESS;
	}
	
	private Result addVcbParams(TContainer container) 
	{
		TContainer vcbParams = new TContainer();
		// The codec list goes into vcbParams before the VCB server entry and the Options entry.
		addCodecs(vcbParams);
	
		TContainer serv = new TContainer();
		serv.put("port", Integer.valueOf(this.conference.vcb.port));
		serv.put("ipAddr", this.conference.vcb.ipAddr);
	
		vcbParams.put("VCB", serv);
	
		TContainer state = new TContainer();
		// Options copies each CodecOptions flag as a Boolean, plus the language string.
		state.put("asUpdates", Boolean.valueOf(this.conference.vcb.options.asUpdates));
		state.put("rtUpdates", Boolean.valueOf(this.conference.vcb.options.rtUpdates));
		state.put("dtx", Boolean.valueOf(this.conference.vcb.options.dtx));
		state.put("recv", Boolean.valueOf(this.conference.vcb.options.recv));
		state.put("send", Boolean.valueOf(this.conference.vcb.options.send));
		state.put("language", this.conference.vcb.options.language);
	
		vcbParams.put("Options", state);
		
		container.put("VCBParams", vcbParams);
	
		return ResultCode.SUCCESS;
	}
	
	private Result addCodecs(TContainer container) 
	{
		Vector<TContainer> codecPairs = new Vector<TContainer>(); 
		
		TContainer	codec;
		// Each CodecParams becomes a container of six entries, kept in list order; with no codecs
		// the Codec key holds an empty Vector.
		for (CodecParams codecParams: this.conference.vcb.codecs) 
		{
			codec = new TContainer();
			codec.put("payloadType", Integer.valueOf(codecParams.payloadType));
			codec.put("frameLength", Integer.valueOf(codecParams.frameLength));
			codec.put("name", codecParams.name);
			codec.put("bitrate", Integer.valueOf(codecParams.bitrate));
			codec.put("channels", Integer.valueOf(codecParams.channels));
			codec.put("samplingRate", Integer.valueOf(codecParams.samplingRate));
	
			codecPairs.add(codec);
		}
		container.put("Codec", codecPairs);
		return ResultCode.SUCCESS;
	}

}
