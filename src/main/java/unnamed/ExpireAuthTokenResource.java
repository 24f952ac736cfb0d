package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * This class is responsible for expiring authentication tokens.<br>
 * Method: 
 * DELETE
 */
public class ExpireAuthTokenResource extends AbstractRestResource {

	public ExpireAuthTokenResource() {
		method = HttpRequest.HttpMethod.DELETE;
	}
	
	/**
	 * Builds the resource for expiring the authentication tokens. The URL is:
	 * "/user/rest/user/authToken".
	 */
	@Override
	public void initialize(String basePath, Map<String, String> parameters) {
		 try {
	            uri = new URI(basePath + "/user/rest/user/authToken");
	        } catch (URISyntaxException e) {
	            Logger2.error("Unable to create URI for resource ExpireAuthTokenResource", e);
	        }
	}
}
