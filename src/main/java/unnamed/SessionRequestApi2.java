package unnamed;

/**
 * Session operations addressed by key, id or name. Results arrive through the listener.
 */
public interface SessionRequestApi2 {
    void updateSession(String sessionId, String sessionName, String sessionDesc, ServiceResponseListener responseListener);
	void createSession(String sessionName, String sessionDesc, ServiceResponseListener responseListener);
	void loadSession(String sessionKey, ServiceResponseListener responseListener);
	void fetchSession(WebinarRegistration webinarRegistration, ServiceResponseListener responseListener);
	/**
	 * Deletion takes a key and Oid, while removeSession takes only a name.
	 */
	void deleteSession(String sessionKey, String Oid, ServiceResponseListener responseListener);
	void removeSession(String sessionName, ServiceResponseListener responseListener);
    void renameSession(String sessionKey, String newName, ServiceResponseListener responseListener);
    void closeSession(String sessionKey, ServiceResponseListener responseListener);
}
