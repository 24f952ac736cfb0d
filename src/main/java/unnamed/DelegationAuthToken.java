package unnamed;

/**
 * The delegation token of a meeting session, as the join answer or the session hands it on.
 */
public class DelegationAuthToken extends BasicAuthToken {
    public DelegationAuthToken(String token, boolean legacy) {
        setAuthMethod("Delegation");
        setToken(token);
        setLegacy(legacy);
    }
}
