package unnamed;

import com.seltaren.android.gotomeeting.net.rest.webinar.RegistrantDetails;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Parser for webinar registrant data
 */
public class RegistrantDetailsParser {

    private Registrant registrant;

    /**
     * Parses json data for registrant details.
     *
     * @param json json data
     * @throws java.io.IOException if the registrant details cannot be built
     */
    public void parse(JSONObject json) throws IOException {
        try {
            // registrant is assigned before the fields are read, so after a failure getRegistrant
            // returns a partly filled object.
            registrant = new RegistrantDetails();
            // All seven string fields are required; a missing key makes getString throw, which is
            // rethrown as IOException.
            registrant.setRegistrantKey(json.getString("registrantKey"));
            registrant.setAttendeeId(json.getString("attendeeId"));
            registrant.setFirstName(json.getString("firstName"));
            registrant.setLastName(json.getString("lastName"));
            registrant.setStatus(json.getString("status"));
            registrant.setEmail(json.getString("email"));
            registrant.setJoinUrl(json.getString("joinUrl"));

        } catch (Exception e) {
            Logger2.error("Could not construct WebinarInfo object", e);
            throw new IOException("Could not construct Domain objects");
        }
    }

    /**
     * Returns null until parse has been called.
     */
    public Registrant getRegistrant() {
        return registrant;
    }
}
