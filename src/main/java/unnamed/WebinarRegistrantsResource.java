package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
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
            validation = "registrantId=" + encodeQueryValue(userId);
            // The value is appended to the format string before String.format runs, so each %
            // is doubled to be kept literally.
            format += validation.replace("%", "%%");
        } else {
            validation = "email=" + encodeQueryValue(email);
            format += validation.replace("%", "%%");
        }

        try {
            // For example, WebinarKey "123" and UserId "9" give baseUrl +
            // "/api/webinars/123/registrants?registrantId=9".
            uri = new URI(baseUrl + String.format(format, webinarId));
        } catch (URISyntaxException e) {
            Logger2.error("Unable to create URI for resource WebinarInfoResource", e);
        }
    }

    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public enum WebinarRegistrantsParam {
        WebinarKey, Email, UserId
    }
}
