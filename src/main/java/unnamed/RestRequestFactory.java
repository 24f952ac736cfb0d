/*
 * Supplies RestRequest instances so callers need not construct them.
 */
package unnamed;

public interface RestRequestFactory {
    RestRequest createRequest();
}
