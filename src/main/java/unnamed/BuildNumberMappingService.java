/*
 * Contract for requesting the build-number mapping, with the result delivered to a listener.
 */
package unnamed;

public interface BuildNumberMappingService {
    public void fetchBuildNumberMapping(ServiceResponseListener serviceResponseListener);
}
