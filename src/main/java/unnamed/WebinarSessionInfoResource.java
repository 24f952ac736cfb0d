/*
 * Builds a GET request to baseUrl plus /api/webinars/{WebinarKey}/sessionInfo, with the source IP
 * address as the sourceAddress query value. uri stays null until initialize succeeds.
 */
package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class WebinarSessionInfoResource extends AbstractRestResource
{
    /**
     * Webinar key and source IP address
     */
    public enum WebinarSessionParam
    {
        WebinarKey, SourceIpAddress;
    }

    public WebinarSessionInfoResource()
    {
        this.method = HttpRequest.HttpMethod.GET;
        this.uri = null;
    }

    @Override
    public void initialize(final String baseUrl, final Map<String, String> resourceParams)
    {
        final String contextPath = "/api/webinars/%s/sessionInfo?sourceAddress=%s";

        final String webinarKey = resourceParams.get(WebinarSessionParam.WebinarKey.name());
        final String sourceIpAddress = resourceParams.get(WebinarSessionParam.SourceIpAddress.name());

        try
        {
            // Both values go in unencoded, and a missing one is written as null. If the URI parser
            // rejects a character, the error is logged and uri stays as it was.
            this.uri = new URI(baseUrl + String.format(contextPath, webinarKey, sourceIpAddress));
        }
        catch (final URISyntaxException ex)
        {
            Logger2.error("Unable to create URI for resource EmailRegisteredResource", ex);
        }
    }
}
