/*
 * Each createRequest call returns a new RestRequest.
 */
package unnamed;

public class DefaultRestRequestFactory implements RestRequestFactory {
    @Override
    public RestRequest createRequest() {
        return new RestRequest();
    }
}
