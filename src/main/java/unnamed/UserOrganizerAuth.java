package unnamed;

/**
 * Implements an authentication token that will be used by Meeting APIs that
 * require an organizer authentication scheme.
 */
public class UserOrganizerAuth extends BasicAuthToken {
    public UserOrganizerAuth(OrganizerToken organizerToken) {
        setAuthMethod("User");
        setLegacy(false);
        setStatusCode(0);
        setToken(organizerToken.getToken());
    }
}
