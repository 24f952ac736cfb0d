/*
 * Builds the legacy sign-in request: a POST to the base path plus a fixed path, whose body is a
 * JSON object holding the email and password read from the parameter map under the CredentialField
 * names.
 */
package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Legacy sign-in at the broker: POST /user/rest/user/authToken with the email and password,
 * answered with {user:{authMethod, token, code}}. ExpireAuthTokenResource deletes the same path.
 */
public class AuthenticationTokenResource extends AbstractRestResource {

    public enum CredentialField {
        email, password
    }

    /**
     * Replaces the GET default of AbstractRestResource before initialize runs.
     */
    public AuthenticationTokenResource() {
        method = HttpRequest.HttpMethod.POST;
    }

    @Override
    public void initialize(String basePath, Map<String, String> parameters) {
        try {
            uri = new URI(basePath + "/user/rest/user/authToken");
        } catch (URISyntaxException e) {
            Logger2.error("Unable to create URI for resource AuthenticationTokenResource", e);
        }

        JSONObject credentials = new JSONObject();
        try {
            // A key missing from the map yields null, and org.json's put with a null value removes
            // the key, so the body then leaves that field out.
            credentials.put(CredentialField.email.name(), parameters.get(CredentialField.email.name()));
            credentials.put(CredentialField.password.name(), parameters.get(CredentialField.password.name()));
        } catch (JSONException exception) {
            Logger2.error("Unable to create JSON objects", exception);
        }
        // Set even when URI creation failed, which leaves uri null but the body filled.
        body = credentials.toString();
    }
}
