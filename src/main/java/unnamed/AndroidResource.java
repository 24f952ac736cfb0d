package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * GET of the Android endpoint market info at the mobile service: an array of
 * {startBuildNumber, endBuildNumber, commProtocolVersion, videoProtocolVersion}.
 */
public class AndroidResource extends AbstractRestResource {

    @Override
    public void initialize(String baseUrl, Map<String, String> params) {
        try {
            uri = new URI(baseUrl + "/g2m/androidEPMarketInfo");
        } catch (URISyntaxException e) {
            Logger2.error("Unable to create URI for resource AndroidResource", e);
        }
    }
}
