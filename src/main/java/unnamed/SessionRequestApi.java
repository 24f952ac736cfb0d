/*
 * Contract for joining a session as a registrant or signed-in user, with calls to stop and resume
 * retries.
 */
package unnamed;

public interface SessionRequestApi {
    void stopRetries();
    
    void join(WebinarRegistration webinarRegistration, ServiceResponseListener responseListener);
    
    void joinForUser(OrganizerToken authToken, WebinarRegistration webinarRegistration, ServiceResponseListener responseListener);

    void resumeRetries();
}
