package unnamed;

/**
 * Webinar REST requests: join, webinar info by id or key, registrant lookup, machine registration,
 * session info and audio connection. Results arrive through the listener.
 */
public interface WebinarRequestApi {
    void registerMachineId(String webinarKey, String attendeeId, String machineId, ServiceResponseListener responseListener);
	void getWebinarSessionInfo(String webinarKey, String sourceIpAddress, ServiceResponseListener responseListener);
	void getWebinarInfoById(String webinarId, ServiceResponseListener responseListener);
	void joinWebinar(WebinarRegistration webinarRegistration, ServiceResponseListener responseListener);
	/**
	 * The registrant lookup takes a key and an email, while getWebinarInfoByKey takes only a key.
	 */
	void getRegistrantByEmail(String webinarKey, String email, ServiceResponseListener responseListener);
	void getWebinarInfoByKey(String webinarKey, ServiceResponseListener responseListener);
    void getRegistrantByUserId(String webinarKey, String userId, ServiceResponseListener responseListener);
    void getAudioConnection(String webinarKey, ServiceResponseListener responseListener);
}
