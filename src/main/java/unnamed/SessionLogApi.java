package unnamed;

/**
 * Posts a session log entry and answers through the listener.
 */
public interface SessionLogApi {
    void postLog(SessionLogger.SessionLogParams.SessionLog sessionLog, ServiceResponseListener responseListener);
}
