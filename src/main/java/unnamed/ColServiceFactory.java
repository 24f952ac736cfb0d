/*
 * Turns a meeting product type into a ColServiceConfigApi carrying a base URL from ServiceUrls and
 * legacy and webinar flags. URLs are read at call time, and each call returns a new config.
 */
package unnamed;

public class ColServiceFactory {

    public static ColServiceConfigApi create(SessionResolverResource.MeetingProductType service){
        ColServiceConfig colService = new ColServiceConfig();
        // These defaults stand for any type not listed: an empty URL, legacy true, webinar false.
        boolean isLegacy = true;
        boolean isWebinar = false;
        String baseUrl = "";

        switch (service) {
            case ISL1:
                baseUrl = ServiceUrls.getInstance().getGlobalMeetingUrl();
                isLegacy = false;
                break;
            case G2W1:
                baseUrl = ServiceUrls.getInstance().getGlobalWebinarUrl();
                isLegacy = false;
                isWebinar = true;
                break;
            // The four partition types differ only in the P1 to P4 URL and keep legacy true and
            // webinar false.
            case G2MP1:
                baseUrl = ServiceUrls.getInstance().getPartitionUrl(ServiceUrls.UrlPartition.P1);
                break;
            case G2MP2:
                baseUrl = ServiceUrls.getInstance().getPartitionUrl(ServiceUrls.UrlPartition.P2);
                break;
            case G2MP3:
                baseUrl = ServiceUrls.getInstance().getPartitionUrl(ServiceUrls.UrlPartition.P3);
                break;
            case G2MP4:
                baseUrl = ServiceUrls.getInstance().getPartitionUrl(ServiceUrls.UrlPartition.P4);
                break;
            default:
                break;
        }

        colService.setBaseUrl(baseUrl);
        colService.setLegacy(isLegacy);
        colService.setWebinar(isWebinar);

        return colService;
    }

}
