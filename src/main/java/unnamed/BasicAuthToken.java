/*
 * Holds a sign-in token with its method, user id, legacy flag and status code, and turns them into
 * a JSON string and back. toStoredForm and restoreFromStoredForm are meant to round-trip, with
 * userId being the one field that may go missing along the way.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An organizer or service token as the sign-in services hand it out. isExpired() tells a legacy
 * (broker) token, getExpiresIn() carries the account status code (0 ok, 1 soft and 2 hard
 * lockout), and toStoredForm()/restoreFromStoredForm(String) write and read the stored form.
 */
public class BasicAuthToken implements OrganizerToken {
    /**
     * authMethod and token start as empty strings, so they are always written when stored; userId
     * starts null.
     */
    private String authMethod = "";
    private String token = "";
    private String userId;
    private boolean legacy;
    private int statusCode;

    public void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLegacy(boolean legacy) {
        this.legacy = legacy;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String toStoredForm() {
        try {
            // A null userId is dropped by put, so the stored form then has no userId key, and
            // restoring it gives null through optString.
            return new JSONObject().put("authMethod", authMethod).put("token", token)
                    .put("userId", userId).put("legacy", legacy).put("statusCode", statusCode).toString();
        } catch (JSONException e) {
            // Returns an empty string on a JSON error; passing that string to
            // restoreFromStoredForm throws, because it is not a JSON object.
            return "";
        }
    }

    @Override
    public void restoreFromStoredForm(String stored) throws Exception {
        // authMethod, token, legacy and statusCode are required, and getString, getBoolean and
        // getInt throw if one is missing. Fields are assigned one at a time, so a failure partway
        // leaves the earlier ones already overwritten.
        JSONObject json = new JSONObject(stored);
        authMethod = json.getString("authMethod");
        token = json.getString("token");
        userId = json.optString("userId", null);
        legacy = json.getBoolean("legacy");
        statusCode = json.getInt("statusCode");
    }

    @Override
    public boolean isExpired() {
        // Returns the legacy flag unchanged; no time is checked.
        return legacy;
    }

    @Override
    public int getExpiresIn() {
        return statusCode;
    }
}
