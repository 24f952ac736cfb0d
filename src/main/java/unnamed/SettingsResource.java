package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * This class is responsible for build the URI/resource for the REST call to get set of settings
 */
public class SettingsResource extends AbstractRestResource {

	/**
	 * /meeting/rest/2/settings
	 */
	public SettingsResource() {
		this.method = HttpRequest.HttpMethod.GET;
	}

	@Override
	public void initialize(String basePath, Map<String, String> parameters) {
		String contextPath = "/meeting/rest/2/settings/";
		try {
			this.uri = new URI(basePath + contextPath);
		}
		catch (URISyntaxException e) {
			Logger2.error("Unable to create URI for resource AttendeeInfoResource", e);
		}
	}
}
