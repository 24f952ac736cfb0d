/*
 * Builds a GET request to baseUrl plus /g2m/sessioninfo/{MeetingId}. uri stays null until
 * initialize succeeds, and a URISyntaxException is only logged.
 */
package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class SessionResolverResource extends AbstractRestResource
{
    /**
     * Meeting Id
     */
    public enum MeetingIdParam
    {
        MeetingId;
    }

    /**
     * Meeting product type
     */
    public enum MeetingProductType
    {
        ISL1,
        G2W1,
        G2MP1,
        G2MP2,
        G2MP3,
        G2MP4;
    };

    public SessionResolverResource()
    {
        this.method = HttpRequest.HttpMethod.GET;
        this.uri = null;
    }

    @Override
    public void initialize(final String baseUrl, final Map<String, String> resourceParams)
    {
        final String contextPath = "/g2m/sessioninfo/%s";

        final String meetingId = resourceParams.get(MeetingIdParam.MeetingId.name());

        try
        {
            // String.format writes a missing MeetingId as null. The id goes in without URL
            // encoding, so a character such as a space makes the URI constructor throw.
            this.uri = new URI(baseUrl + String.format(contextPath, meetingId));
        }
        catch (final URISyntaxException ex)
        {
            Logger2.error("Unable to create URI for resource WebinarInfoResource", ex);
        }
    }

}
