package unnamed;

/**
 * Implements an authentication token that will cause Meeting APIs to use a Vcs
 * authentication scheme.
 */
public class VcsParticipantAuth extends BasicAuthToken {
    public VcsParticipantAuth(String participantToken) {
        setAuthMethod("Vcs");
        setLegacy(false);
        setStatusCode(0);
        setToken(participantToken);
    }
}
