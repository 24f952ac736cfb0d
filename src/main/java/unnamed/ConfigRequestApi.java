package unnamed;

/**
 * Fetches configuration for a session log and answers through the listener.
 */
public interface ConfigRequestApi {
    void fetchConfig(SessionLogger.SessionLogParams.SessionLog sessionLog, ServiceResponseListener responseListener);
}
