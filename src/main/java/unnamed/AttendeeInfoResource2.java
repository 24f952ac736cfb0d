package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class AttendeeInfoResource2 extends AbstractRestResource {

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
            this.uri = new URI(baseUri.getScheme() == null ? "https" : baseUri.getScheme(),
                    baseUri.getRawAuthority() == null ? baseUrl : baseUri.getRawAuthority(), context, queryString.toString(), null);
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
            // Values are not escaped here. The URI constructor quotes illegal characters but
            // leaves & and = inside a value as they are.
            q.append(value);
        }
    }

}
