/*
 * Contract for looking up a session by key, answering through a listener.
 */
package unnamed;

public interface SessionLookupApi {
    void lookupSession(String sessionKey, ServiceResponseListener responseListener);
}
