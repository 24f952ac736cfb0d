package unnamed;

/**
 * Implements an authentication token that will cause Moderator APIs to use a
 * Vcs authentication scheme.
 */
public class VcsModeratorAuth extends BasicAuthToken {
    public VcsModeratorAuth(String moderatorToken) {
        setAuthMethod("Vcs");
        setLegacy(false);
        setStatusCode(0);
        setToken(moderatorToken);
    }
}
