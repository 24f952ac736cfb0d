/*
 * Contract for email and password login and for checking an organizer token, both answering
 * through a listener.
 */
package unnamed;

public interface UserAuthApi {
    void authenticate(String email, String password, ServiceResponseListener responseListener);

    void verifyAuthToken(OrganizerToken authToken, ServiceResponseListener responseListener);
}
