/*
 * Logs a user in by posting the credentials to the auth URL. GlobalAuthCallback either answers
 * from that response or hands over to authenticateLegacy, which posts them to the broker URL;
 * LegacyAuthCallback then gives the final answer. authenticate keeps the email and password in
 * fields because the fallback reads them later. A second authenticate on the same object therefore
 * changes what a pending fallback sends. Results reach the listener as an int code plus a
 * BasicAuthToken or null. verifyAuthToken is a separate single request.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAuthenticator implements UserAuthApi {
    private String email;
    private String password;

    @Override
    public void authenticate(String email, String password, ServiceResponseListener responseListener) {
        // Stored because authenticateLegacy, started later from the callback, reads these fields
        // rather than taking them as arguments.
        this.email = email;
        this.password = password;

        // Keys are the names of the AuthField constants; the fallback uses the CredentialField
        // names instead.
        Map<String, String> resourceParams = new HashMap<String, String>();
        resourceParams.put(
                GlobalAuthenticationTokenResource.AuthField.username.name(), this.email);
        resourceParams.put(
                GlobalAuthenticationTokenResource.AuthField.password.name(), this.password);

        RestResource authTokenResource = new GlobalAuthenticationTokenResource();
        authTokenResource.initialize(ServiceUrls.getInstance().getAuthUrl(), resourceParams);
        RestRequest restRequest = new RestRequest();

        // The answer arrives through GlobalAuthCallback, which carries the listener.
        restRequest.execute(authTokenResource, new GlobalAuthCallback(responseListener));
    }

    @Override
    public void verifyAuthToken(OrganizerToken authToken, final ServiceResponseListener responseListener) {
        RestRequest restRequest = new RestRequest();

        ServiceUrls colServicesURL = ServiceUrls.getInstance();
        String baseUrl = colServicesURL.getBrokerUrl();

        // When isExpired() is false, the listener gets code 2 and no request is made. Only a token
        // reporting expired leads to the ExpireAuthTokenResource call, which is sent with that
        // token.
        if (!authToken.isExpired()) {
            responseListener.onResponse(2, null);
        } else {
            RestResource authTokenResource = new ExpireAuthTokenResource();
            authTokenResource.initialize(baseUrl, null);

            restRequest.execute(authToken, authTokenResource, new RestResponseListener() {
                @Override
                public void onResponse(RestResponse restResponse) {
                    int responseCode;

                    // Only 200 gives code 1; any other status gives 2 and is logged. The payload
                    // passed on is null in both cases.
                    switch (restResponse.statusCode) {
                        case HttpURLConnection.HTTP_OK:
                            responseCode = 1;
                            break;
                        default:
                            responseCode = 2;
                            Logger2.error("Error making authenticateUser request, httpResponse: " + restResponse.statusCode);
                            break;
                    }

                    responseListener.onResponse(responseCode, null);
                }
            });
        }
    }

    /**
     * Handles the first login response. It either answers the listener directly or starts the
     * fallback with a code that LegacyAuthCallback reports on a 401 or 404.
     */
    class GlobalAuthCallback implements RestResponseListener {
        ServiceResponseListener responseListener;

        private GlobalAuthCallback(ServiceResponseListener responseListener) {
            this.responseListener = responseListener;
        }

        @Override
        public void onResponse(RestResponse restResponse) {
            //Before Authenticating with global, make sure we're compatible with server version
            VersionCheck.getInstance().reset();
            // The version check runs before the status is looked at. A forced upgrade yields 38. A
            // newer version yields 37 unless newer versions are set to be ignored. Both return
            // before any token is built. A newer but ignored, non-forced version falls through to
            // normal handling.
            if (VersionCheck.getInstance().isNewVersionAvailable()) {
                if (VersionCheck.getInstance().isForceUpgrade()) {
                    responseListener.onResponse(38, null);
                    return;
                } else if (!AppContext.getInstance().isIgnoreNewEPVersions()) { //We're on an earlier version than we can support
                    responseListener.onResponse(37, null);
                    return;
                }
            }

            BasicAuthToken authToken = null;
            int responseCode;

            switch (restResponse.statusCode) {
                // 201 is the only status that builds a token here; a 200 lands in default and goes
                // to the fallback.
                case HttpURLConnection.HTTP_CREATED:
                    responseCode = 1;

                    // A body that isn't JSON, or one lacking grantedAuthorities, token or userId,
                    // ends in code 2. If the token object was already made, the listener still
                    // receives it, partly filled.
                    try {
                        JSONObject json = new JSONObject(restResponse.body);
                        JSONArray grantedAuthorities = json.getJSONArray("grantedAuthorities");

                        //Only accounts with ROLE_G2M_ORGANIZER get a token from Global
                        if (grantedAuthorities != null && grantedAuthorities.toString().contains("ROLE_G2M_ORGANIZER")) {
                            authToken = new BasicAuthToken();
                            authToken.setAuthMethod("User");
                            authToken.setToken(json.getString("token") != null ? json.getString("token") : "");
                            authToken.setUserId(json.getString("userId"));
                            // statusCode is the body's code value when present, otherwise 0.
                            authToken.setStatusCode(json.has("code") ? json.getInt("code") : 0);
                            authToken.setLegacy(false);
                        } else {
                            //Missing organizer role: let the legacy check decide the result
                            authenticateLegacy(responseListener, 23);
                            // This log runs after the fallback request has been started. The
                            // return skips the listener call at the end and leaves the answer to
                            // LegacyAuthCallback.
                            Logger2.debug("Login to global succeeded but the account is missing the " +
                                    "ROLE_G2M_ORGANIZER authority");
                            return;
                        }
                    } catch (Exception e) {
                        responseCode = 2;
                        Logger2.error("Error making authenticateUser request to global: ", e);
                    }
                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    // Markers are tested in order. INVALID_PASSWORD starts the fallback with 0.
                    // LOCKOUT_SOFT gives a token whose only field set is statusCode 1, and
                    // LOCKOUT_HARD likewise gives statusCode 2. A body with none of them leaves
                    // the token null.
                    String error = restResponse.body;
                    //Check for different conditions like invalid password, account locked, etc.
                    if (error.contains("INVALID_PASSWORD")) {
                        authenticateLegacy(responseListener, 0);
                        return;
                    } else if (error.contains("LOCKOUT_SOFT")) {
                        //soft lockout
                        authToken = new BasicAuthToken();
                        authToken.setStatusCode(1);

                        Logger2.error("Error making authenticateUser request to global, httpResponse: " + restResponse.statusCode);
                    } else if (error.contains("LOCKOUT_HARD")) {
                        //hard lockout
                        authToken = new BasicAuthToken();
                        authToken.setStatusCode(2);

                        Logger2.error("Error making authenticateUser request to global , httpResponse: " + restResponse.statusCode);
                    }
                    // Code 1 covers every 400 outcome that gets here, so a caller tells soft
                    // lockout, hard lockout and an unrecognised body apart only by the token's
                    // statusCode or a null token.
                    responseCode = 1;
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    // A 500 gives code 2 and a null token, with no fallback.
                    responseCode = 2;

                    Logger2.error("Error making authenticateUser request to global, httpResponse: " + restResponse.statusCode);
                    break;
                default:
                    //Any other reason. Authenticate against legacy as a fallback.
                    authenticateLegacy(responseListener, 2);
                    // The fallback's LegacyAuthCallback answers instead. The 2 passed in matters
                    // only because it is not 23, so a legacy 401 or 404 reports 0.
                    return;
            }

            // Reached only from the 201, the 400 without INVALID_PASSWORD, and the 500 cases.
            responseListener.onResponse(responseCode, authToken);
        }
    }

    /**
     * Posts the stored email and password to the broker URL. globalResponseCode travels in the
     * callback so that the legacy result can reflect the first attempt. Callers pass 23 for a
     * missing role, 0 for an invalid password and 2 for any other status.
     */
    private void authenticateLegacy(ServiceResponseListener serviceResponseListener, int globalResponseCode) {
        Map<String, String> resourceParams = new HashMap<String, String>();
        resourceParams.put(
                AuthenticationTokenResource.CredentialField.email.name(), email);
        resourceParams.put(
                AuthenticationTokenResource.CredentialField.password.name(), password);

        RestResource authTokenResource = new AuthenticationTokenResource();
        authTokenResource.initialize(ServiceUrls.getInstance().getBrokerUrl(), resourceParams);
        RestRequest restRequest = new RestRequest();

        restRequest.execute(authTokenResource, new LegacyAuthCallback(serviceResponseListener, globalResponseCode));
    }

    /**
     * Turns the fallback response into the final code and token for the listener.
     */
    class LegacyAuthCallback implements RestResponseListener {
        private ServiceResponseListener responseListener;
        private int globalResponseCode;

        private LegacyAuthCallback(ServiceResponseListener responseListener, int globalResponseCode) {

            this.responseListener = responseListener;
            this.globalResponseCode = globalResponseCode;
        }

        @Override
        public void onResponse(RestResponse restResponse) {
            BasicAuthToken authToken = null;
            int responseCode;

            // On 200 a token is read from the body's user object and marked legacy. A parse
            // failure gives code 2 with the token as filled so far.
            switch (restResponse.statusCode) {
                case HttpURLConnection.HTTP_OK:
                    responseCode = 1;

                    try {
                        JSONObject json = new JSONObject(restResponse.body);
                        authToken = new BasicAuthToken();
                        //For Legacy
                        json = json.getJSONObject("user");
                        authToken.setAuthMethod(json.getString("authMethod") != null ? json.getString("authMethod") : "");
                        authToken.setToken(json.getString("token") != null ? json.getString("token") : "");
                        authToken.setUserId(json.getString("userId"));
                        authToken.setStatusCode(json.has("code") ? json.getInt("code") : 0);
                        authToken.setLegacy(true);
                    } catch (Exception e) {
                        responseCode = 2;
                        Logger2.error("Error making authenticateUser request to legacy: ", e);
                    }
                    break;
                // 404 and 401 are handled alike. Example: after a missing role, global code 23
                // becomes the result; after an invalid password, global code 0 gives 0.
                case HttpURLConnection.HTTP_NOT_FOUND:
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    //If Global reported a missing organizer role, pass that result on
                    if (globalResponseCode == 23) {
                        responseCode = globalResponseCode;
                        Logger2.debug("Account did not exist on legacy. Showing dialog to take user to commerce.");
                        break;
                    }
                    // Any global code other than 23 ends here, so 0 and 2 from the first attempt
                    // give the same result.
                    responseCode = 0;
                    break;
                default:
                    // Any other status gives code 2 and a null token.
                    responseCode = 2;
                    Logger2.error("Error making authenticateUser request, httpResponse: " + restResponse.statusCode);
                    break;
            }

            // The token is non-null only on the 200 path.
            responseListener.onResponse(responseCode, authToken);
        }
    }
}
