package unnamed;

import java.net.URI;
import java.util.Map;

/**
 * A web-service resource: where a RestRequest goes, with which method, headers and body.
 */
public interface RestResource {
    void initialize(String baseUrl, Map<String, String> params);

    URI getUri();

    HttpRequest.HttpMethod getMethod();

    String getBody();

    Map<String, String> getHeaders();
}
