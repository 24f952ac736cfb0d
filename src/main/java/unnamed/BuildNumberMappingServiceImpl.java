/*
 * Singleton that fetches the mapping with one REST request and passes the result to a
 * ServiceResponseListener. fetchBuildNumberMapping builds a resource on the mobile URL. The
 * response callback turns the HTTP status and body into an int code and a JSONArray.
 */
package unnamed;

import java.net.HttpURLConnection;

import org.json.JSONArray;

public class BuildNumberMappingServiceImpl implements BuildNumberMappingService {
    private static BuildNumberMappingService instance;

    private BuildNumberMappingServiceImpl() {

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized BuildNumberMappingService getInstance() {
        if (instance == null) {
            instance = new BuildNumberMappingServiceImpl();
        }
        return instance;
    }

    /**
     * Requests the mapping of os build numbers to device CPVs. The ServiceResponseListener
     * will receive the results or a failure.
     */
    @Override
    public void fetchBuildNumberMapping(final ServiceResponseListener serviceResponseListener) {
        RestResource buildNumberToCPVMappingResource = new AndroidResource();

        // No parameters are passed; the mobile URL alone addresses the request.
        buildNumberToCPVMappingResource.initialize(ServiceUrls.getInstance().getMobileUrl(), null);
        RestRequest restRequest = new RestRequest();
        restRequest.execute(buildNumberToCPVMappingResource, new RestResponseListener() {
            @Override
            public void onResponse(RestResponse restResponse) {
                // The code starts at 2 and becomes 1 only for status 200 with a body that parses
                // as a JSON array; a parse failure puts it back to 2 and leaves the array null.
                int responseCode = 2;
                JSONArray buildNumberToCPVMapping = null;
                switch (restResponse.statusCode) {
                    case HttpURLConnection.HTTP_OK:
                        responseCode = 1;

                        try {
                            buildNumberToCPVMapping = new JSONArray(restResponse.body);
                        } catch (Exception e) {
                            responseCode = 2;
                            Logger2.error("Error making getAndroidEPMarketInfo request: ", e);
                        }
                        break;
                    default:
                        break;
                }

                // Every response reaches the listener once, with a null array unless parsing
                // succeeded.
                serviceResponseListener.onResponse(responseCode, buildNumberToCPVMapping);
            }
        });
    }
}
