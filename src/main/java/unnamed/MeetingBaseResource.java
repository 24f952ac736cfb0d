package unnamed;

import java.util.Map;

import org.json.JSONObject;

public class MeetingBaseResource extends AbstractRestResource {

	public enum MeetingBodyField{
		MEETINGID,
		MEETINGTYPE,
		SUBJECT,
		STARTTIME,
		ENDTIME,
		AUDIO,
		PRIVATEMESSAGE,
		TOLLCOUNTRIES,
		TOLLFREECOUNTRIES,
		CPV,
		VPV
	}

	protected MeetingBaseResource() {
	}
	
	/**
	 * Builds the body of the request and initializes it to {@code body}. This method builds a JSON string
	 * from the given values of {@code params}; fields without a value are left out.<br>
	 * <pre>{@code The JSON format is as follows:
	 *	{
	 *		private String meetingType;
	 *		private String subject;
	 *		private String scheduledstartTime;
	 *		private String scheduledendTime;
	 *		private Audio audio;
	 *		private ScreenSharing screenSharing;
	 *		private Video video;
	 *	}}</pre>
	 */
	@Override
	public void initialize(String basePath, Map<String, String> params) {
			
		this.body =  "{\"meetingType\":\"" + params.get(MeetingBodyField.MEETINGTYPE.name()) + "\","; 
		
		String val = params.get(MeetingBodyField.SUBJECT.name());
		
		if(val != null)
			this.body += "\"subject\":" + JSONObject.quote(val)+ ",";
				
		val = params.get(MeetingBodyField.STARTTIME.name());
		
		if(val != null)
			this.body += "\"scheduledStartTime\":\""+ val + "\",";		
		
		val = params.get(MeetingBodyField.ENDTIME.name());
		
		if(val != null)
			this.body += "\"scheduledEndTime\":\""+ val + "\",";			
		
		val = params.get(MeetingBodyField.AUDIO.name());
		
		if(val != null) {
			this.body += "\"audio\":{\"audioType\":\""+ val +"\"";			
			String privateval = params.get(MeetingBodyField.PRIVATEMESSAGE.name()) ;
			if(privateval != null && val.equals("private"))
				this.body += ", \"privateMessage\":" + JSONObject.quote(privateval);		
			
			String tollvalues = params.get(MeetingBodyField.TOLLCOUNTRIES.name()) ; 
			if(tollvalues != null && val.toLowerCase().contains("pstn"))
				this.body += ", \"tollCountries\":" + tollvalues;		
			
			tollvalues = params.get(MeetingBodyField.TOLLFREECOUNTRIES.name()) ; 
			if(tollvalues != null && val.toLowerCase().contains("pstn"))
				this.body += ", \"tollFreeCountries\":" + tollvalues;
			
			this.body += "},";		
		} 
		
		val = params.get(MeetingBodyField.CPV.name()) ; 
		if(val != null)
			this.body += "\"screenSharing\":{\"commProtocolVersion\":\"" +val +"\"},";		
		
		val = params.get(MeetingBodyField.VPV.name()) ; 
		if(val != null)
			this.body += "\"video\":{\"protocolVersion\":\"" +val +"\"},";			

		// Replace the trailing comma with the closing brace
		this.body = this.body.substring(0, this.body.length()-1) + "}";
	}

}
