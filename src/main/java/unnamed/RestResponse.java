package unnamed;

/**
 * This class holds the return data from an http request.
 */
public class RestResponse {
    /**
     * Holds an HTTP status, or 1000 (UNKNOWN_HOST) when the host could not be resolved.
     */
    public int statusCode = 0;
    public String body = "";

    public RestResponse() {
    }

    public RestResponse(int responseCode, String body) {
        this.statusCode = responseCode;
        this.body = body;
    }
}
