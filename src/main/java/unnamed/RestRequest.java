/*
 * Turns a RestResource into an HttpRequest and sends it off the caller's thread. Both execute
 * overloads lead into start, which spawns a thread named RestRequest. That thread builds the
 * request in send, waits on it and passes the result straight to the listener. Nothing comes back
 * to the caller of execute.
 */
package unnamed;

import java.util.Map;

/**
 * Sends a RestResource as an HttpRequest on a thread of its own and hands the response to the
 * listener on that thread.
 */
public class RestRequest {
    /**
     * Defaults to UTF-8 and is copied onto each request's encoding when send builds it.
     */
    protected String charEncoding = "UTF-8";

    public void setCharEncoding(String charEncoding) {
        this.charEncoding = charEncoding;
    }

    public void execute(RestResource restResource, RestResponseListener restResponseListener) {
        // Without a token no Authorization header is added.
        start(null, restResource, restResponseListener);
    }

    public void execute(OrganizerToken authToken, RestResource restResource,
            RestResponseListener restResponseListener) {
        start(authToken, restResource, restResponseListener);
    }

    private void start(final OrganizerToken authToken, final RestResource restResource,
            final RestResponseListener restResponseListener) {
        // Each call gets its own thread, so overlapping requests run concurrently and their
        // listeners may be called in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                restResponseListener.onResponse(send(authToken, restResource));
            }
        }, "RestRequest").start();
    }

    private RestResponse send(OrganizerToken authToken, RestResource restResource) {
        HttpRequest request = new HttpRequest(String.valueOf(restResource.getUri()));
        request.setMethod(restResource.getMethod());
        request.setEncoding(charEncoding);
        request.setConfigurer(new SslConfigurer());
        // The two fixed JSON headers are added first and the resource's own headers after them.
        request.addHeader("Accept", "application/json");
        request.addHeader("Content-Type", "application/json");
        for (Map.Entry<String, String> header : restResource.getHeaders().entrySet()) {
            // A header with a null value is skipped rather than sent.
            if (header.getValue() != null) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        // The header is added only for a non-null token value, written as the word Token, a space
        // and the token.
        if (authToken != null && authToken.getToken() != null) {
            request.addHeader("Authorization", "Token " + authToken.getToken());
        }
        if (restResource.getBody() != null) {
            request.setBody(restResource.getBody());
        }
        return request.send();
    }
}
