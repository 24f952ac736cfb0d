package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * Targets the same /meeting/rest/meetings/{id}/session path as LegacyMeetingSessionResource, but sends
 * DELETE. A missing MeetingId becomes the text null in the path.
 */
public class AttendeeSessionDeleteResource extends AbstractRestResource
{
    /**
     * Meeting Id
     */
    public enum MeetingIdParam
    {
        MeetingId;
    }

    public AttendeeSessionDeleteResource()
    {
        this.method = HttpRequest.HttpMethod.DELETE;
    }

    @Override
    public void initialize(final String baseUrl, final Map<String, String> resourceParams)
    {
        final String meetingId = resourceParams.get(MeetingIdParam.MeetingId.name());

        try
        {
            this.uri = new URI(baseUrl + "/meeting/rest/meetings/" + meetingId + "/session");
        }
        catch (final URISyntaxException ex)
        {
            Logger2.error("Unable to create URI for resource AttendeeInfoResource", ex);
        }
    }

}
