package unnamed;

/**
 * Receives the response of a RestRequest, on the request's own thread.
 */
public interface RestResponseListener {
    void onResponse(RestResponse restResponse);
}
