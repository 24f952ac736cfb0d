/*
 * Prepares a POST to /log on the base path whose JSON body copies every parameter as a string
 * field, except the entries parameter, which is parsed as one JSON object and wrapped in an array
 * of one element.
 */
package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for logging events in the system to the log server.<br>
 * Method : 
 * POST 
 */
public class LogResource extends AbstractRestResource {
	 /**
	  * Names of the parameter keys; only entries is treated specially by initialize.
	  */
	 public enum LogField { ls_source,
		 		ls_component, 
		 		LocalTimeInMillis, 
		 		MachineID, 
		 		G2MAppVersion, 
		 		FormFactor, 
		 		BuildType, 
		 		Radio, 
		 		Manufacturer, 
		 		Model, 
		 		OSVersion, 
		 		Product, 
		 		CpuABI, 
		 		sessionTrackingId, 
		 		ApplicationState,
		 		entries
	 }
	

	public LogResource() {
		method = HttpRequest.HttpMethod.POST;
	}
	
	@Override
	public void initialize(String basePath, Map<String, String> parameters) {
		try {
            uri = new URI(basePath + "/log");
        } catch (URISyntaxException e) {
            Logger2.error("Unable to create URI for resource LogResource", e);
        }
        try {
			JSONObject logBody = new JSONObject();
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				if (entry.getKey().equals(LogField.entries.name())) {
					JSONArray entries = new JSONArray();
					// The value must be JSON object text, so {"msg":"x"} becomes
					// "entries":[{"msg":"x"}]; any other text throws a JSONException.
					entries.put(new JSONObject(entry.getValue()));
					logBody.put(LogField.entries.name(), entries);
				} else {
					logBody.put(entry.getKey(), entry.getValue());
				}
			}
			body = logBody.toString();
        }
        catch (JSONException e) {
        	// The catch surrounds the whole loop, so one bad value leaves body unchanged and none
        	// of this call's fields are kept.
        	Logger2.error("Unable to create JSON object for LogResource", e);
        }
	}
}
