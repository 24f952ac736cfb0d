package unnamed;

/**
 * Session requests, anonymous or with an organizer token. Results arrive through the listener.
 */
public interface SessionRequestApi {
    void connect();
    
    void requestSession(WebinarRegistration webinarRegistration, ServiceResponseListener responseListener);
    
    void requestSessionForUser(OrganizerToken authToken, WebinarRegistration webinarRegistration, ServiceResponseListener responseListener);

    void disconnect();
}
