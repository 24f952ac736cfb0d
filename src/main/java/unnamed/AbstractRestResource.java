/*
 * Base for REST resources. Subclasses fill uri, method, body and headers in initialize, and the
 * getters hand them back unchanged.
 */
package unnamed;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds what subclasses set in initialize: a GET without body unless they say otherwise.
 */
public abstract class AbstractRestResource implements RestResource {
    /**
     * Null until a subclass's initialize sets it; if building the URI fails, the subclasses shown
     * log the error and leave it null.
     */
    protected URI uri;
    protected HttpRequest.HttpMethod method = HttpRequest.HttpMethod.GET;
    protected String body = "";
    /**
     * getHeaders returns this live map, so callers can add headers to it directly.
     */
    protected Map<String, String> headers = new HashMap<String, String>();

    @Override
    public URI getUri() {
        return uri;
    }

    @Override
    public HttpRequest.HttpMethod getMethod() {
        return method;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
