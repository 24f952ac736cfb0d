package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * This class defines the rest resource used to get webinar info
 * Either webinarKey or webinarId can be passed in to get info
 */
public class WebinarInfoResource extends AbstractRestResource {

    /**
     * Ctor.
     */
    public WebinarInfoResource() {
        method = HttpRequest.HttpMethod.GET;
        uri = null;
    }

    public enum WebinarInfoParam {
        WebinarId, WebinarKey
    }

    /**
     * Configure the resource, building the URI and possibly the body.
     *
     * @param baseUrl The scheme, host, and port of the rest call
     * @param resourceParams The parameters to build URI or body
     */
    @Override
    public void initialize(String baseUrl, Map<String, String> resourceParams) {

        String format = "/api/webinars";
        String webinarKey = resourceParams.get(WebinarInfoParam.WebinarKey.name());
        String webinarId = resourceParams.get(WebinarInfoParam.WebinarId.name());

        // WebinarId takes precedence: id "5" gives "/api/webinars?id=5", while key "k" alone gives
        // "/api/webinars/k". Neither value is encoded.
        if (webinarId != null) {
            format += "?id=" + webinarId;
        } else {
            format += "/" + webinarKey;
        }

        try {
            uri = new URI(baseUrl + format);
        } catch (URISyntaxException e) {
            Logger2.error("Unable to create URI for resource WebinarInfoResource", e);
        }
    }
}
