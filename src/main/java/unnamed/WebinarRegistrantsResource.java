package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * This class defines the rest resource used to get webinar registrant
 */
public class WebinarRegistrantsResource extends AbstractRestResource {

    /**
     * Ctor.
     */
    public WebinarRegistrantsResource() {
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

        String format = "/api/webinars/%s/registrants?";
        String webinarId = resourceParams.get(WebinarRegistrantsParam.WebinarKey.name());
        String email = resourceParams.get(WebinarRegistrantsParam.Email.name());
        String userId = resourceParams.get(WebinarRegistrantsParam.UserId.name());
        String validation;
        // UserId takes precedence over Email and is sent as the registrantId query parameter.
        if (userId != null) {
            validation = "registrantId=" + userId;
            // The value is appended to the format string before String.format runs, so a literal %
            // in userId or email would be read as a format specifier.
            format += validation;
        } else {
            validation = "email=" + email;
            format += validation;
        }

        try {
            // For example, WebinarKey "123" and UserId "9" give baseUrl +
            // "/api/webinars/123/registrants?registrantId=9".
            uri = new URI(baseUrl + String.format(format, webinarId));
        } catch (URISyntaxException e) {
            Logger2.error("Unable to create URI for resource WebinarInfoResource", e);
        }
    }

    public enum WebinarRegistrantsParam {
        WebinarKey, Email, UserId
    }
}
