package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * This class defines the rest resource used to register a machine id for a webinar attendee.
 */
public class RegisterMachineIdResource extends AbstractRestResource {

    /**
     * Ctor.
     */
    public RegisterMachineIdResource() {
        // Every request from this resource is a PUT; no body is set here.
        method = HttpRequest.HttpMethod.PUT;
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
        String format = "/api/webinars/%s/attendees/%s/machines/%s";
        String webinarKey = resourceParams.get(RegisterMachineParam.WebinarKey.name());
        String machineId = resourceParams.get(RegisterMachineParam.MachineId.name());
        String attendeeId = resourceParams.get(RegisterMachineParam.AttendeeId.name());

        try {
            // The arguments run webinarKey, attendeeId, machineId, which differs from the enum
            // order, and the values are inserted without encoding.
            uri = new URI(baseUrl + String.format(format, webinarKey, attendeeId, machineId));
        } catch (URISyntaxException e) {
            Logger2.error("Unable to create URI for resource RegisterMachineIdResource", e);
        }
    }

    /**
     * Constant names are the keys looked up in resourceParams.
     */
    public enum RegisterMachineParam {
        MachineId, WebinarKey, AttendeeId
    }
}
