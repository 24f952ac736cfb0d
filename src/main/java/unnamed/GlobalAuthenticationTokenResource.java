/*
 * Prepares a POST to /authentication-service/tokens on the given base path, with a JSON body
 * holding the username and password taken from the parameter map.
 */
package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Builds the resource for generating the authentication token.
 */
public class GlobalAuthenticationTokenResource extends AbstractRestResource {
	
	 public enum AuthField 
	 { 
		username, password 
	 }
	
	public GlobalAuthenticationTokenResource() {
		method = HttpRequest.HttpMethod.POST;
	}

	
	@Override
	public void initialize(String basePath, Map<String, String> parameters) {
		// A malformed URI is only logged and leaves uri as it was; the body is still built
		// afterwards.
		try {
            uri = new URI(basePath + "/authentication-service/tokens");
        } catch (URISyntaxException e) {
            Logger2.error("Unable to create URI for resource GlobalAuthenticationTokenResource", e);
        }
		
		buildBody(parameters);
	}
	
	
	private void buildBody(Map<String, String> parameters) {
		/**
		 * Body Format:
		 *	{
		 *	"username":"username",
		 *	"password":"password"
		 *	}
		 */
		JSONObject organizerJSON = new JSONObject();
		try {
			// A key missing from the map gives null, and org.json's put with a null value removes
			// the key, so that field is left out of the body.
			organizerJSON.put(AuthField.username.name(), parameters.get(AuthField.username.name()));
			organizerJSON.put(AuthField.password.name(), parameters.get(AuthField.password.name()));
			
		} catch (JSONException exception) {
			Logger2.error("Unable to create JSON objects", exception);
		}
		
		body = organizerJSON.toString();
	}
}
