package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * This class defines the rest resource used to get the audio connection of a webinar
 */
public class AudioConnectionResource extends AbstractRestResource {

    /**
     * Ctor.
     */
    public AudioConnectionResource() {
        // Every request from this resource is a GET with no body.
        method = HttpRequest.HttpMethod.GET;
        uri = null;
    }

    /**
     * Configure the resource, building the URI and possibly the body.
     *
     * @param baseUrl The scheme, host, and port of the rest call
     * @param resourceParams The parameters to build URI or body
     */
    @Override
    public void initialize(String baseUrl, Map<String, String> resourceParams) {
        String format = "/api/webinars/%s/audioConnection";
        String webinarId = resourceParams.get(AudioConnectionParam.WebinarKey.name());

        try {
            // For example, WebinarKey "123" gives baseUrl + "/api/webinars/123/audioConnection";
            // the key is inserted without encoding.
            uri = new URI(baseUrl + String.format(format, webinarId));
        } catch (URISyntaxException e) {
            Logger2.error("Unable to create URI for resource RegisterMachineIdResource", e);
        }
    }

    public enum AudioConnectionParam {
        WebinarKey
    }
}
