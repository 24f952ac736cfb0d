/*
 * Holds one process-wide set of web-service base URLs behind a lazily built, synchronized
 * singleton. Each field is first initialized from its getDefault method, then getInstance
 * overwrites all seven with CloudConfig's values before anyone else sees the instance. The setters
 * change that shared instance in place for every later reader, and no method restores the
 * defaults. getPartitionUrl ignores its argument and returns the current broker URL.
 */
package unnamed;

/**
 * The base URLs of the web services in use. They start from the ones stored in CloudConfig,
 * which fall back to the defaults here; G2MDebugActivity changes both.
 */
public class ServiceUrls {

    /**
     * Used only as the argument of getPartitionUrl, which gives the same answer for every value.
     */
    public enum UrlPartition {
        P1, P2, P3, P4
    }

    private static ServiceUrls instance;

    /**
     * These initializers run inside the private constructor and are replaced in getInstance before
     * the instance is returned.
     */
    private String brokerUrl = getDefaultBrokerUrl();
    private String authUrl = getDefaultAuthUrl();
    private String globalMeetingUrl = getDefaultMeetingUrl();
    private String globalWebinarUrl = getDefaultWebinarUrl();
    private String videoUrl = getDefaultVideoUrl();
    private String mobileUrl = getDefaultMobileUrl();
    private String loggingUrl = getDefaultLoggingUrl();

    private ServiceUrls() {
    }

    /**
     * Synchronized so that concurrent first callers end up with a single instance.
     */
    public static synchronized ServiceUrls getInstance() {
        if (instance == null) {
            instance = new ServiceUrls();
            instance.brokerUrl = CloudConfig.getDefaultBroker();
            instance.authUrl = CloudConfig.getDefaultGlobalAuth();
            instance.globalMeetingUrl = CloudConfig.getDefaultGlobalMeetingServiceKey();
            instance.globalWebinarUrl = CloudConfig.getDefaultGlobalWebinarServiceKey();
            instance.videoUrl = CloudConfig.getDefaultVideoServiceKey();
            instance.mobileUrl = CloudConfig.getDefaultMobileServiceKey();
            instance.loggingUrl = CloudConfig.getDefaultLoggingServiceKey();
        }
        return instance;
    }

    /**
     * The default getters are instance methods, so the field initializers above can call them
     * while the object is being built.
     */
    public String getDefaultBrokerUrl() {
        return "https://broker.meetings.example";
    }

    public String getDefaultAuthUrl() {
        return "https://auth.online.example";
    }

    public String getDefaultMeetingUrl() {
        return "https://global.meetings.example";
    }

    public String getDefaultWebinarUrl() {
        return "https://global.webinars.example";
    }

    public String getDefaultVideoUrl() {
        return "https://video.meetings.example";
    }

    public String getDefaultMobileUrl() {
        return "https://mobile.meetings.example";
    }

    public String getDefaultLoggingUrl() {
        return "https://logging.online.example";
    }

    /**
     * The legacy partitions are all reached through the broker.
     */
    public String getPartitionUrl(UrlPartition partition) {
        return brokerUrl;
    }

    public String getBrokerUrl() {
        return brokerUrl;
    }

    /**
     * Also changes what getPartitionUrl returns, for every later caller of the shared instance.
     */
    public void setBrokerUrl(String brokerUrl) {
        this.brokerUrl = brokerUrl;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public String getGlobalMeetingUrl() {
        return globalMeetingUrl;
    }

    public void setGlobalMeetingUrl(String globalMeetingUrl) {
        this.globalMeetingUrl = globalMeetingUrl;
    }

    public String getGlobalWebinarUrl() {
        return globalWebinarUrl;
    }

    public void setGlobalWebinarUrl(String globalWebinarUrl) {
        this.globalWebinarUrl = globalWebinarUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public String getLoggingUrl() {
        return loggingUrl;
    }

    public void setLoggingUrl(String loggingUrl) {
        this.loggingUrl = loggingUrl;
    }
}
