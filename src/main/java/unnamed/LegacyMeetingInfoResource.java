package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class LegacyMeetingInfoResource extends AbstractRestResource {

    public enum AttendeeInfoParam {MeetingID, PhoneInfo, UserID, MachineID, First, Last, Email}

    private Map<String, String> resourceParams;


    @Override
    public void initialize(String baseUrl, Map<String, String> resourceParams) {
        this.resourceParams = resourceParams;
        // A missing MeetingID puts the text null in the path. The loop below also repeats the id
        // in the query.
        String context = "/meeting/getInfo/" + resourceParams.get(AttendeeInfoParam.MeetingID.name());

        StringBuffer queryString = new StringBuffer("android=true");
        for (String key : resourceParams.keySet()) {
            appendParam(queryString, key, resourceParams.get(key));
        }

        try {
            URI baseUri = new URI(baseUrl);
            // A baseUrl without a scheme parses with no authority, so the whole string becomes
            // the authority, under https; a port in baseUrl is kept.
            URI pathUri = new URI(baseUri.getScheme() == null ? "https" : baseUri.getScheme(),
                    baseUri.getRawAuthority() == null ? baseUrl : baseUri.getRawAuthority(), context, null, null);
            // The query is already encoded, so it is appended as is and not quoted again.
            this.uri = new URI(pathUri.toString() + "?" + queryString.toString());
        } catch (URISyntaxException urise) {
            Logger2.error("Unable to create URI for resource AttendeeInfoResource", urise);
        }
    }

    /**
     * @return the resourceParams
     */
    public Map<String, String> getResourceParams() {
        return resourceParams;
    }

    /**
     * Append a parameter to the URL query string; null values are skipped.
     */
    private void appendParam(StringBuffer q, String key, String value) {
        if (value != null) {
            q.append("&");
            q.append(key.toString());
            q.append("=");
            // Values are form-encoded so that +, & and = inside a value keep their meaning.
            try {
                q.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

}
