/*
 * Sends a client log entry to the logging URL as a REST request. The entry's JSON is combined with
 * device, app and session fields gathered at send time. SessionLogParams is a fluent map builder
 * whose build() fixes the collected keys into a JSON string held by SessionLog. postLog sends that
 * string under the entries field and maps the HTTP status to the app's numeric response codes for
 * an optional listener. One lazily created instance is shared through getInstance().
 */
package unnamed;

import android.os.Build;

import com.seltaren.android.revuu.G2MApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SessionLogger implements SessionLogApi {

    /**
     * Created on the first getInstance() call; the method is synchronized, so concurrent first
     * calls still get one instance.
     */
    private static SessionLogApi instance;

    protected RestRequestFactory restClient = new DefaultRestRequestFactory();
    protected RestResourceCreator resourceFactory = new RestResourceFactory();

    public synchronized static SessionLogApi getInstance() {
        if (instance == null) {
            instance = new SessionLogger();
        }

        return instance;
    }

    /**
     * Private, so getInstance() is the only way to get an instance from outside this class.
     */
    private SessionLogger() {

    }

    @Override
    public void postLog(SessionLogParams.SessionLog entry, final ServiceResponseListener responseListener) {
        // An entry whose JSON text is empty is rejected the same way as a null one, before any
        // request is built.
        if (entry == null || entry.toString().equals(""))
            throw new NullPointerException("entry cannot be null!");

        RestResource logResource = this.resourceFactory.createResource(LogResource.class);
        Map<String, String> resourceParams = buildDefaultParams();

        // The whole entry goes in as one JSON string value, next to the default fields.
        resourceParams.put(LogResource.LogField.entries.name(), entry.toString());

        logResource.initialize(ServiceUrls.getInstance().getLoggingUrl(), resourceParams);
        // The request runs asynchronously; the status mapping and listener call happen in this
        // response handler.
        restClient.createRequest().execute(logResource, new RestResponseListener() {
            @Override
            public void onResponse(RestResponse restResponse) {
                int responseCode;

                // 200 gives 1; 400 and 405 give 24; 403 gives 0; 404 and any other status, such as
                // 500, give 2.
                switch(restResponse.statusCode) {
                    case 200:
                        responseCode = 1;
                        break;

                    case 400:
                        responseCode = 24;
                        break;

                    case 403:
                        responseCode = 0;
                        break;

                    case 404:
                        responseCode = 2;
                        break;

                    case 405:
                        responseCode = 24;
                        break;

                    default:
                        responseCode = 2;
                        break;
                }

                // The listener is optional; when present, it receives the raw response body as the
                // response object.
                if (responseListener != null) {
                    responseListener.onResponse(responseCode, restResponse.body);
                }
            }
        });
    }

    /**
     * A HashMap that fills itself: each setter puts one "sc_" prefixed key and returns this for
     * chaining, and calling a setter again overwrites the earlier value.
     */
    public static class SessionLogParams extends HashMap<String, String> {

        public enum JoinMethod { manual, url, recent, quickjoin, widget, notification }

        public enum ProductType { meeting, webinar, training }

        public SessionLogParams() {

        }

        public SessionLogParams source(String source) {
            this.put("sc_source", source);
            return this;
        }

        public SessionLogParams message(String msg) {
            this.put("sc_msg", msg);
            return this;
        }

        public SessionLogParams joinMethod(JoinMethod joinMethod) {
            this.put("sc_joinMethod", joinMethod.name());
            return this;
        }

        public SessionLogParams epAudio(String epAudio) {
            this.put("sc_epAudio", epAudio);
            return this;
        }

        public SessionLogParams availableAudio(String availableAudio) {
            this.put("sc_availableAudio", availableAudio);
            return this;
        }

        /**
         * All values are strings, so booleans are stored as "true" or "false" and counts as
         * decimal text.
         */
        public SessionLogParams cellularConnection(boolean hasCellularConnection) {
            this.put("sc_hasCellularConnection", String.valueOf(hasCellularConnection));
            return this;
        }

        public SessionLogParams canSurfAndTalk(boolean canSurfAndTalk) {
            this.put("sc_canSurfAndTalk", String.valueOf(canSurfAndTalk));
            return this;
        }

        public SessionLogParams calendarCount(int count) {
            this.put("sc_calendarCount", String.valueOf(count));
            return this;
        }

        public SessionLogParams leaveReason(String leaveReason) {
            this.put("sc_leaveReason", leaveReason);
            return this;
        }

        public SessionLogParams availableDialerApps(String availableDialerApps) {
            this.put("sc_availableDialerApps", availableDialerApps);
            return this;
        }

        public SessionLogParams selectedDialerApp(String selectedDialerApp) {
            this.put("sc_selectedDialerApp", selectedDialerApp);
            return this;
        }

        /**
         * The JSON is produced in the SessionLog constructor, so changes to this builder after
         * build() do not affect the returned log.
         */
        public SessionLog build() {
            return new SessionLog(this);
        }

        public static class SessionLog {
            private String json;

            private SessionLog(SessionLogParams builder) {
                json = new JSONObject(builder).toString();
            }

            private SessionLog() {
            }

            @Override
            public String toString() {
                return json;
            }
        }
    }

    /**
     * Built on every post, so the time, network type and tracking id reflect the moment the log is
     * sent.
     */
    private Map<String, String> buildDefaultParams() {
        Map<String, String> resourceParams = new HashMap<String, String>();

        resourceParams.put(LogResource.LogField.ls_source.name(), "com.example.android.conference");
        resourceParams.put(LogResource.LogField.ls_component.name(), "logging");
        resourceParams.put(LogResource.LogField.LocalTimeInMillis.name(), String.valueOf(System.currentTimeMillis()));
        resourceParams.put(LogResource.LogField.MachineID.name(), DeviceIdentifier.getDeviceId());
        resourceParams.put(LogResource.LogField.G2MAppVersion.name(), VersionCheck.getInstance().getInstalledVersion());
        resourceParams.put(LogResource.LogField.BuildType.name(), VersionCheck.getInstance().isReleaseBuild() ? "releaseBuild" : "developmentBuild");
        resourceParams.put(LogResource.LogField.FormFactor.name(), AppContext.getInstance().isTablet()? "tablet" : "phone");
        resourceParams.put(LogResource.LogField.Radio.name(), NetworkStatus.getInstance().getConnectionType());

        String sessionTrackingId = MeetingModelImpl.getInstance().getSessionTrackingId();
        // The tracking id is left out when it is null or empty, rather than sent blank.
        if (sessionTrackingId != null && !sessionTrackingId.equals("")) {
            resourceParams.put(LogResource.LogField.sessionTrackingId.name(), sessionTrackingId);
        }

        // A NullPointerException anywhere in this chain is caught, so the application state and
        // product fields are dropped but the other fields are still sent.
        try {
            G2MApplication.MeetingStage applicationState = G2MApplication.launcherActivity.getAppState();
            resourceParams.put(LogResource.LogField.ApplicationState.name(), applicationState.name());

            // Product is sent only after the pre-meeting stage and when session info exists, and
            // is taken from the meeting info's webinar flag.
            if (applicationState != G2MApplication.MeetingStage.PreMeeting && MeetingModelImpl.getInstance().getSessionInfo() != null) {
                resourceParams.put(LogResource.LogField.Product.name(), MeetingModelImpl.getInstance().getMeetingInfo().isWebinar()? SessionLogParams.ProductType.webinar.name() : SessionLogParams.ProductType.meeting.name());
            }
        }
        catch (NullPointerException e)
        {
            // no application state available for this logging event
        }

        // device metadata
        resourceParams.put(LogResource.LogField.Manufacturer.name(), Build.MANUFACTURER);
        resourceParams.put(LogResource.LogField.Model.name(), Build.MODEL);
        resourceParams.put(LogResource.LogField.OSVersion.name(), Build.VERSION.RELEASE);
        resourceParams.put(LogResource.LogField.CpuABI.name(), Build.CPU_ABI);

        return resourceParams;
    }
}
