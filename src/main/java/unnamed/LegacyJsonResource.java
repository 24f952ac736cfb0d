package unnamed;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request is responsible for making the legacy json calls.
 */
public class LegacyJsonResource extends RestRequest {

	/**
     * Constructor for the class.
     */
    public LegacyJsonResource() {
        this.charEncoding = "ISO-8859-1";
    }

    /**
     * @see RestRequest#execute(RestResource, RestResponseListener)
     * @param restResource The REST-Web-Service 2.0 or Legacy request.
     * @param restResponseListener Once the response has been received, the 'onResponse' method from this RestResponseListener will be called.
     */
    @Override
    public void execute(RestResource restResource, RestResponseListener restResponseListener) {
        RestResponseListener listener;

        if (restResponseListener instanceof RedirectingListener)
            listener = restResponseListener;
        else
        	//Wrap the listener so that legacy redirects are handled.
            listener = new RedirectingListener(null, restResource, restResponseListener);

        super.execute(restResource, listener);
    }

    /**
     * @see RestRequest#execute(OrganizerToken, RestResource, RestResponseListener)
     */
    @Override
    public void execute(OrganizerToken authToken, RestResource restResource,
            RestResponseListener restResponseListener) {
        RestResponseListener listener;

        if (restResponseListener instanceof RedirectingListener)
            listener = restResponseListener;
        else
        	//Wrap the listener so that legacy redirects are handled.
            listener = new RedirectingListener(authToken, restResource, restResponseListener);

        super.execute(authToken, restResource, listener);
    }

    /**
     * This class implements {@code RestResponseListener} in order to replace the 'onResponse' method
     * from {@code RestResponseListener}. This way we can look at the server response from the
     * 'restResponse' and determine whether the Legacy Json call has to be made again on a redirect host.
     */
    class RedirectingListener implements RestResponseListener {
        private OrganizerToken authToken;
        private RestResponseListener delegate;
        private Map<String, String> params;

        /**
         * Constructor for the class.
         * @param authToken An OrganizerToken object. 
         * @param restResource A legacy or REST-Web-Service 2.0 request.
         * @param restResponseListener Either a RedirectingListener object or a RestResponseListener object.
         */
        public RedirectingListener(OrganizerToken authToken, RestResource restResource,
                RestResponseListener restResponseListener) {
            this.params = ((LegacyMeetingInfoResource) restResource).getResourceParams();
            this.delegate = restResponseListener;
            this.authToken = authToken;
        }

        /**
         * @see RestResponseListener#onResponse(RestResponse)
        **/
        @Override
        public void onResponse(RestResponse restResponse) {
            if (restResponse.statusCode == 200)
                try {
                    JSONObject jsonResponse = parseJson(restResponse.body);
                    if (isRedirect(jsonResponse)) {
                        String redirecHost = jsonResponse.getString("RedirectHost");

                        Logger2.debug("Got 302 from legacy JSON API: " + redirecHost);

                        // Global meeting/webinar hosts (those ServiceResolver maps) and training
                        // hosts are not followed; they are reported to the caller as a 302 instead.
                        if (redirecHost.matches("global([a-zA-Z0-9]+)?\\.(confhost|webcasthost)\\.example")
                                || redirecHost.matches(".*gototraining.*")) {
                            restResponse.statusCode = 302;
                            restResponse.body = redirecHost;

                            delegate.onResponse(restResponse);
                        } else {
                        	//Otherwise perform the call to the Legacy Service again on the redirect host.
                            LegacyMeetingInfoResource legacyResource = new LegacyMeetingInfoResource();
                            legacyResource.initialize(redirecHost, this.params);

                            if (authToken == null)
                                LegacyJsonResource.super.execute(legacyResource, this);
                            else
                                LegacyJsonResource.super.execute(authToken, legacyResource, this);
                        }
                    } else if (isNoSuchMeeting(jsonResponse)) {
                    	//The Legacy Response reports that there is no such meeting.
                        restResponse.statusCode = 404;

                        delegate.onResponse(restResponse);
                    } else {
                        Logger2.debug("Got response from legacy JSON API: " + restResponse.statusCode);

                        delegate.onResponse(restResponse);
                    }
                } catch (Exception e) {
                	//If an exception occurs.
                    Logger2.error("Could not complete request to legacy JSON API", e);

                    restResponse.statusCode = 500;

                    delegate.onResponse(restResponse);
                }
            else
                delegate.onResponse(restResponse);
        }
    }

    /**
     * Takes the Json String response from the LegacyServer and determines whether or not
     * it reports that there is no such meeting.
     * @param jsonResponse
     * @return True if the response reports no such meeting, false otherwise.
     * @throws JSONException 
     */
    private boolean isNoSuchMeeting(JSONObject jsonResponse) throws JSONException {
        if (jsonResponse.has("Status")) {
            return jsonResponse.getString("Status").equalsIgnoreCase("NoSuchMeeting");
        }
        return false;
    }

    /**
     * Determines if the Json response has a "Redirect" status, in which case it
     * carries a RedirectHost.
     * @param jsonResponse Json received from the legacy service.
     * @return true if the status is a redirect and false otherwise.
     * @throws JSONException 
     */
    private boolean isRedirect(JSONObject jsonResponse) throws JSONException {
        if (jsonResponse.has("Status")) {
            return jsonResponse.getString("Status").equalsIgnoreCase("Redirect");
        }
        return false;
    }
    
    /**
     * Verifies that the str is a valid Json string.
     * @param str the string to verify.
     * @return The json object.
     * @throws IOException Thrown if the json string is invalid.
     */
    public static JSONObject parseJson(String str) throws IOException {
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            throw new IOException("Invalid JSON from string:" + str + " exception: " + e.toString());
        }
    }
}
